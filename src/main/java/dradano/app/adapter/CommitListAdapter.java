/*
 * Binds comment records, each a string map, to commit_item rows that show an avatar, a display
 * name, the comment text and a relative age. getView reuses row views through the CommitHolder
 * stored as each row's tag. addNewsToHead and getNewsDate let callers put newer records at the
 * head and read the newest record's createTime.
 */
package dradano.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dradano.app.R;
import dradano.app.util.CommonUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CommitListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference, so addNewsToHead also changes the list the caller
	 * holds.
	 */
	private List<HashMap<String, String>> mListDatas;
	private DisplayImageOptions options = null;
	
	public CommitListAdapter(Context context,List<HashMap<String, String>> commits) {
		mListDatas = commits;
		this.context = context;
		// One options object serves every row: a stub image while loading, the logo for an empty
		// or failed URI, memory and disk caching, and corners rounded by 2.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.imagerror)
		.showImageForEmptyUri(R.drawable.icon_logo).showImageOnFail(R.drawable.icon_logo).cacheInMemory(true)
		.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(2)).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommitHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.commit_item,null);
			holder = new CommitHolder();
			holder.ivPreview = (ImageView) convertView.findViewById(R.id.commit_userIcon);
			holder.tvName = (TextView) convertView.findViewById(R.id.commit_username);
			holder.tvTime = (TextView) convertView.findViewById(R.id.commit_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.commit_context);
			convertView.setTag(holder);
		} else {
			holder = (CommitHolder) convertView.getTag();
		}
		
		holder.tvTime.setText(transformDate(getItem(position).get("createTime")));
		holder.tvContent.setText(getItem(position).get("content"));
		String strName;
		String strNickName = getItem(position).get("nickName");
		// An empty nickName falls back to the record's location followed by a fixed suffix.
		if (!CommonUtil.isEmpty(strNickName)) {
			strName = strNickName;
		}
		else
		{
			strName =getItem(position).get("location")+"网友";
		}
		holder.tvName.setText(strName);
		
		ImageLoader.getInstance().displayImage(getItem(position).get("imagePath"),
				holder.ivPreview, options);
		return convertView;
	}
	
	// 转换时间格式
		public static String transformDate(String strNewDate) {
			// Turns a yyyy-MM-dd HH:mm:ss string into an age measured against the device clock; a
			// string that cannot be parsed comes back unchanged.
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
			
			// Elapsed milliseconds from the timestamp to now. A future timestamp gives a negative
			// value and ends in the last branch.
			long c = current.getTime().getTime() - originDate.getTime().getTime();
			
			String str;
			// Over one day the age is shown in days, weeks, months or years, each rounded: 3.6
			// days gives 4, 10 days gives round(10/7) = 1 week, and 45 days gives round(1.5) = 2
			// months. Exactly 24 hours is not over a day, so it is shown in hours.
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
				// Between one and 24 hours the value is rounded to whole hours, so 90 minutes
				// gives 2.
				str  = Math.round(c / 1000.0/60.0/60.0)+"小时前";
			}
			else if (c / 1000.0/60.0 > 1) {
				str  = Math.round(c / 1000.0/60.0)+"分钟前";
			}
			else {
				str  = "刚刚";
			}

			return str;
		}

	@Override
	public int getCount() {
		return mListDatas.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * nPos grows with each insert, so the added records keep their order ahead of the old ones:
	 * [X, Y] added to [A, B] gives [X, Y, A, B].
	 */
	public void addNewsToHead(List<HashMap<String, String>> addNews) {
		int nPos = 0;
		for (HashMap<String, String> hm : addNews) {
			mListDatas.add(nPos, hm);
			nPos++;
		}
	}
	
	public String getNewsDate()
	{
		// With no records, a fixed default timestamp string is returned instead of the head
		// record's createTime.
		if (mListDatas.size() > 0) {
			return mListDatas.get(0).get("createTime");
		}
		return "2013-04-25 17:24:35";
	}
	
	static class CommitHolder {
		ImageView ivPreview;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
	}

}
