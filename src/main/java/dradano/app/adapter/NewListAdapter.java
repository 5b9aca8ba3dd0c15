/*
 * Feeds a news list view from a full list of news records, each a string map. It shows them in
 * pages of up to 20 copied records, using three row layouts chosen by each record's ItemType. The
 * constructor first pulls qualifying headline records out of the full list into a gallery list,
 * then copies the first page. updateTailNews appends the page that follows the last shown record,
 * while addNewsToHead and checkIsUpdate handle newer records at the head. Position getters such as
 * getTitle map an outside list position back to a shown record, and a shared listener fades each
 * image URI in on its first load.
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
import dradano.app.util.Constants;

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

public class NewListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Full source list, held by reference to the caller's list; getPhotoGallery removes gallery
     * records from it.
     */
    private List<HashMap<String, String>> mListAllDatas;    
    /**
     * Records actually shown, copied from mListAllDatas one page at a time; getCount, getItem and
     * getView read only this list.
     */
    private List<HashMap<String, String>> mListShowDatas; 
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	/**
	 * Gallery entries built by getPhotoGallery, each holding NewsID, bigImagePath, title and top.
	 */
	public ArrayList<HashMap<String, String>> mListImageDatas;
	/**
	 * Sets the gallery limit in getPhotoGallery and, when below 9, selects the relative-date line
	 * in getView.
	 */
	private int mType = 0;
	/**
	 * Page size used by getNextDatas.
	 */
	private int mShowLenght = 20;
	/**
	 * Set by callers; when true, the position getters subtract two from a position instead of one.
	 */
	private boolean mImageLoaded = false;
	private int mScreenWidth = 0;
	/**
	 * getItemViewType returns the parsed ItemType directly, so every ItemType must lie in 0 to
	 * ItemCount - 1, matching the three cases below.
	 */
	private static final int ItemCount = 3;
	private static final int ViewItem = 0;
	private static final int TextItem = 1;
	private static final int ImageItem = 2;

	public NewListAdapter( Context context, List<HashMap<String, String>> news, int nType,int nScreenWidth) {
        this.context = context;
        mScreenWidth = nScreenWidth;
        mListAllDatas = news;
        mType = nType;
        // getPhotoGallery must run before the first page is copied, because it removes gallery
        // records from mListAllDatas and so keeps them out of the shown rows.
        mListImageDatas = getPhotoGallery();

        mListShowDatas = getNextDatas(0);
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.imagerror)
    .showImageForEmptyUri(R.drawable.icon_logo).showImageOnFail(R.drawable.icon_logo).cacheInMemory(true)
    .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(2))
    .build();
    }
	
    public ArrayList<HashMap<String, String>> getImageList()
    {
    	return mListImageDatas;
    }
    
    public List<HashMap<String, String>> getDataList() {
    	return mListShowDatas;
    }
    
	public int getImagesIndex() {
		int nI = 0;
		for (; nI < mListShowDatas.size(); nI++) {
			// Returns the index of the first shown record whose imageAlbum is "1", or -1 when
			// there is none.
			if (mListShowDatas.get(nI).get("imageAlbum").equals("1")) {
				return nI;
			}
		}
		return -1;
	}
	
	public void setImageLoaded( boolean b ) { mImageLoaded = b; }
	public boolean IsImageLoaded() { return mImageLoaded; }
	public int getType() { return mType; }
	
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
    	String strItemType = getItem(position).get("ItemType");
    	// A missing or non-numeric ItemType makes parseInt throw; a value outside 0 to 2 does not
    	// match getViewTypeCount.
    	int nItemType = Integer.parseInt(strItemType);
        return nItemType;
    }
    
    @Override
    public int getViewTypeCount() {
        return ItemCount;
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int nItemType = getItemViewType(position);
    	switch(nItemType) {
    	// The list recycles views per view type, so a non-null convertView here was built by this
    	// same case and its tag is a ViewHolder.
    	case ViewItem:
    	{
    	ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null);
            holder = new ViewHolder();
            holder.ivPreview = (ImageView) convertView.findViewById(R.id.ivPreview);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvTopics = (TextView) convertView.findViewById(R.id.tvTopics);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // When s_LanguageVersion is 2 the age comes from transformDateForEng. Types below 9 show a
        // relative age plus the publish location, and all others show the hit count with a fixed
        // suffix.
        if (Constants.s_LanguageVersion == 2) {
        	holder.tvContent.setText(transformDateForEng(getItem(position).get("createTime")) + "   " +getItem(position).get("publishLocation"));
        }
        else if (mType < 9) {
        	holder.tvContent.setText(transformDate(getItem(position).get("createTime")) + "   " +getItem(position).get("publishLocation"));
        }
        else {
        	holder.tvContent.setText(getItem(position).get("hits")+"人阅");
        }
        
        if(getItem(position).get("type").equals("1")){
        	holder.tvTopics.setVisibility(View.VISIBLE);
        } else {
        	// INVISIBLE still reserves the label's space in the layout.
        	holder.tvTopics.setVisibility(View.INVISIBLE);
        }
        
        holder.tvTitle.setText(getItem(position).get("title"));
        String strImageUrl = getItem(position).get("uri");

        imageLoader.displayImage(strImageUrl, holder.ivPreview, options, animateFirstListener);
        
    	}
    	    	
    	break;
    	
    	case TextItem: 
    	{
    		TextHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_newsnoimage, null);
                holder = new TextHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle1);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent1);
                convertView.setTag(holder);
            } else {
                holder = (TextHolder) convertView.getTag();
            }
            
            if (Constants.s_LanguageVersion == 2) {
            	holder.tvContent.setText(transformDateForEng(getItem(position).get("createTime")) + "   " +getItem(position).get("publishLocation"));
            }
            else if (mType < 9) {
            	holder.tvContent.setText(transformDate(getItem(position).get("createTime")) + "   " +getItem(position).get("publishLocation"));
            }
            else {
            	holder.tvContent.setText(getItem(position).get("hits")+"人阅");
            }

            holder.tvTitle.setText(getItem(position).get("title"));
    		break;	
    	}
        
        case ImageItem:
    	{
    		ImageHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_images, null);
                holder = new ImageHolder();
                holder.ivPreview1 = (ImageView) convertView.findViewById(R.id.ivPreview1);
                holder.ivPreview2 = (ImageView) convertView.findViewById(R.id.ivPreview2);
                holder.ivPreview3 = (ImageView) convertView.findViewById(R.id.ivPreview3);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitleImage);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            
            holder.tvTitle.setText(getItem(position).get("title"));
            String strIconListString = getItem(position).get("imagesIcon");
            // imagesIcon holds icon URLs joined by @, and the first three are shown. With fewer
            // than three parts, no image load is started for this row.
            String[] strIconArray =  strIconListString.split( "@");
            if (strIconArray.length >= 3 ) {
	            imageLoader.displayImage(strIconArray[0], holder.ivPreview1, options);
	            imageLoader.displayImage(strIconArray[1], holder.ivPreview2, options);
	            imageLoader.displayImage(strIconArray[2], holder.ivPreview3, options);
            }
    		
    		break;
    	}
    	}
        
        
        return convertView;
    }
    
    static class ViewHolder {
        ImageView ivPreview;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTopics;
    }
    
    static class TextHolder {
        TextView tvTitle;
        TextView tvContent;
    }
    
    static class ImageHolder {
        ImageView ivPreview1;
        ImageView ivPreview2;
        ImageView ivPreview3;
        TextView tvTitle;
    }
    
    public static String transformDate(String strNewDate) {
    	// Turns a yyyy-MM-dd HH:mm:ss string into an age measured against the device clock; a
    	// string that cannot be parsed comes back unchanged.
    	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date date = null;
		try {
			date = sdf1.parse(strNewDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return strNewDate; // 无法解析的时间原样显示
		}
    	Calendar originDate = Calendar.getInstance();
    	originDate.setTime(date);
    	Calendar current = Calendar.getInstance();
    	
    	long c = current.getTime().getTime() - originDate.getTime().getTime();
    	
    	String str;
    	// Over one day the age uses days below 7, weeks below 30, months below 365, and years
    	// otherwise, each rounded: 10 days gives round(10/7) = 1 week, and 200 days gives
    	// round(6.67) = 7 months. Exactly 24 hours is not over a day, so it is shown as 24 hours.
    	if (c / 1000.0 > 24 * 60 * 60) {
    		double cd = c / 1000.0 / 60.0 / 60.0 / 24.0;
    		if (cd < 7) {
    			str = Math.round(cd)+"天前";
    		}
    		else if (cd < 30) {
    			str = Math.round(cd/7)+"星期前";
    		}
    		else if (cd < 365) {
    			str = Math.round(cd/30)+"月前";
    		}
    		else {
    			str = Math.round(cd/365)+"年前";
    		}
    	}
    	else if (c / 1000.0/60.0/60.0 > 1) {
    		str  = Math.round(c / 1000.0/60.0/60.0)+"小时前";
    	}
    	else if (c / 1000.0/60.0 > 1) {
    		// Over one minute the value is rounded to whole minutes, so 90 seconds gives 2. A
    		// minute or less, or a future time, gives the just-now text.
    		str  = Math.round(c / 1000.0/60.0)+"分钟前";
    	}
    	else {
    		str  = "刚刚";
    	}
		
		
		return str;
    }

    public static String transformDateForEng(String strNewDate) {
    	// Uses the same thresholds and rounding as transformDate, with English unit words in place
    	// of the Chinese ones.
    	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date date = null;
		try {
			date = sdf1.parse(strNewDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return strNewDate; // 无法解析的时间原样显示
		}
    	Calendar originDate = Calendar.getInstance();
    	originDate.setTime(date);
    	Calendar current = Calendar.getInstance();
    	
    	long c = current.getTime().getTime() - originDate.getTime().getTime();
    	
    	String str;
    	if (c / 1000.0 > 24 * 60 * 60) {
    		double cd = c / 1000.0 / 60.0 / 60.0 / 24.0;
    		if (cd < 7) {
    			str = Math.round(cd)+"day ago";
    		}
    		else if (cd < 30) {
    			str = Math.round(cd/7)+"week ago";
    		}
    		else if (cd < 365) {
    			str = Math.round(cd/30)+"month ago";
    		}
    		else {
    			str = Math.round(cd/365)+"year ago";
    		}
    	}
    	else if (c / 1000.0/60.0/60.0 > 1) {
    		str  = Math.round(c / 1000.0/60.0/60.0)+"hour ago";
    	}
    	else if (c / 1000.0/60.0 > 1) {
    		str  = Math.round(c / 1000.0/60.0)+"minute ago";
    	}
    	else {
    		str  = "Just";
    	}
		
		
		return str;
    }    
    
    /**
     * Returns how many records in News come before the currently shown head record, matched by
     * NewsID: head ID A in [X, Y, A] gives 2. If the head is absent, the loop ends at News.size();
     * with nothing shown, it returns 0.
     */
    public int checkIsUpdate(List<HashMap<String, String>> News )
    {
    	int nI = 0;
    	if (mListShowDatas.size() != 0) {
    		String newsID = mListShowDatas.get(0).get("NewsID");
	    	for (; nI< News.size(); ++nI) {
	    		String strNewsID = News.get(nI).get("NewsID");
	    		if (strNewsID.equals(newsID)) {
	    			return nI;
	    		}
	    	}
    	}
    	return nI;
    }
    
    public String getNewsDate()
    {
    	if (mListShowDatas.size() > 0) {
    		return mListShowDatas.get(0).get("createTime");
    	}
    	return "2013-04-25 17:24:35";
    }
    
    /**
     * Each record goes in at the next index, so [X, Y] added to [A, B] gives [X, Y, A, B].
     */
    public void addNewsToHead(List<HashMap<String, String>> addNews) {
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
     * Finds the last shown record in the full list by NewsID and appends the page that starts
     * right after it. Returns true once the record is found, even when that page is empty because
     * the record was last. Returns false when nothing is shown or the ID is not in the full list.
     */
    public boolean updateTailNews() {
    	int nShowSize = mListShowDatas.size();
    	if (nShowSize != 0) {
    		String strShowLastNewsID = mListShowDatas.get(nShowSize- 1).get("NewsID");
    		int nI = 0;
    		for (; nI < mListAllDatas.size(); ++nI) {
    			String strAllDatasID = mListAllDatas.get(nI).get("NewsID");
    			if (strAllDatasID.equals(strShowLastNewsID)) {
    				addNewsToTail(getNextDatas(nI+1));
    				return true;
    			}
    			
    		}
    	}
    	return false;
    }
	
    /**
     * Copies a fixed set of keys from indices nStartPos to nStartPos + 19, cut off at the end of
     * the full list: starting at 40 with 45 records copies indices 40 to 44. A start at or past
     * the size gives an empty list.
     */
    public List<HashMap<String, String>> getNextDatas( int nStartPos )
    {
    	int nAllDatasSize = mListAllDatas.size();
    	List<HashMap<String, String>> addTailNews = new ArrayList<HashMap<String, String>>();
    	int nSub = nStartPos;
    	for (; nSub < mShowLenght + nStartPos && nSub <= nAllDatasSize-1; nSub++) {
       		HashMap<String, String> hm = new HashMap<String, String>();
        	hm.put("uri", mListAllDatas.get(nSub).get("uri"));
           	hm.put("title", mListAllDatas.get(nSub).get("title"));
        	hm.put("createTime", mListAllDatas.get(nSub).get("createTime"));
        	hm.put("hits", mListAllDatas.get(nSub).get("hits"));
        	hm.put("ItemType", mListAllDatas.get(nSub).get("ItemType"));
        	hm.put("imageAlbum", mListAllDatas.get(nSub).get("imageAlbum"));
        	// review is built from the record's index in the full list, not from the record's
        	// data.
        	hm.put("review", String.valueOf(nSub)+"跟帖");
        	hm.put("NewsID", mListAllDatas.get(nSub).get("NewsID"));
        	hm.put("publishLocation", mListAllDatas.get(nSub).get("publishLocation"));
        	hm.put("imagesIcon", mListAllDatas.get(nSub).get("imagesIcon"));
        	hm.put("imagesFile", mListAllDatas.get(nSub).get("imagesFile"));
        	hm.put("imagesDes", mListAllDatas.get(nSub).get("imagesDes"));
        	hm.put("type", mListAllDatas.get(nSub).get("type"));
        	
        	addTailNews.add(hm);
    	}
    	
    	return addTailNews;
    }
    
    /**
     * The outside position counts one leading row, or two when mImageLoaded is set, so position 2
     * with mImageLoaded maps to shown record 0. An out-of-range position gives an empty string.
     */
    public String getItemType(int position) {
    	if (mImageLoaded) {
    		position-=2;
    	}
    	else {
    		position--;
    	}
		String ItemType = "";
    		
    	if (position >= 0 && position < mListShowDatas.size()) {
    		ItemType = getItem(position).get("ItemType");
    		// Records whose type is "1" report the fixed type 1001 instead of their own ItemType.
    		if(getItem(position).get("type").equals("1")) {
    			ItemType = "1001";
    		}
    	}
		return ItemType;
    }
    
	/**
	 * Uses the same position offset and range check as getItemType, and returns the record's
	 * imagesFile.
	 */
	public String getImages(int position) {
		if (mImageLoaded) {
    		position-=2;
    	}
    	else {
    		position--;
    	}
		String Images = "";

		if (position >= 0 && position < mListShowDatas.size()) {
			Images = getItem(position).get("imagesFile");
		}
		return Images;
	}
	
	/**
	 * Uses the same position offset, and returns imagesDes or an empty string.
	 */
	public String getImagesDes(int position) {
		if (mImageLoaded) {
    		position-=2;
    	}
    	else {
    		position--;
    	}
		String ImagesDes = "";

		if (position >= 0 && position < mListShowDatas.size()) {
			ImagesDes = getItem(position).get("imagesDes");
		}
		return ImagesDes;
	}
	
    /**
     * Uses the same position offset, and returns the title or an empty string.
     */
    public String getTitle(int position) {
    	if (mImageLoaded) {
    		position-=2;
    	}
    	else {
    		position--;
    	}
		String title = "";
		if (position >= 0 && position < mListShowDatas.size()) {
			title = getItem(position).get("title");
		}
		return title;
    }
    
	/**
	 * Uses the same position offset, and returns the NewsID or an empty string.
	 */
	public String getNewID(int position) {
		if (mImageLoaded) {
    		position-=2;
    	}
    	else {
    		position--;
    	}
		String strNewsID = "";

		if (position >= 0 && position < mListShowDatas.size()) {
			strNewsID = getItem(position).get("NewsID");
		}
		return strNewsID;
    }
    
	/**
	 * Scans the full list from the start and stops at the first record whose ItemType is 2.
	 * Records with top "0", type "1" or an empty bigImagePath stay in place. Every other record is
	 * removed from mListAllDatas and turned into a four-key gallery entry.
	 */
	public ArrayList<HashMap<String, String>> getPhotoGallery() {
		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		for (int nI = 0; nI < mListAllDatas.size(); ++nI) {
			if (mListAllDatas.get(nI).get("ItemType").equals("2")) {
				break;
			}
			
			String strNewsID = mListAllDatas.get(nI).get("NewsID");
			String strUri = mListAllDatas.get(nI).get("bigImagePath");
			String strTitle = mListAllDatas.get(nI).get("title");
			String strTop = mListAllDatas.get(nI).get("top");
			String strType =mListAllDatas.get(nI).get("type");
			if (strTop.equals("0") || strType.equals("1") || strUri.length() <= 0) {
				continue;
			}
			// Removing a record shifts the next one into index nI, so nI is stepped back to read
			// it on the next pass.
			mListAllDatas.remove(nI);
			nI--;
			
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("NewsID", strNewsID);
			hm.put("bigImagePath", strUri);
			hm.put("title", strTitle);
			hm.put("top", strTop);
			
			ret.add(hm);
			// Type 0 collects up to five gallery entries; every other type collects one.
			if (mType == 0) {
				if (ret.size() == 5) {
					break;
				}
			}
			else {
				if (ret.size() == 1) {
					break;
				}
			}
		}
		return ret;
	}
    /**
     * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
     * same URI show without the fade.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so one list of seen URIs is shared by every adapter instance
         * and guarded for concurrent access.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
}
