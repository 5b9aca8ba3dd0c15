/*
 * Checks the praise button on an article screen against the server's count. After a login, the
 * first button raises the count from 0 to 1 and swaps the icon, and the second button lowers it
 * back. Each change waits for the count shown to match the server's reply. A second case praises
 * after every load of the article has failed.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import dradano.app.activity.NewsContentActivity;
import dradano.app.util.Constants;

import org.junit.Test;

public class PraiseTest extends ServerCase {
	@Test
	public void praiseAndTakeItBackFollowTheServer() throws Exception {
		// Praising is done as the logged-in seeded reader.
		logIn();
		NewsContentActivity article = start(NewsContentActivity.class, "NewID", "1032");
		TextView count = (TextView) article.findViewById(R.id.news_zan_text);
		View zan = article.findViewById(R.id.btn_newscontent_zan);
		// The shown count starts as 0 once the article's counts have arrived; the unpraised icon
		// is shown until then.
		waitFor(() -> "0".contentEquals(count.getText()));
		assertEquals(R.drawable.icon_zan, shadowOf(zan.getBackground()).getCreatedFromResId());

		zan.performClick();
		waitFor(() -> "1".contentEquals(count.getText()));
		assertEquals(R.drawable.icon_zan_finsih, shadowOf(zan.getBackground()).getCreatedFromResId());
		assertEquals("您已关注成功", toast());

		// The second button, btn_newscontent_zan1, takes the praise back.
		article.findViewById(R.id.btn_newscontent_zan1).performClick();
		waitFor(() -> "0".contentEquals(count.getText()));
		assertEquals(R.drawable.icon_zan, shadowOf(zan.getBackground()).getCreatedFromResId());
		assertEquals("您已取消关注", toast());
	}

	@Test
	public void praiseWorksWhenTheCountsNeverCame() throws Exception {
		logIn();
		Constants.s_ServerUrl = server.url() + "/down"; // every request of the article screen fails
		NewsContentActivity article = start(NewsContentActivity.class, "NewID", "1032");
		waitForNotFoundPage(article);
		// The real address is put back before the click, so only the praise request reaches the
		// server. The count still becomes 1 even though no count was ever loaded.
		Constants.s_ServerUrl = server.url();
		article.findViewById(R.id.btn_newscontent_zan).performClick();
		waitFor(() -> "1".contentEquals(((TextView) article.findViewById(R.id.news_zan_text)).getText()));
	}
}
