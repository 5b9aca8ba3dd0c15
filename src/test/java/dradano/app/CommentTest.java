/*
 * Robolectric tests for the comment screen of news 1032: posting with a place name geocoded from a
 * GPS position, picking up another reader's comment by pulling the list, and refusing an empty
 * comment. The geocoder shadow puts every location in one city, so the author name shown depends
 * only on whether a position arrived.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dradano.app.activity.CommitActivity;
import dradano.app.util.CommonUtil;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = CommentTest.HangzhouGeocoder.class)
public class CommentTest extends ServerCase {
	/** The geocoding service: every place is in Hangzhou. */
	@Implements(Geocoder.class)
	public static class HangzhouGeocoder {
		/**
		 * Ignores the coordinates and returns one address whose locality is 杭州市.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address place = new Address(Locale.CHINA);
			place.setLocality("杭州市");
			return Collections.singletonList(place);
		}
	}

	@Test
	public void postsCommentWithPlaceAndShowsItAtTheHead() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.27);
		here.setLongitude(120.15);
		// Enables GPS and gives it a position, so requestLocation finds a last known location and
		// geocodes it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);

		CommitActivity comments = start(CommitActivity.class, "newsID", "1032");
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.commitList)).getRefreshableView();
		// Waits for both the list reply and the geocoder thread, since the place name is set
		// asynchronously.
		waitFor(() -> list.getAdapter() != null && !CommonUtil.getLocation().isEmpty());
		// The adapter counts one extra row before and one after the comments, so 1 + 3 + 1 means
		// three comments, and position 1 is the first comment.
		assertEquals(1 + 3 + 1, list.getAdapter().getCount());

		type(comments, R.id.commit_context, "公园晚上人真多");
		comments.findViewById(R.id.commit_send).performClick();
		// One more comment appears after sending, at the head of the list.
		waitFor(() -> list.getAdapter().getCount() == 1 + 4 + 1);
		assertEquals("评论成功!", toast());
		TextView head = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.commit_context);
		assertEquals("公园晚上人真多", head.getText());
		// The author is shown as the place name followed by 网友.
		assertEquals("杭州市网友", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.commit_username)).getText());
	}

	@Test
	public void pullingTheListFetchesNewerComments() throws Exception {
		CommitActivity comments = start(CommitActivity.class, "newsID", "1032");
		PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.commitList);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		// A second screen on the same article posts a comment that the first screen has not loaded
		// yet.
		CommitActivity other = start(CommitActivity.class, "newsID", "1032");
		type(other, R.id.commit_context, "另一位读者的评论");
		other.findViewById(R.id.commit_send).performClick();
		waitForToast("评论成功!");

		// Pulling up fetches newer comments and puts the other reader's comment at the head.
		pullUp(ptr);
		waitFor(() -> !ptr.isRefreshing() && list.getAdapter().getCount() == 1 + 4 + 1);
		assertEquals("另一位读者的评论", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.commit_context)).getText());
	}

	/** No location provider answers in this test, so the place stays unknown. */
	@Test
	public void emptyCommentIsRefusedAndOneWithNoPlaceIsFromANetizen() throws Exception {
		CommitActivity comments = start(CommitActivity.class, "newsID", "1032");
		comments.findViewById(R.id.commit_send).performClick();
		waitForToast("评论内容不能为空");

		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.commitList)).getRefreshableView();
		type(comments, R.id.commit_context, "还不知道在哪");
		comments.findViewById(R.id.commit_send).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 + 4 + 1);
		// With no place known, the author is only 网友.
		assertEquals("网友", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.commit_username)).getText());
	}
}
