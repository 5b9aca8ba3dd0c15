package dradano.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dradano.app.activity.MainActivity;
import dradano.app.adapter.NewListAdapter;

import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B test -Dtest=StartApp): the news server stand-in, then the launcher
 * screen under Robolectric; prints the home list it shows and saves target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp extends ServerCase {
	@Test
	public void start() throws Exception {
		MainActivity main = start(MainActivity.class);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.newsList)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		// The list wraps the news adapter in a header adapter; the wrapped one gives access to the
		// featured list and the rows.
		NewListAdapter news = (NewListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (HashMap<String, String> hm : news.getImageList())
			System.out.println("[推荐] " + hm.get("title"));
		for (int i = 0; i < news.getCount(); i++) {
			// getItemType takes a list position, so row i is asked for at i + 2, past the list's
			// header and the featured header.
			String kind = news.getItemType(i + 2);
			// Type 1001 is a topic, 2 an album and 1 text only; any other type is printed as image
			// and text.
			kind = kind.equals("1001") ? "专题" : kind.equals("2") ? "图集" : kind.equals("1") ? "文字" : "图文";
			System.out.println("[" + kind + "] " + news.getItem(i).get("title") + "  " + news.getItem(i).get("createTime"));
		}
		long shown = System.currentTimeMillis() + 3000;
		// The main looper keeps running for three seconds before the screen is drawn.
		waitFor(() -> System.currentTimeMillis() > shown);
		View screen = main.getWindow().getDecorView();
		// The bitmap has the same size as the decor view, which the w400dp-h800dp qualifier sets.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/home.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved the screen as target/home.png");
	}
}
