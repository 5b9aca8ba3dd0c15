/*
 * Robolectric tests for the article screen. The first shows article 1031 at the largest font with
 * its title, source line, body, comment count and one related link that replaces the screen. The
 * second shows the not-found page for an unknown id and for a reply missing its createTime.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import dradano.app.activity.NewsContentActivity;
import dradano.app.util.CommonUtil;
import dradano.app.util.Constants;

import org.junit.Test;

public class ArticleTest extends ServerCase {
	@Test
	public void showsArticleAtChosenFontAndOpensRelated() throws Exception {
		// Size 0 is the largest setting, which the test expects as a text zoom of 200.
		CommonUtil.mFontSzie = 0;
		NewsContentActivity article = start(NewsContentActivity.class, "NewID", "1031");
		ViewSwitcher switcher = (ViewSwitcher) article.findViewById(R.id.viewSwitcher);
		// Child 1 of the switcher is the loaded article.
		waitFor(() -> switcher.getDisplayedChild() == 1);
		assertEquals("新地铁线路年底试运行", ((TextView) article.findViewById(R.id.news_title_text)).getText());
		assertEquals("2026-01-10 04:17:00  王芳  上海", ((TextView) article.findViewById(R.id.news_from_text)).getText().toString());
		WebView web = (WebView) article.findViewById(R.id.content_webview);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("新线全长二十八公里"));
		assertEquals(200, web.getSettings().getTextZoom());
		// The count is awaited separately from the body.
		waitFor(() -> "0".contentEquals(((TextView) article.findViewById(R.id.news_commit_count_text)).getText()));

		TextView related = (TextView) article.findViewById(R.id.news_link_button1);
		assertEquals("· 流感高发 专家提醒接种疫苗", related.getText().toString());
		// There is only one related article, so the second link is hidden.
		assertEquals(View.GONE, article.findViewById(R.id.news_link_button2).getVisibility());
		related.performClick();
		assertEquals("1030", nextStarted(article).getStringExtra("NewID"));
		// Opening a related article finishes the current one instead of stacking it.
		assertTrue(article.isFinishing());
	}

	@Test
	public void unknownOrMalformedArticleShowsNotFoundPage() throws Exception {
		NewsContentActivity article = start(NewsContentActivity.class, "NewID", "9999");
		waitForNotFoundPage(article);
		// The switcher never reaches the article child.
		assertFalse(((ViewSwitcher) article.findViewById(R.id.viewSwitcher)).getDisplayedChild() == 1);

		// every request gets album 1028's reply, whose data has a title but no createTime
		Constants.s_ServerUrl = server.url() + "/news/images?to=";
		waitForNotFoundPage(start(NewsContentActivity.class, "NewID", "1028"));
	}
}
