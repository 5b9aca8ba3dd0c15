/*
 * Robolectric tests for the image album screen: paging through album 1028 with its index and
 * captions, saving the shown picture only once external storage is mounted, sharing, and refusing
 * to download while offline.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import dradano.app.activity.ImagePagerActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest extends ServerCase {
	@Test
	public void pagesSavesAndSharesAlbum() throws Exception {
		ImagePagerActivity album = start(ImagePagerActivity.class, "NewID", "1028");
		TextView index = (TextView) album.findViewById(R.id.iamgePageIndex);
		// Waits for the album reply to fill the index with 1/3.
		waitFor(() -> "1/3".contentEquals(index.getText()));
		assertEquals("图集：雪后古镇", ((TextView) album.findViewById(R.id.iamgePageTitle)).getText());
		TextView caption = (TextView) album.findViewById(R.id.iamgePageDes);
		assertEquals("古镇石桥覆雪", caption.getText());
		ViewPager pager = (ViewPager) album.findViewById(R.id.pager);
		// Paging to item 1 updates the index and the caption at once, without waiting.
		pager.setCurrentItem(1);
		assertEquals("2/3", index.getText());
		assertEquals("屋檐挂满冰凌", caption.getText());

		// With storage not mounted, saving is refused; the later count of exactly one file shows
		// nothing was written here.
		album.findViewById(R.id.ImagePage_down).performClick();
		assertEquals(album.getString(R.string.sdcard_not_available), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Saving waits until every built page shows its server photo, so that a placeholder is not
		// what gets saved.
		waitFor(() -> photosShown(pager));
		album.findViewById(R.id.ImagePage_down).performClick();
		assertEquals(album.getString(R.string.save_pic_success), toast());
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertEquals("图集：雪后古镇1.png", saved[0].getName());
		// The picture on screen (page 2, gray), not the neighbouring page the pager built last.
		BitmapFactory.Options rgb565 = new BitmapFactory.Options();
		rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
		// (80, 55) is the centre of the 160x110 photo; the saved file's pixel there must equal the
		// reference photo decoded as RGB_565.
		assertEquals(BitmapFactory.decodeFile("stubs/server/images/gray.png", rgb565).getPixel(80, 55),
				BitmapFactory.decodeFile(saved[0].getPath()).getPixel(80, 55));

		album.findViewById(R.id.ImagePage_share).performClick();
		// Sharing opens a dialog titled with the album title.
		assertEquals("图集：雪后古镇", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void downloadWhileOfflineSavesNothing() {
		// Removing the active network makes isNetworkConnected false, so downloading is refused
		// with the network error.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ImagePagerActivity album = start(ImagePagerActivity.class, "NewID", "1028");
		album.findViewById(R.id.ImagePage_down).performClick();
		assertEquals(album.getString(R.string.error_network_not_found), toast());
	}

	/** Every page shows its 160x110 photo from the server, not the placeholder. */
	private static boolean photosShown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			Drawable shown = ((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable();
			// Checks a 16:11 ratio without division, since 160 × 11 = 1760 = 110 × 16; a
			// placeholder of another shape fails. Only the pages the pager has built are checked.
			if (shown.getIntrinsicWidth() * 11 != shown.getIntrinsicHeight() * 16)
				return false;
		}
		return true;
	}
}
