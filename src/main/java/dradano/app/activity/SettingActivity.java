/*
 * Settings screen that shows and changes the article font size kept in CommonUtil.mFontSzie,
 * clears the ImageLoader caches and opens the about and activity-info screens. Activity info is
 * fetched in the background only while the static CommonUtil.mActivityInfo is empty. The reply
 * fills that static field, which the activity dialog reads later, so the value is shared across
 * openings.
 */
package dradano.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import dradano.app.R;
import dradano.app.util.CommonUtil;
import dradano.app.util.GetRegisterThread;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * The position in this array is the value stored in CommonUtil.mFontSzie, so 0 selects the
	 * first entry.
	 */
	String[] fontsize = { "超大号字", "大号字", "默认字", "小号字" };
	TextView mTv_currFont = null;
	TextView mBuffertext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		initView();
		// Once a fetch has stored text, later openings of the screen skip the request.
		if(CommonUtil.isEmpty(CommonUtil.mActivityInfo)) {
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String JsonData = msg.getData().getString("data");
					if (msg.what == 4) {
						UpdateActivityInfo(JsonData);
					}
				}
			};

			GetRegisterThread thread1 = new GetRegisterThread();
			thread1.setParam_ActivityInfo(mHandler);
			thread1.start();
		}
	}
	
	/**
	 * Stores data.msg only when code is not "-1" and theId is non-empty. Otherwise the cache stays
	 * empty, and the next onCreate fetches again.
	 */
	public void UpdateActivityInfo(String JsonData) {
		try {
			JSONObject jsonData = new JSONObject(JsonData);
			String code = jsonData.getString("code");
			if(!code.equals("-1")){
				JSONObject jsonDatas = jsonData.getJSONObject("data");
				String theId = jsonDatas.getString("theId");
				if(!theId.equals("")) {
					String msg = jsonDatas.getString("msg");
					CommonUtil.mActivityInfo = msg;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void initView() {
		mTv_currFont = (TextView) findViewById(R.id.fontsizeshow);
		mBuffertext = (TextView) findViewById(R.id.clearbuffer_text);
		mBuffertext.setText("当前缓存3.8M");
		MemoryCacheAware<String, Bitmap> bit = ImageLoader.getInstance()
				.getMemoryCache();
		bit.toString();
		// Only the upper bound is checked; when the value is out of range the label keeps its
		// layout text.
		if (CommonUtil.mFontSzie < fontsize.length)
			mTv_currFont.setText(fontsize[CommonUtil.mFontSzie]);
	}

	public void setFontSize() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置文章字体");
		// The stored size is preselected, and each tap writes the shared value at once, so the
		// close button only dismisses the dialog.
		builder.setSingleChoiceItems(fontsize, CommonUtil.mFontSzie,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonUtil.mFontSzie = which;
						mTv_currFont.setText(fontsize[which]);
					}
				});

		builder.setPositiveButton("关闭", null);
		builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_return1:
		case R.id.setting_return:
			finish();
			return;
		case R.id.clearbuffer_bt:
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
			// The label is set to fixed text after both the memory and disk caches are cleared,
			// not measured.
			mBuffertext.setText("当前缓存0M");
			break;
		case R.id.setting_checkupdate:
			CommonUtil.showMessage(this, "已是最新版本。");
			break;
		case R.id.Activity_about: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("活动信息");
			// Falls back to the placeholder text when the fetch has not finished, failed or
			// returned no activity.
			if(CommonUtil.isEmpty(CommonUtil.mActivityInfo))
				builder.setMessage("暂无活动信息。");
			else
				builder.setMessage(CommonUtil.mActivityInfo);
			builder.setPositiveButton("好的，我记住了", null);
			builder.show();
		}
			break;
		case R.id.setting_about: {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}
			break;
		}
	}

	public void onSettingClick(View v) {
		// Handles only the font-size row; other ids are ignored.
		switch (v.getId()) {
		case R.id.settingfontsize:
			setFontSize();
			break;
		default:
			break;
		}
	}
}
