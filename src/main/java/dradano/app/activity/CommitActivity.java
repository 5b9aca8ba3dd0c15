/*
 * Shows the comments on one news item, named by the "newsID" extra, and lets the user post a new
 * one. PostCommitThread does the network work and reports to the handler: what == 0 for a post
 * result, what == 1 for a comment list. The first list builds the adapter. Later lists are parsed
 * against the adapter's date, and only the newer entries are added to the head. A successful post
 * asks for the list again, which is how the new comment appears.
 */
package dradano.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import dradano.app.R;
import dradano.app.adapter.CommitListAdapter;
import dradano.app.util.CommonUtil;
import dradano.app.util.PostCommitThread;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitActivity extends Activity{
	 ImageButton btn_back;
	 ImageButton btn_send;
	 EditText mContentEdit;
	 String mNewsID;
	 /**
	  * Must exist before requestCommitList or the send listener starts a thread, since both pass
	  * it to PostCommitThread; onCreate assigns it before the first request.
	  */
	 Handler handler;

	/**
	 * Stays null until the first non-empty list reply arrives; updateCommitList uses that null to
	 * tell the first load from a refresh.
	 */
	private PullToRefreshListView mListView = null;
	private CommitListAdapter mCommitAdapter = null;
	
	private View.OnClickListener listenerback = new View.OnClickListener() {
		public void onClick(View v) {
			// Back reports RESULT_OK whether or not a comment was posted.
			CommitActivity.this.setResult(RESULT_OK);
			CommitActivity.this.finish();
		}
	};

	private View.OnClickListener listenersend = new View.OnClickListener() {
		public void onClick(View v) {
			if (!CommonUtil.isNetworkConnected(CommitActivity.this))
				Toast.makeText(CommitActivity.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
			else {
				String strName = "";
				// The location is "" until it is known. It is requested in onCreate so it may be
				// ready by the time the user sends.
				strName += CommonUtil.getLocation();
				PostCommitThread thread = new PostCommitThread();
				thread.setParam_AddCommit(handler, mNewsID, mContentEdit.getText().toString(), strName);
				thread.start();
				// Re-enabled when the what == 0 reply comes back, so only one post is in flight at
				// a time.
				btn_send.setEnabled(false);
			}
		}
	};

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.commit);
		btn_back = (ImageButton) findViewById(R.id.commit_back);
	    btn_back.setOnClickListener(listenerback);
		btn_send = (ImageButton) findViewById(R.id.commit_send);
	    btn_send.setOnClickListener(listenersend);
	    mContentEdit = (EditText)findViewById(R.id.commit_context);
		mListView = (PullToRefreshListView)findViewById(R.id.commitList);
		// Read before the first request, because requestCommitList passes it to the thread.
		mNewsID = getIntent().getStringExtra("newsID");
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle msgBundle = msg.getData();
				String JsonData = msgBundle.getString("data");
				if (msg.what == 0) { // 添加评论返回结果
					commitFinish(JsonData);
					btn_send.setEnabled(true);
				} else if (msg.what == 1 && JsonData.length() != 0) { // 得到评论返回数据
					updateCommitList(JsonData);
				}
				// This runs for every list reply, including empty ones, so the pull-to-refresh
				// indicator always stops.
				if (msg.what == 1) // 拉动刷新的结果到了
					mListView.onRefreshComplete();
			}
		};
		
		// Must follow the handler assignment above, or the thread would get a null handler.
		requestCommitList();
		// Pulling either end asks for the list again; newer comments go to the head.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestCommitList();
			}
		});
		
		CommonUtil.requestLocation(this);
	}
	
	
	private void updateCommitList(String strCommit) {
		if (mCommitAdapter == null) {
			mCommitAdapter = new CommitListAdapter(
					CommitActivity.this,
					getSimulationCommit(strCommit));
			// Pulling is enabled at both ends only once a list exists.
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mListView.setAdapter(mCommitAdapter);
		} else {
			mCommitAdapter.addNewsToHead(getSimulationCommitByTime(
					strCommit, mCommitAdapter.getNewsDate()));
			mCommitAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Asks for the comment list; the reply comes back to the handler as what == 1.
	 */
	private void requestCommitList() {
		PostCommitThread thread = new PostCommitThread();
		thread.setParam_GetCommit(handler, mNewsID);
		thread.start();
	}

	/**
	 * Code "-1" shows the server's msg; any other code counts as success, clears the input box and
	 * asks for the list again.
	 */
	private void commitFinish(String strReturn) {
		try {
			JSONObject jsonData = new JSONObject(strReturn);
			String result = jsonData.getString("code");
			if (result.equals("-1")) {
				String strMsg = jsonData.getString("msg");
				CommonUtil.showMessage(getApplicationContext(), strMsg);
			} else {
				Toast.makeText(CommitActivity.this, "评论成功!", Toast.LENGTH_SHORT).show();
				mContentEdit.setText("");
				
				// 刷新数据，特意请求一次~~~
				requestCommitList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Expects data.list to be an array of arrays and takes only the first object of each inner
	 * array, skipping empty ones; for example [[c1],[],[c2]] gives two maps. A missing key ends
	 * the parse early through JSONException, and the maps built so far are returned.
	 */
	public ArrayList<HashMap<String, String>> getSimulationCommit(String strResult) {
		String cid;
		String uid;
		String content;
		String nickName;
		String strCreateTime;
		String location;
		String imagePath;
		String praise;
		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		JSONObject jsonObj;
		try {
			JSONObject jsonData = new JSONObject(strResult);
			jsonData = jsonData.getJSONObject("data");

			JSONArray jsonObjs = jsonData.getJSONArray("list");
			
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONArray jsonSubArray = (JSONArray) jsonObjs.opt(i);
				if (jsonSubArray.length() == 0) continue;
				jsonObj = (JSONObject) jsonSubArray.get(0);
				cid = jsonObj.getString("cid");
				uid = jsonObj.getString("uid");
				content = jsonObj.getString("content");
				strCreateTime = jsonObj.getString("createTime");
				location = jsonObj.getString("location");
				imagePath= jsonObj.getString("imagePath");
				praise= jsonObj.getString("praise");
				nickName= jsonObj.getString("nickName");
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("cid", cid);
				hm.put("uid", uid);
				hm.put("content", content);
				hm.put("createTime", strCreateTime);
				hm.put("location", location);
				hm.put("imagePath", imagePath);
				hm.put("praise", praise);
				hm.put("nickName", nickName);

				ret.add(hm);
			}
		} catch (JSONException e1) {
			System.out.println("Jsons parse error !");
			e1.printStackTrace();
		}
		return ret;
	}
	/**
	 * Same parsing as getSimulationCommit, but each entry's createTime is compared with
	 * strAdapterTime through IsCompareNews.
	 */
	public ArrayList<HashMap<String, String>> getSimulationCommitByTime(
			String strResult, String strAdapterTime) {

		String cid;
		String uid;
		String content;
		String nickName;
		String strCreateTime;
		String location;
		String imagePath;
		String praise;
		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		JSONObject jsonObj;
		try {
			JSONObject jsonData = new JSONObject(strResult);
			jsonData = jsonData.getJSONObject("data");

			JSONArray jsonObjs = jsonData.getJSONArray("list");
			
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONArray jsonSubArray = (JSONArray) jsonObjs.opt(i);
				if (jsonSubArray.length() == 0) continue;
				jsonObj = (JSONObject) jsonSubArray.get(0);
				cid = jsonObj.getString("cid");
				uid = jsonObj.getString("uid");
				content = jsonObj.getString("content");
				nickName = jsonObj.getString("nickName");
				strCreateTime = jsonObj.getString("createTime");
				location = jsonObj.getString("location");
				imagePath= jsonObj.getString("imagePath");
				praise= jsonObj.getString("praise");
				// The first entry that fails the comparison ends the scan; later entries are not
				// examined even if they would pass, and a ParseException likewise returns what was
				// gathered so far.
				if (CommonUtil.IsCompareNews(strCreateTime, strAdapterTime) == false)
					return ret;
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("cid", cid);
				hm.put("uid", uid);
				hm.put("content", content);
				hm.put("nickName", nickName);
				hm.put("createTime", strCreateTime);
				hm.put("location", location);
				hm.put("imagePath", imagePath);
				hm.put("praise", praise);

				ret.add(hm);
			}
		} catch (JSONException e1) {
			System.out.println("Jsons parse error !");
			e1.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
