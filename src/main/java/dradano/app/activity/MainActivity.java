/*
 * Start screen: restores a saved session into CommonUtil's static fields, then fetches the news
 * list on a PostCommitThread. The reply returns through a Handler bound to the main thread, where
 * NewsFinish builds the adapter, the recommended-news header and the click routing. The account
 * button opens login or account depending on whether a user id was restored.
 */
package dradano.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dradano.app.R;
import dradano.app.adapter.NewListAdapter;
import dradano.app.util.CommonUtil;
import dradano.app.util.PhotoUploadUtils;
import dradano.app.util.PostCommitThread;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 首页：新闻列表，头部为推荐新闻，上拉加载后 20 条
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView mListView = null;
	private NewListAdapter mNewsAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ImageLoader is a process-wide singleton; the check stops a recreated activity from
		// initialising it a second time.
		if (!ImageLoader.getInstance().isInited()) {
			CommonUtil.initImageLoader(getApplicationContext());
		}
		PhotoUploadUtils.mContext = getApplicationContext();
		// Runs before any view exists, so the account button reads the restored session.
		restoreLogin();

		setContentView(R.layout.activity_main);
		findViewById(R.id.main_setting).setOnClickListener(this);
		findViewById(R.id.main_account).setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.newsList);

		// Created on the main thread, so handleMessage runs there and may touch views; the
		// message's what code is not checked.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				NewsFinish(msg.getData().getString("data"));
			}
		};
		PostCommitThread thread = new PostCommitThread();
		thread.setParam_GetTopics(handler, null);
		thread.start();
	}

	/**
	 * 恢复 login.in 中的会话，字段顺序同 AccountActivity.saveLogin；空文件表示没有登录
	 */
	private void restoreLogin() {
		try {
			FileInputStream in = openFileInput("login.in");
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
			// The -1 limit keeps trailing empty fields, so a record whose last field is empty
			// still gives 7 parts, while an empty file gives only one.
			String[] fields = new String(bytes).split("@@ ", -1);
			// Fields saved from null values hold the text "null" and are turned back into null
			// below; a user id of "null" means logged out. Example: "1@@ u@@ n@@ null@@ c@@ e@@ t"
			// restores imagePath as null.
			if (fields.length == 7 && !fields[0].equals("null")) {
				for (int i = 0; i < fields.length; i++) {
					if (fields[i].equals("null"))
						fields[i] = null;
				}
				CommonUtil.userId = fields[0];
				CommonUtil.username = fields[1];
				CommonUtil.nickname = fields[2];
				CommonUtil.imagePath = fields[3];
				CommonUtil.cookies = fields[4];
				CommonUtil.userEmail = fields[5];
				CommonUtil.userTel = fields[6];
			}
		} catch (IOException e) {
			// 还没有登录过
		}
	}

	private void NewsFinish(String strReturn) {
		mNewsAdapter = new NewListAdapter(this, TopicsActivity.getSimulationNews(strReturn), 0,
				getWindowManager().getDefaultDisplay().getWidth());
		// Must come before setAdapter, since ListView on older Android versions rejects
		// addHeaderView once an adapter is set.
		addImageHeader();
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Redraws only when updateTailNews reports new items, but always calls
				// onRefreshComplete so the pull indicator is released.
				if (mNewsAdapter.updateTailNews())
					mNewsAdapter.notifyDataSetChanged();
				refreshView.onRefreshComplete();
			}
		});
		mListView.setAdapter(mNewsAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Routing by type: "1001" opens a topic page under the key "newsID", "2" an image
				// album and any other non-empty type an article, both under "NewID"; an empty type
				// does nothing.
				String strType = mNewsAdapter.getItemType(position);
				String strNewsID = mNewsAdapter.getNewID(position);
				if (strType.equals("1001"))
					openNews(TopicsActivity.class, "newsID", strNewsID);
				else if (strType.equals("2"))
					openNews(ImagePagerActivity.class, "NewID", strNewsID);
				else if (strType.length() > 0)
					openNews(NewsContentActivity.class, "NewID", strNewsID);
			}
		});
	}

	/**
	 * 推荐新闻：每条一行图片和标题，点击打开文章
	 */
	private void addImageHeader() {
		if (mNewsAdapter.getImageList().size() == 0)
			return;
		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.VERTICAL);
		for (final HashMap<String, String> hm : mNewsAdapter.getImageList()) {
			View item = LayoutInflater.from(this).inflate(R.layout.item_news, header, false);
			ImageLoader.getInstance().displayImage(hm.get("bigImagePath"), (ImageView) item.findViewById(R.id.ivPreview));
			((TextView) item.findViewById(R.id.tvTitle)).setText(hm.get("title"));
			item.findViewById(R.id.tvTopics).setVisibility(View.GONE);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNews(NewsContentActivity.class, "NewID", hm.get("NewsID"));
				}
			});
			header.addView(item);
		}
		// Added as not selectable, so only its inner rows react to taps.
		mListView.getRefreshableView().addHeaderView(header, null, false);
		mNewsAdapter.setImageLoaded(true);
	}

	private void openNews(Class<?> screen, String key, String newsID) {
		Intent intent = new Intent(this, screen);
		intent.putExtra(key, newsID);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.main_account:
			// isEmpty treats null and blank ids alike, so either one leads to login.
			if (CommonUtil.isEmpty(CommonUtil.userId)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Intent intent = new Intent(this, AccountActivity.class);
				intent.putExtra("uid", CommonUtil.userId);
				intent.putExtra("userName", CommonUtil.username);
				intent.putExtra("nickName", CommonUtil.nickname);
				intent.putExtra("imagePath", CommonUtil.imagePath);
				intent.putExtra("userEmail", CommonUtil.userEmail);
				intent.putExtra("userTel", CommonUtil.userTel);
				startActivity(intent);
			}
			break;
		}
	}
}
