/*
 * Checks the pure rules under the lists, the comment times and the photo upload directly, without
 * going through a screen. It does this with hand-built news maps and the adapters' own methods.
 * The rules covered are which items become featured, paging by 20, how list positions map to rows
 * once the list headers are counted, the comparison of comment times, and downsampling a photo.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dradano.app.adapter.CommitListAdapter;
import dradano.app.adapter.NewListAdapter;
import dradano.app.adapter.TopicsListAdapter;
import dradano.app.util.CommonUtil;
import dradano.app.util.PhotoUploadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the lists, the comment refresh and the photo upload rest on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest extends ServerCase {
	/**
	 * Builds one news map with only the keys these rules read, plus a title made from the id.
	 */
	private static HashMap<String, String> news(String id, String itemType, String top, String type, String bigImage) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("NewsID", id);
		hm.put("ItemType", itemType);
		hm.put("top", top);
		hm.put("type", type);
		hm.put("bigImagePath", bigImage);
		hm.put("title", "t" + id);
		return hm;
	}

	/** Featured: before the first album, items with top set, not a topic, with a big image; 5 on the home list, else 1. */
	private static List<HashMap<String, String>> featuredMix() {
		List<HashMap<String, String>> all = new ArrayList<HashMap<String, String>>();
		all.add(news("1", "0", "1", "0", "b.png"));
		all.add(news("2", "0", "0", "0", "b.png"));
		all.add(news("3", "0", "1", "1", "b.png"));
		all.add(news("4", "1", "1", "0", ""));
		for (int i = 5; i <= 9; i++)
			all.add(news(String.valueOf(i), "0", "1", "0", "b.png"));
		all.add(news("10", "2", "1", "0", "b.png"));
		all.add(news("11", "0", "1", "0", "b.png"));
		return all;
	}

	private static String ids(List<HashMap<String, String>> items) {
		StringBuilder ids = new StringBuilder();
		for (HashMap<String, String> hm : items)
			ids.append(hm.get("NewsID")).append(' ');
		return ids.toString().trim();
	}

	@Test
	public void featuredItemsAreChosenBeforeTheFirstAlbum() {
		// Mode 0 walks the items in order. It takes 1 (top set, type 0, big image) and skips 2
		// (top 0), 3 (type 1, a topic) and 4 (no big image). It then takes 5 to 8 and stops at
		// five items. Mode 1 stops after the first item, 1.
		assertEquals("1 5 6 7 8", ids(new NewListAdapter(RuntimeEnvironment.getApplication(), featuredMix(), 0, 320).getImageList()));
		assertEquals("1", ids(new NewListAdapter(RuntimeEnvironment.getApplication(), featuredMix(), 1, 320).getImageList()));
		TopicsListAdapter topics = new TopicsListAdapter(RuntimeEnvironment.getApplication(), featuredMix(), 0, 320);
		assertEquals("1 5 6 7 8", ids(topics.getImageList()));
		// The data list keeps every item not featured, in the original order, including the album
		// 10 and item 11 after it.
		assertEquals("2 3 4 9 10 11", ids(topics.getDataList()));
		assertEquals("1", ids(new TopicsListAdapter(RuntimeEnvironment.getApplication(), featuredMix(), 1, 320).getImageList()));
	}

	@Test
	public void listsPageByTwentyAndCountTheirHeaderRows() {
		List<HashMap<String, String>> all = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < 45; i++)
			all.add(news(String.valueOf(i), i == 1 ? "2" : "0", "0", i == 2 ? "1" : "0", ""));
		// The home adapter gets its own copy, so the two adapters never share one list.
		NewListAdapter home = new NewListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<HashMap<String, String>>(all), 0, 320);
		TopicsListAdapter topic = new TopicsListAdapter(RuntimeEnvironment.getApplication(), all, 0, 320);
		assertEquals(20, home.getCount());
		// The first call grows the home list from 20 to 40 and the second from 40 to 45. The one
		// call on the topic adapter brings it to 40.
		assertTrue(home.updateTailNews());
		assertTrue(home.updateTailNews());
		assertEquals(45, home.getCount());
		assertTrue(topic.updateTailNews());
		assertEquals(40, topic.getCount());

		// row 0 sits below the list's own header, and below the featured header once that is added
		assertEquals("", home.getItemType(0));
		// Before setImageLoaded, position p maps to item p - 1. Position 1 is item 0 (type 0),
		// position 2 is item 1 (type 2), and position 3 is the topic item 2, reported as 1001.
		assertEquals("0", home.getItemType(1));
		assertEquals("2", home.getItemType(2));
		assertEquals("1001", topic.getItemType(3));
		home.setImageLoaded(true);
		topic.setImageLoaded(true);
		// With images loaded the offset becomes 2. Position 1 is then the featured header (an
		// empty type), position 2 is item 0, topic position 3 is item 1, and home position 4 is
		// the topic item 2.
		assertEquals("", home.getItemType(1));
		assertEquals("0", home.getNewID(2));
		assertEquals("1", topic.getNewID(3));
		assertEquals("1001", home.getItemType(4));
	}

	@Test
	public void commentTimesCompareByTheClock() throws ParseException {
		// The result is true only when the first time is strictly later than the second. An equal
		// time or an earlier time gives false, even across a change of year.
		assertTrue(CommonUtil.IsCompareNews("2026-01-16 18:22:01", "2026-01-16 18:22:00"));
		assertFalse(CommonUtil.IsCompareNews("2026-01-16 18:22:00", "2026-01-16 18:22:00"));
		assertFalse(CommonUtil.IsCompareNews("2025-12-31 23:59:59", "2026-01-01 00:00:00"));
		try {
			// A time that cannot be parsed throws ParseException instead of returning false.
			CommonUtil.IsCompareNews("昨天", "2026-01-01 00:00:00");
			fail();
		} catch (ParseException expected) {
		}
	}

	@Test
	public void timesTheListsCannotReadAreShownAsGiven() {
		// Each of the three formatters returns a time it cannot read unchanged.
		assertEquals("昨天", NewListAdapter.transformDate("昨天"));
		assertEquals("昨天", NewListAdapter.transformDateForEng("昨天"));
		assertEquals("昨天", CommitListAdapter.transformDate("昨天"));
	}

	@Test
	public void uploadPhotoIsSampledDownToNoLessThan300() throws Exception {
		PhotoUploadUtils.mContext = RuntimeEnvironment.getApplication();
		File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
		FileOutputStream out = new FileOutputStream(big);
		// The source photo is 1300 by 700 pixels.
		Bitmap.createBitmap(1300, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(PhotoUploadUtils.compressUploadPhoto(big, "small.jpg").getPath(), bounds);
		// The photo is halved once, to 650 by 350. Halving it again would give 325 by 175, which
		// takes the height below 300.
		assertEquals(650, bounds.outWidth);
		assertEquals(350, bounds.outHeight);
	}
}
