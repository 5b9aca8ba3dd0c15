/*
 * Setters that each prepare one news-detail request on an HttpThread; once started, the thread's
 * reply arrives carrying the listed what code.
 */
package dradano.app.util;

import android.os.Handler;

/**
 * 新闻详情请求：正文 2，赞和评论数 3，点赞 4，图集 5，取消赞 6
 */
public class GetNewsDetailsThread extends HttpThread {
	public void setParam_getContent(Handler handler, String newsID) {
		setRequest(handler, 2, "/news/content", "newsID", newsID);
	}

	public void setParam_getCommit(Handler handler, String newsID) {
		setRequest(handler, 3, "/news/counts", "newsID", newsID);
	}

	public void setParam_postPraise(Handler handler, String newsID) {
		setRequest(handler, 4, "/praise/add", "newsID", newsID);
	}

	public void setParam_ImageInfo(Handler handler, String newsID) {
		setRequest(handler, 5, "/news/images", "newsID", newsID);
	}

	public void setParam_cannelPraise(Handler handler, String praiseNewsId) {
		// Cancelling sends the field praiseNewsId, not newsID like the other requests.
		setRequest(handler, 6, "/praise/cancel", "praiseNewsId", praiseNewsId);
	}
}
