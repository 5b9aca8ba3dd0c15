/*
 * Checks the topic screen for topic 1029. Its list shows a carousel of two images with a title
 * bar, then the topic's items paged by 20, and each row opens the screen for its kind. A second
 * case finds the carousel's autoplay thread by its stack. It checks that the thread ends once the
 * screen is destroyed.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dradano.app.activity.ImagePagerActivity;
import dradano.app.activity.NewsContentActivity;
import dradano.app.activity.TopicsActivity;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
		// The carousel holds two images; its title bar shows the first one's title.
		assertEquals(2, ((ViewGroup) carousel.findViewById(R.id.topics_viewGroup)).getChildCount());
		ViewGroup titleBar = (ViewGroup) carousel.findViewById(R.id.topics_viewGroup1);
		assertEquals("冬季饮食宜温补", ((TextView) titleBar.getChildAt(0)).getText());

		// Position 2 is an album, which opens the image pager; position 3 opens an article.
		list.performItemClick(null, 2, 2);
		assertEquals(ImagePagerActivity.class.getName(), nextStarted(topic).getComponent().getClassName());
		list.performItemClick(null, 3, 3);
		assertEquals(NewsContentActivity.class.getName(), nextStarted(topic).getComponent().getClassName());

		pullUp(ptr);
		// Pulling up loads the last 2 items, bringing the rows to 22.
		waitFor(() -> list.getAdapter().getCount() == 2 + 22 + 1);
		topic.findViewById(R.id.topics_back).performClick();
		assertTrue(topic.isFinishing());
	}

	@Test
	public void carouselStopsWhenTheScreenIsDestroyed() throws Exception {
		// The threads running before the screen starts are recorded, so only threads the screen
		// creates are examined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<TopicsActivity> topic = Robolectric.buildActivity(TopicsActivity.class,
				new Intent().putExtra("newsID", "1029")).setup();
		Thread[] autoplay = new Thread[1];
		waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && Arrays.toString(t.getStackTrace()).contains("HeadImageGroup"))
					autoplay[0] = t;
			return autoplay[0] != null;
		});
		// The screen goes through pause, stop and destroy in order, as the system would end it.
		topic.pause().stop().destroy();
		autoplay[0].interrupt(); // cuts its eight-second wait short
		autoplay[0].join(2000);
		// The thread must have ended within two seconds of being interrupted.
		assertFalse(autoplay[0].isAlive());
	}
}
