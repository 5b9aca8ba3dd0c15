/*
 * Checks the share button on an article screen. Once the article is shown, the share panel dialog
 * takes the article's title, and its message holds the summary, page link and image link, followed
 * by the list of platforms. When the article is not found, sharing opens no dialog.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ViewSwitcher;

import dradano.app.activity.NewsContentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareTest extends ServerCase {
	@Test
	public void articleOpensSharePanelWithItsContent() throws Exception {
		NewsContentActivity article = start(NewsContentActivity.class, "NewID", "1031");
		// Child 1 of the switcher is the article view; child 0 is the loading web view.
		waitFor(() -> ((ViewSwitcher) article.findViewById(R.id.viewSwitcher)).getDisplayedChild() == 1);
		article.findViewById(R.id.btn_newscontent_share).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新地铁线路年底试运行", shadowOf(panel).getTitle());
		String text = shadowOf(panel).getMessage().toString();
		// The summary, page link and image link are joined with no separator after the summary and
		// a newline before the image link.
		assertTrue(text, text.startsWith("新线全长二十八公里，设站二十座。" + server.url() + "/news/1031.html\n" + server.url() + "/images/orange.png"));
		assertTrue(text, text.endsWith("WEIXIN  WEIXIN_CIRCLE  SINA  QZONE  QQ  TWITTER  FACEBOOK"));
	}

	@Test
	public void shareWithNoArticleShownOpensNothing() throws Exception {
		// The server has no article 9999, so the screen ends on the not-found page.
		NewsContentActivity article = start(NewsContentActivity.class, "NewID", "9999");
		waitForNotFoundPage(article);
		article.findViewById(R.id.btn_newscontent_share).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
