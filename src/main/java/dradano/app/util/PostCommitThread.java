/*
 * Prepares comment and news-list requests on an HttpThread; one setter must be called before the
 * thread is started.
 */
package dradano.app.util;

import android.os.Handler;

/**
 * 评论和新闻列表请求：发表评论 0，评论列表 1，新闻列表 2（无 newsID 为首页，否则为该话题）
 */
public class PostCommitThread extends HttpThread {
	public void setParam_AddCommit(Handler handler, String newsID, String content, String location) {
		// A null location is sent as an empty value, not omitted.
		setRequest(handler, 0, "/comment/add", "newsID", newsID, "content", content, "location", location);
	}

	public void setParam_GetCommit(Handler handler, String newsID) {
		setRequest(handler, 1, "/comment/list", "newsID", newsID);
	}

	public void setParam_GetTopics(Handler handler, String newsID) {
		setRequest(handler, 2, "/news/list", "newsID", newsID);
	}
}
