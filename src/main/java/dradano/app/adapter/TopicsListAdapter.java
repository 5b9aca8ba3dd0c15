/*
 * Feeds a ListView of news items held as string maps, drawing each row with one of three layouts
 * chosen by the item's "ItemType". The constructor first moves pinned items that have a large
 * image out of the full list into a separate gallery list. It then copies the first page of up to
 * 20 remaining items into the shown list. Later pages are copied from the full list, starting
 * after the last shown NewsID, and newer items can be put in front. Several getters take a list
 * position shifted by one or two, depending on the image-loaded flag, and static helpers turn a
 * timestamp into a relative "ago" label.
 */
package dradano.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dradano.app.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TopicsListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept as is, not copied, and getPhotoGallery removes entries from it, so
	 * the caller sees those removals too.
	 */
	private List<HashMap<String, String>> mListAllDatas;// 所有数据
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;// DisplayImageOption是用于设置图片显示的类
	/**
	 * Controls the gallery size: 0 lets getPhotoGallery take up to five items, any other value
	 * only one.
	 */
	private int mType = 0;

	/**
	 * Page size used by getNextDatas for both the first page and each tail page.
	 */
	private int mShowLenght = 20;
	/**
	 * Gallery entries taken out of the full list; each holds only NewsID, bigImagePath, title and
	 * top.
	 */
	public ArrayList<HashMap<String, String>> mListImageDatas;
	/**
	 * The rows the ListView actually shows: field-by-field copies of full-list entries, grown by
	 * addNewsToHead and addNewsToTail.
	 */
	private List<HashMap<String, String>> mListShowDatas;
	/**
	 * When true, the position-based getters subtract 2 instead of 1 before indexing the shown
	 * list.
	 */
	private boolean mImageLoaded = false;
	private int mScreenWidth = 0;

	/**
	 * The ItemType strings in the data must parse to one of the three values below, and stay under
	 * this count, for ListView's view recycling to work.
	 */
	private static final int ItemCount = 3;
	private static final int ViewItem = 0;
	private static final int TextItem = 1;
	private static final int ImageItem = 2;

	public TopicsListAdapter(Context context,
			List<HashMap<String, String>> news, int nType, int nScreenWidth) {
		this.context = context;
		mScreenWidth = nScreenWidth;
		mListAllDatas = news;
		mType = nType;
		// Order matters: the gallery must be pulled out before the first page is built, or the
		// pinned items would also appear as ordinary rows.
		mListImageDatas = getPhotoGallery();
		mListShowDatas = getNextDatas(0);

		// Rows show a stub while loading and a logo for an empty or failed URI, cache in memory
		// and on disk, and draw with 2-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.imagerror)/* 在ImageView加载过程中显示图片 */
				.showImageForEmptyUri(R.drawable.icon_logo)
				.showImageOnFail(R.drawable.icon_logo)/*
													 * 在ImageView加载失败后显示的图片
													 */
				.cacheInMemory(true)/* 加载图片时会在内存中加载缓存 */
				.cacheOnDisc(true)/* 加载图片时会在磁盘中加载缓存 */
				.displayer(new RoundedBitmapDisplayer(2)).build();/*
																 * 设置用户加载图片task(这里是圆角图片显示)
																 */
	}

	public ArrayList<HashMap<String, String>> getImageList() {
		return mListImageDatas;
	}

	public List<HashMap<String, String>> getDataList() {
		return mListShowDatas;
	}

	/**
	 * Returns the index of the first shown item whose "imageAlbum" is "1", or -1 if there is none.
	 * Each shown item needs that key, or equals is called on null.
	 */
	public int getImagesIndex() {
		int i;
		for (i = 0; i < mListShowDatas.size(); i++) {
			String imageAlbum = mListShowDatas.get(i).get("imageAlbum");
			if (imageAlbum.equals("1")) {
				return i;
			}
		}
		return -1;

	}

	public void setImageLoaded(boolean b) {
		mImageLoaded = b;
	}

	public boolean IsImageLoaded() {
		return mImageLoaded;
	}

	public int getType() {
		return mType;
	}

	@Override
	public int getCount() {
		return mListShowDatas.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mListShowDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The parsed value must be 0, 1 or 2, matching getViewTypeCount; a non-numeric string
		// throws NumberFormatException.
		String strItemType = getItem(position).get("ItemType");
		int nItemType = Integer.parseInt(strItemType);
		return nItemType;
	}

	@Override
	public int getViewTypeCount() {
		return ItemCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		TextHolder textHolder = null;
		ImageHolder imageHolder = null;
		int nItemType = getItemViewType(position);
		switch (nItemType) {
		case TextItem:
			// ListView only passes back a convertView of the same view type, so the tag read in
			// the else branch is the holder made for this layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.topics_item_newsnoimage, null);
				textHolder = new TextHolder();
				textHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.topics_tvTitle1);
				textHolder.tvContent = (TextView) convertView
						.findViewById(R.id.topics_tvContent1);
				textHolder.tvHits = (TextView) convertView
						.findViewById(R.id.topics_tvHit);
				convertView.setTag(textHolder);
			} else {
				textHolder = (TextHolder) convertView.getTag();
			}
			String content = getItem(position).get("description");
			textHolder.tvContent.setText(content);
			textHolder.tvTitle.setText(getItem(position).get("title"));
			// The hit count gets a "people read" suffix, e.g. "35" becomes "35人阅读".
			String strReviews = getItem(position).get("hits") + "人阅读";
			textHolder.tvHits.setText(strReviews);
			break;
		case ImageItem:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_images, null);
				imageHolder = new ImageHolder();
				imageHolder.ivPreview1 = (ImageView) convertView
						.findViewById(R.id.ivPreview1);
				imageHolder.ivPreview2 = (ImageView) convertView
						.findViewById(R.id.ivPreview2);
				imageHolder.ivPreview3 = (ImageView) convertView
						.findViewById(R.id.ivPreview3);
				imageHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitleImage);
				convertView.setTag(imageHolder);
			} else {
				imageHolder = (ImageHolder) convertView.getTag();
			}
			imageHolder.tvTitle.setText(getItem(position).get("title"));
			String strImagesIcons = getItem(position).get("imagesIcon");
			// imagesIcon holds URLs joined by "@". With fewer than three parts no load is started,
			// and a recycled row keeps whatever previews it already had.
			String strIconArray[] = strImagesIcons.split("@");
			if (strIconArray.length >= 3) {
				imageLoader.displayImage(strIconArray[0],
						imageHolder.ivPreview1, options);
				imageLoader.displayImage(strIconArray[1],
						imageHolder.ivPreview2, options);
				imageLoader.displayImage(strIconArray[2],
						imageHolder.ivPreview3, options);
			}
			break;

		case ViewItem:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.topics_item_news, null);
				holder = new ViewHolder();
				holder.ivPreview = (ImageView) convertView
						.findViewById(R.id.topics_ivPreview);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.topics_tvTitle);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.topics_tvContent);
				holder.tvHits = (TextView) convertView
						.findViewById(R.id.topics_tvHit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 内容
			holder.tvContent.setText(getItem(position).get("description"));
			// 标题
			holder.tvTitle.setText(getItem(position).get("title"));
			// 显示图片
			String strImageUrl = getItem(position).get("uri");

			String strReviews2 = getItem(position).get("hits") + "人阅读";
			holder.tvHits.setText(strReviews2);
			// Only this layout passes the fade-in listener; the three-image rows load without it.
			imageLoader.displayImage(strImageUrl, holder.ivPreview, options,
					animateFirstListener);
			break;

		}
		return convertView;
	}

	/**
	 * Fades an image in only the first time its URI finishes loading, so scrolling back to a row
	 * does not replay the animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every adapter instance, and wrapped as a synchronized list.
		 * One entry is added for each distinct URI and never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	static class ViewHolder {
		ImageView ivPreview;
		TextView tvTitle;
		TextView tvContent;
		TextView tvHits;
		TextView tvTopics;
	}

	static class TextHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvHits;
	}

	static class ImageHolder {
		ImageView ivPreview1;
		ImageView ivPreview2;
		ImageView ivPreview3;
		TextView tvTitle;
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" time into a relative label. Over a day, labels run in days
	 * below 7, weeks below 30, months below 365, then years. For example, 10 days rounds to 1 week
	 * and 400 days to 1 year. At most one day uses hours, then minutes, then "刚刚" for a minute or
	 * less. A string that fails to parse is returned as it is.
	 */
	public static String transformDate(String strNewDate) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(strNewDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return strNewDate; // 无法解析的时间原样显示
		}
		Calendar originDate = Calendar.getInstance();
		originDate.setTime(date);
		Calendar current = Calendar.getInstance();
		// Elapsed milliseconds since the timestamp; a time in the future gives a negative value,
		// which falls through to "刚刚".
		long c = current.getTime().getTime() - originDate.getTime().getTime();
		String text = "";
		if ((c / 1000d) > (24d * 60d * 60d)) {
			double days = (c / 1000d) / 60d / 60d / 24d;
			if (days < 7) {
				text = Math.round(days) + "天前";
			} else if (days < 30d) {
				text = Math.round(days / 7d) + "星期前";
			} else if (days < 365d) {
				text = Math.round(days / 30d) + "月前";
			} else {
				text = Math.round(days / 365d) + "年前";
			}
		} else if ((c / 1000d) / 60d / 60d > 1) {
			text = Math.round((c / 1000d) / 60d / 60d) + "小时前";
		} else if ((c / 1000d) / 60d > 1) {
			text = Math.round((c / 1000d) / 60d) + "分钟前";
		} else {
			text = "刚刚";
		}
		return text;

	}

	/**
	 * English twin of transformDate with the same thresholds and rounding. The number is joined to
	 * the word with no space, e.g. 3 days gives "3day ago", and under a minute gives "Just"; an
	 * unparseable string is returned unchanged.
	 */
	public static String transformDateForEng(String strNewDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(strNewDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return strNewDate; // 无法解析的时间原样显示
		}
		Calendar originDate = Calendar.getInstance();
		originDate.setTime(date);
		Calendar current = Calendar.getInstance();
		long c = current.getTime().getTime() - originDate.getTime().getTime();
		String text = "";
		if ((c / 1000d) > (24d * 60d * 60d)) {
			double days = (c / 1000d) / 60d / 60d / 24d;
			if (days < 7) {
				text = Math.round(days) + "day ago";
			} else if (days < 30d) {
				text = Math.round(days / 7d) + "week ago";
			} else if (days < 365d) {
				text = Math.round(days / 30d) + "month ago";
			} else {
				text = Math.round(days / 365d) + "year ago";
			}
		} else if ((c / 1000d) / 60d / 60d > 1) {
			text = Math.round((c / 1000d) / 60d / 60d) + "hour ago";
		} else if ((c / 1000d) / 60d > 1) {
			text = Math.round((c / 1000d) / 60d) + "minute ago";
		} else {
			text = "Just";
		}
		return text;

	}

	// 新闻返回列表更新后，判断当前存在
	public int checkIsUpdate(List<HashMap<String, String>> News) {
		// Returns how many entries of News come before the NewsID now at the head of the shown
		// list. For example, a match at index 3 gives 3. If there is no match it returns
		// News.size(), and with an empty shown list it returns 0.
		int nI = 0;
		if (mListShowDatas.size() != 0) {
			String newsID = mListShowDatas.get(0).get("NewsID");
			for (nI = 0; nI < News.size(); nI++) {
				String strNewsID = News.get(nI).get("NewsID");
				if (strNewsID.equals(newsID)) {
					break;
				}
			}
		}
		return nI;
	}

	public String getNewsDate() {
		// Fallback used only when nothing is shown; otherwise the head item's createTime is
		// returned.
		String date = "2013-04-25 17:24:35";
		if (mListShowDatas.size() > 0) {
			date = mListShowDatas.get(0).get("createTime");
		}
		return date;
	}

	public void addNewsToHead(List<HashMap<String, String>> addNews) {
		// The insert position advances with each item, so the batch keeps its own order ahead of
		// the old head instead of being reversed.
		int nPos = 0;
		for (HashMap<String, String> hm : addNews) {
			mListShowDatas.add(nPos, hm);
			nPos++;
		}
	}

	public void addNewsToTail(List<HashMap<String, String>> addNews) {
		for (HashMap<String, String> hm : addNews) {
			mListShowDatas.add(hm);
		}
	}

	/**
	 * Finds the last shown NewsID in the full list and appends the page that follows it. Returns
	 * false when nothing is shown or that ID is no longer in the full list.
	 */
	public boolean updateTailNews() {
		int nShowSize = mListShowDatas.size();

		if (nShowSize != 0) {
			String strShowLastNewsID = mListShowDatas.get(nShowSize - 1).get(
					"NewsID");
			for (int nI = 0; nI < mListAllDatas.size(); nI++) {
				String strAllDatasID = mListAllDatas.get(nI).get("NewsID");
				if (strAllDatasID.equals(strShowLastNewsID)) {
					int nStartPos = nI + 1;
					List<HashMap<String, String>> addTailNews = getNextDatas(nStartPos);
					addNewsToTail(addTailNews);
					// True even when the match was the last full-list entry and the appended page
					// is empty.
					return true;
				}
			}
		}
		return false;
	}

	public List<HashMap<String, String>> getNextDatas(int nStartPos) {
		int nAllDatasSize = mListAllDatas.size();
		List<HashMap<String, String>> addTailNews = new ArrayList<HashMap<String, String>>();
		int nSub = nStartPos;
		// Stops at page size or end of list. For example, start 20 with 35 entries copies indexes
		// 20 to 34, which is 15 items.
		for (; nSub < mShowLenght + nStartPos && nSub <= nAllDatasSize - 1; nSub++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("uri", mListAllDatas.get(nSub).get("uri"));
			hm.put("title", mListAllDatas.get(nSub).get("title"));
			hm.put("createTime", mListAllDatas.get(nSub).get("createTime"));
			hm.put("hits", mListAllDatas.get(nSub).get("hits"));
			hm.put("ItemType", mListAllDatas.get(nSub).get("ItemType"));
			hm.put("imageAlbum", mListAllDatas.get(nSub).get("imageAlbum"));
			// The review label comes from the entry's index in the full list, not from any field
			// of the entry.
			hm.put("review", nSub + "跟帖");
			hm.put("NewsID", mListAllDatas.get(nSub).get("NewsID"));
			hm.put("publishLocation",
					mListAllDatas.get(nSub).get("publishLocation"));
			hm.put("imagesIcon", mListAllDatas.get(nSub).get("imagesIcon"));
			hm.put("imagesFile", mListAllDatas.get(nSub).get("imagesFile"));
			hm.put("imagesDes", mListAllDatas.get(nSub).get("imagesDes"));
			hm.put("description", mListAllDatas.get(nSub).get("description"));
			hm.put("type", mListAllDatas.get(nSub).get("type"));
			addTailNews.add(hm);
		}
		return addTailNews;
	}

	public String getItemType(int position) {
		int i = 0;
		// Position is shifted by 2 when the image flag is set, else by 1, e.g. position 3 maps to
		// shown index 1 or 2. Out-of-range results return an empty string.
		if (mImageLoaded) {
			i = position - 2;
		} else {
			i = position - 1;
		}
		String ItemType = "";
		if (i >= 0 && i < mListShowDatas.size()) {
			ItemType = getItem(i).get("ItemType");
			String strType = getItem(i).get("type");
			// An item whose "type" is "1" reports "1001" instead of its own ItemType.
			if (strType.equals("1")) {
				ItemType = "1001";
			}
		}
		return ItemType;
	}

	/**
	 * Same position shift and empty-string fallback as getItemType, returning the item's
	 * "imagesFile".
	 */
	public String getImages(int position) {
		int i = 0;
		if (mImageLoaded) {
			i = position - 2;
		} else {
			i = position - 1;
		}
		String Images = "";
		if (i >= 0 && i < mListShowDatas.size()) {
			Images = getItem(i).get("imagesFile");
		}
		return Images;
	}

	/**
	 * Same position shift and empty-string fallback, returning the item's "imagesDes".
	 */
	public String getImagesDes(int position) {
		int i = 0;
		if (mImageLoaded) {
			i = position - 2;
		} else {
			i = position - 1;
		}
		String ImagesDes = "";
		if (i >= 0 && i < mListShowDatas.size()) {
			ImagesDes = getItem(i).get("imagesDes");
		}
		return ImagesDes;
	}

	/**
	 * Same position shift and empty-string fallback, returning the item's title.
	 */
	public String getTitle(int position) {
		int i = 0;
		if (mImageLoaded) {
			i = position - 2;
		} else {
			i = position - 1;
		}
		String title = "";
		if (i >= 0 && i < mListShowDatas.size()) {
			title = getItem(i).get("title");
		}
		return title;
	}

	/**
	 * Same position shift and empty-string fallback, returning the item's NewsID.
	 */
	public String getNewID(int position) {
		int i = 0;
		if (mImageLoaded) {
			i = position - 2;
		} else {
			i = position - 1;
		}
		String strNewsID = "";
		if (i >= 0 && i < mListShowDatas.size()) {
			strNewsID = getItem(i).get("NewsID");
		}
		return strNewsID;
	}

	public ArrayList<HashMap<String, String>> getPhotoGallery() {
		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		for (int nI = 0; nI < mListAllDatas.size(); nI++) {
			// Scanning stops at the first item with ItemType "2", so later entries are never taken
			// into the gallery.
			if (mListAllDatas.get(nI).get("ItemType").equals("2")) {
				break;
			}
			String strNewsID = mListAllDatas.get(nI).get("NewsID");
			String strUri = mListAllDatas.get(nI).get("bigImagePath");
			String strTitle = mListAllDatas.get(nI).get("title");
			String strTop = mListAllDatas.get(nI).get("top");
			String strType = mListAllDatas.get(nI).get("type");
			// An item qualifies when top is not "0", type is not "1" and bigImagePath is
			// non-empty; each of these keys must be present, or the calls on null throw.
			if (!strTop.equals("0") && !strType.equals("1")
					&& strUri.length() > 0) {
				mListAllDatas.remove(nI);
				// Removing shifts the next entry into index nI, so the counter steps back to
				// examine it on the next pass.
				--nI;
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("NewsID", strNewsID);
				hm.put("bigImagePath", strUri);
				hm.put("title", strTitle);
				hm.put("top", strTop);
				ret.add(hm);
				// Example: with mType 0 and seven qualifying items, the loop stops after the
				// fifth, and the other two stay in the full list as ordinary rows.
				if (mType == 0) {
					if (ret.size() == 5)
						break;
				} else {
					if (ret.size() == 1)
						break;
				}
			}
		}
		return ret;
	}
}
