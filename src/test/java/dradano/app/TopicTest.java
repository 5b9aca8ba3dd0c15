package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dradano.app.activity.ImagePagerActivity;
import dradano.app.activity.NewsContentActivity;
import dradano.app.activity.TopicsActivity;

import org.junit.Test;

public class TopicTest extends ServerCase {
	@Test
	public void listsTopicWithCarouselPagesAndOpensItems() throws Exception {
		TopicsActivity topic = start(TopicsActivity.class, "newsID", "1029");
		PullToRefreshListView ptr = (PullToRefreshListView) topic.findViewById(R.id.topicsList);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		// the list's own header, the carousel, 20 of the 22 other items, the list's own footer
		assertEquals(2 + 20 + 1, list.getAdapter().getCount());
		ViewGroup carousel = (ViewGroup) list.getAdapter().getView(1, null, list);
		assertEquals(2, ((ViewGroup) carousel.findViewById(R.id.topics_viewGroup)).getChildCount());
		ViewGroup titleBar = (ViewGroup) carousel.findViewById(R.id.topics_viewGroup1);
		assertEquals("冬季饮食宜温补", ((TextView) titleBar.getChildAt(0)).getText());

		list.performItemClick(null, 2, 2);
		assertEquals(ImagePagerActivity.class.getName(), nextStarted(topic).getComponent().getClassName());
		list.performItemClick(null, 3, 3);
		assertEquals(NewsContentActivity.class.getName(), nextStarted(topic).getComponent().getClassName());

		pullUp(ptr);
		waitFor(() -> list.getAdapter().getCount() == 2 + 22 + 1);
		topic.findViewById(R.id.topics_back).performClick();
		assertTrue(topic.isFinishing());
	}
}
