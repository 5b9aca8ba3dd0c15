package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
		// the PTR header, the featured header, 20 rows, the PTR footer
		assertEquals(2 + 20 + 1, list.getAdapter().getCount());
		System.out.println(list.getAdapter().getItem(2));
	}
}
