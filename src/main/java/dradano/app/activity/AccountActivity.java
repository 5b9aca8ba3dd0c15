/*
 * Shows the signed-in user's account screen, filled from intent extras, where the user can edit
 * profile fields, change the head photo or log out. Each network action runs on a GetAccountThread
 * that reports back to MyHandler by message code: 5 for the account update, 2 for the photo upload
 * and 3 for logout. Accepted results update the static session fields in CommonUtil, and saveLogin
 * writes them to the private file "login.in". A photo choice goes through the popup,
 * PhotoUploadUtils and onActivityResult before doUploadPhoto starts the upload.
 */
package dradano.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import dradano.app.R;
import dradano.app.util.CommonUtil;
import dradano.app.util.GetAccountThread;
import dradano.app.util.PhotoUploadUtils;
import dradano.app.view.PopupButtonWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener {

	Button btn_back ;
	Button btn_exitLogin = null;
	Button btn_ok = null;
	EditText et_nickName = null;
	EditText et_userEmail = null;
	EditText et_userTel = null;
	EditText et_pwd = null;
	ImageView iv_headImage = null;
	String mUserID;
	String mUserName;
	String mNickName;
	String mUserIcon;
	String mUserEmail;
	String mUserTel;
	boolean isNameEditMode = false;
	DisplayImageOptions optionsPhoto = null;

	/**
	 * These popup button ids share onClick's switch with R.id values, so they must stay distinct
	 * from every R.id case there; a duplicate case label would not compile.
	 */
	private final static int UPLOAD_PHOTO_ID_CAMERA = 1;
	private final static int UPLOAD_PHOTO_ID_ALBUM = 2;

	PopupButtonWindow seletedPhotoPopup;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views even though the replies come from worker threads.
	 */
	Handler handler = new MyHandler();

	/**
	 * MobclickAgent session tracking needs this onResume call paired with the onPause call below.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any of these extras may be absent and come back null; the nickname case is handled
		// below.
		mUserID = getIntent().getStringExtra("uid");
		mUserName = getIntent().getStringExtra("userName");
		mNickName = getIntent().getStringExtra("nickName");
		mUserIcon = getIntent().getStringExtra("imagePath");
		mUserEmail = getIntent().getStringExtra("userEmail");
		mUserTel = getIntent().getStringExtra("userTel");
		setContentView(R.layout.activity_account);
		btn_back = (Button) findViewById(R.id.account_return);
		btn_back.setOnClickListener(this);
		btn_exitLogin = (Button)findViewById(R.id.logout_exit_button);
		btn_ok = (Button)findViewById(R.id.logout_ok_button);
		et_nickName=(EditText)findViewById(R.id.logout_user_nickname);
		// Example: nickName "" with userName "bob" shows "bob", so the field is never left blank
		// merely because no nickname was set.
		if(CommonUtil.isEmpty(mNickName))
			et_nickName.setText(mUserName);
		else
			et_nickName.setText(mNickName);
		et_userEmail = (EditText)findViewById(R.id.logout_user_email);
		et_userEmail.setText(mUserEmail);
		et_userTel = (EditText)findViewById(R.id.logout_user_tel);
		et_userTel.setText(mUserTel);
		et_pwd = (EditText)findViewById(R.id.logout_user_pwd);
		iv_headImage = (ImageView)findViewById(R.id.logout_user_head_image);
		iv_headImage.setOnClickListener(this);
		// The popup buttons get these ids, and this activity is their click listener. onClick
		// therefore handles them next to the layout ids.
		seletedPhotoPopup = new PopupButtonWindow(AccountActivity.this,
				getResources().getString(R.string.upload_photo_title), null,
				new int[]{UPLOAD_PHOTO_ID_CAMERA, UPLOAD_PHOTO_ID_ALBUM}, 
				new String[]{getResources().getString(R.string.upload_photo_camera), getResources().getString(R.string.upload_photo_album)}, 
				this);

		// The default head shows while loading, for a null or empty URI, and on failure; caching
		// is off, so each display fetches the image again and a new photo is picked up.
		// RoundedBitmapDisplayer(2) rounds the corners with a radius of 2.
		optionsPhoto = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.default_user_head)
		.showImageForEmptyUri(R.drawable.default_user_head)
		.showImageOnFail(R.drawable.default_user_head)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.displayer(new RoundedBitmapDisplayer(2))
		.build();
		ImageLoader.getInstance().displayImage(mUserIcon, iv_headImage, optionsPhoto);
	}

	/**
	 * Only results 1004 and 1005 with RESULT_OK are handled here; a cancelled pick or any other
	 * request code goes to the superclass.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		// 1004 is the cropped album pick, which carries only a Bitmap in the "data" extra. It must
		// be written to a file before it can be uploaded.
		if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
			
			// 裁剪返回的是bitmap，先存成文件再上传。
			Bitmap bmp = (Bitmap)data.getExtras().get("data");
			// storeUploadFile may return null, so the check below covers a null, missing or
			// unreadable file before any upload starts.
			File photo = PhotoUploadUtils.storeUploadFile(bmp);
			if (photo == null || !photo.exists() || !photo.canRead()) {
				CommonUtil.showMessage(this, R.string.upload_photo_not_exists);
			}
			else {
				doUploadPhoto(photo);
			}
		}
		else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
			
			// 拍照存入上传文件，返回的不是bitmap，所以这里只能用打开文件之后的方式压缩
			File photo = PhotoUploadUtils.getUploadFile();
			if (photo == null || !photo.exists() || !photo.canRead()) {
				CommonUtil.showMessage(this, R.string.upload_photo_not_exists);
			}
			else {
				// Decoding a full-size camera photo to compress it can exhaust the heap; catching
				// OutOfMemoryError turns that into a message rather than a crash.
				try {
					// 压缩
					File compressFile = PhotoUploadUtils.compressUploadPhoto(photo, "apd_compress_photo.jpg");
					if (compressFile == null)
						CommonUtil.showMessage(this, R.string.upload_photo_not_exists);
					else
						doUploadPhoto(compressFile);
				}
				catch (OutOfMemoryError e) {
					CommonUtil.showMessage(this, R.string.no_enough_mem_to_upload);
				}
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The connectivity check comes first so no thread starts while offline; the server reply
	 * arrives at MyHandler as what == 2.
	 */
	void doUploadPhoto(File uploadFile) {

		if (!CommonUtil.isNetworkConnected(this)) {
			CommonUtil.showMessage(this, R.string.error_network_not_found);
		} else {
			GetAccountThread thread = new GetAccountThread();
			thread.setParam_UpLoadPhoto(handler, uploadFile);
			thread.start();
		}
	}

	/**
	 * Runs only after the server accepted the update (what == 5), so the session fields copy the
	 * trimmed values that were sent, and saveLogin then persists them.
	 */
	void finishInputNickname() {
			CommonUtil.nickname = et_nickName.getText().toString().trim();
			CommonUtil.userEmail = et_userEmail.getText().toString().trim();
			CommonUtil.userTel = et_userTel.getText().toString().trim();
			saveLogin();
	}

	/**
	 * Joins userId, username, nickname, imagePath, cookies, userEmail and userTel in that order
	 * with "@@ " as separator. A null field is written as the text "null"; for example, id "7",
	 * name "a" and no nickname give "7@@ a@@ null@@ ...". It then redisplays the head image from
	 * CommonUtil.imagePath.
	 */
	public void saveLogin() {
		String strInfo = CommonUtil.userId + "@@ " + CommonUtil.username + "@@ "
				+ CommonUtil.nickname + "@@ " + CommonUtil.imagePath + "@@ " + CommonUtil.cookies + "@@ " + CommonUtil.userEmail + "@@ " + CommonUtil.userTel;
		writeFile("login.in", strInfo);
		ImageLoader.getInstance().displayImage(CommonUtil.imagePath, iv_headImage, optionsPhoto);
	}

	/**
	 * Reads data.imagePath from the upload reply and shows it; unlike the what == 2 branch it does
	 * not call saveLogin, and a JSON error only prints.
	 */
	public void upLoadPhotoSuccess(JSONObject jsonData) {
		try {
			String imagePath = jsonData.getJSONObject("data").getString("imagePath");
			CommonUtil.imagePath = imagePath;
			ImageLoader.getInstance().displayImage(imagePath, iv_headImage, optionsPhoto);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch(v.getId())
		{
			// The popup's camera and album buttons share a branch with the matching layout buttons.
			case UPLOAD_PHOTO_ID_CAMERA:
			case R.id.account_camera:
				seletedPhotoPopup.dismiss();
				PhotoUploadUtils.getFromCamera(this);
				break;
			case UPLOAD_PHOTO_ID_ALBUM:
			case R.id.account_photo:
				seletedPhotoPopup.dismiss();
				PhotoUploadUtils.getFromAlbumCrop(this);
				break;
			case R.id.account_return:
				finish();
				break;
			case R.id.login_user_text:
				Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
				intent.putExtra("NewID", "");
				startActivity(intent);
				finish();
				break;
			case R.id.logout_user_head_image:
				// The popup opens at the bottom of the window that holds the clicked head image.
				seletedPhotoPopup.showAtLocation(v,
						Gravity.BOTTOM, 0, 0);
				break;
			case R.id.logout_ok_button:
				if (!CommonUtil.isNetworkConnected(this)) {
					CommonUtil.showMessage(this, R.string.error_network_not_found);
				}
				else {
					// The button stays disabled until the what == 5 reply re-enables it, which
					// blocks a second update while one is running.
					btn_ok.setEnabled(false);
					GetAccountThread threadupdate = new GetAccountThread();
					threadupdate.setParam_UpdateAccount(handler, CommonUtil.username, 
							et_nickName.getText().toString().trim(), et_pwd.getText().toString().trim(),et_userEmail.getText().toString().trim(),et_userTel.getText().toString().trim());
					threadupdate.start();
				}
				break;
			case R.id.logout_exit_button:
				if (!CommonUtil.isNetworkConnected(this)) {
					CommonUtil.showMessage(this, R.string.error_network_not_found);
				} else {
					GetAccountThread thread = new GetAccountThread();
					thread.setParam_ExitLogin(handler);
					thread.start();
					// Re-enabled only when the what == 3 reply arrives.
					btn_exitLogin.setEnabled(false);
				}
				break;
		}
	}

	/**
	 * MODE_PRIVATE replaces any earlier content of the file. getBytes() uses the platform default
	 * charset, and any exception is only printed.
	 */
	public void writeFile(String fileName, String writestr) {
		try (FileOutputStream fout = openFileOutput(fileName, MODE_PRIVATE)) {
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			Bundle msgBundle = msg.getData();
			String JsonData = msgBundle.getString("data");
			// For an update, only code "-1" counts as failure and shows the server's msg; any
			// other code, for example "0", is treated as success.
			if(msg.what==5)
			{
				btn_ok.setEnabled(true);
				try {
					JSONObject jsonData = new JSONObject(JsonData);
					String result = jsonData.getString("code");
					if (result.equals("-1")) {
						String strMsg = jsonData.getString("msg");
						CommonUtil.showMessage(getApplicationContext(), strMsg);
					} else {
						CommonUtil.showMessage(getApplicationContext(), "操作成功");
						finishInputNickname();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (msg.what == 2) {
				// Upload success needs code exactly "1". The new imagePath goes into the session
				// and is saved through saveLogin, which also redisplays it.
				try {
					JSONObject jsonData = new JSONObject(JsonData);
					String result = jsonData.getString("code");
					if (result.equals("1")) {
						CommonUtil.showMessage(getApplicationContext(), "上传成功");
						String imagePath = jsonData.getJSONObject("data")
								.getString("imagePath");
						CommonUtil.imagePath = imagePath;
						saveLogin();
					} else {
						String strMsg = jsonData.getString("msg");
						CommonUtil.showMessage(getApplicationContext(), strMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				// The server's msg is shown whatever the code is; only code "1" clears the
				// cookies, id, name, nickname and image path and closes the screen.
				btn_exitLogin.setEnabled(true);
				try {
					JSONObject jsonData = new JSONObject(JsonData);
					String result = jsonData.getString("code");
					String strMsg = jsonData.getString("msg");
					CommonUtil.showMessage(getApplicationContext(), strMsg);
					if (result.equals("1")) {
						CommonUtil.cookies = null;
						CommonUtil.userId = null;
						CommonUtil.username = null;
						CommonUtil.nickname = null;
						CommonUtil.imagePath = null;
						
						// Writing an empty string truncates the saved login, so no stored session
						// remains.
						writeFile("login.in", "");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
