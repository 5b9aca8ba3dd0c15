package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dradano.app.activity.ImagePagerActivity;
import dradano.app.activity.MainActivity;
import dradano.app.activity.NewsContentActivity;
import dradano.app.activity.TopicsActivity;

import org.junit.Test;

public class HomeListTest extends ServerCase {
	@Test
	public void showsHomeListPagesAndOpensEachKind() throws Exception {
		MainActivity main = start(MainActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.newsList);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		// the list's own header, the featured items, 20 rows, the list's own footer
		assertEquals(2 + 20 + 1, list.getAdapter().getCount());
		// Position 1 is the featured block; its three children are featured items, and clicking
		// the first one starts a screen with that item's NewID.
		ViewGroup featured = (ViewGroup) list.getAdapter().getView(1, null, list);
		assertEquals(3, featured.getChildCount());
		assertEquals("城市公园调整开放时间", ((TextView) featured.getChildAt(0).findViewById(R.id.tvTitle)).getText());
		featured.getChildAt(0).performClick();
		assertEquals("1032", nextStarted(main).getStringExtra("NewID"));

		View topicRow = list.getAdapter().getView(2, null, list);
		assertEquals("专题：健康生活指南", ((TextView) topicRow.findViewById(R.id.tvTitle)).getText());
		assertEquals(View.VISIBLE, topicRow.findViewById(R.id.tvTopics).getVisibility());
		assertNotNull(list.getAdapter().getView(3, null, list).findViewById(R.id.ivPreview3));

		// List positions 2, 3 and 4 open a topic screen, a screen carrying NewID 1028, and an
		// article screen.
		list.performItemClick(null, 2, 2);
		assertEquals(TopicsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		list.performItemClick(null, 3, 3);
		assertEquals("1028", nextStarted(main).getStringExtra("NewID"));
		list.performItemClick(null, 4, 4);
		assertEquals(NewsContentActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		pullUp(ptr);
		// The second page brings the rows from 20 to 29, so the count becomes 2 + 29 + 1.
		waitFor(() -> list.getAdapter().getCount() == 2 + 29 + 1);
	}
}
