/*
 * Login screen: login validates the account (phone number or email) and password, then runs
 * GetAccountThread, whose JSON reply returns on the main-thread handler as message 0. A code of
 * "-1" shows the server's msg; any other code goes to LoginConfirmation, which copies the user
 * fields into CommonUtil's static fields, opens AccountActivity with them as extras, writes them
 * to a private file and closes this screen. The register button opens LookupActivity instead.
 */
package dradano.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dradano.app.R;
import dradano.app.util.CommonUtil;
import dradano.app.util.GetAccountThread;

import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */

public class LoginActivity extends Activity implements View.OnClickListener {
	EditText et_username, et_pwd;
	Button btn_login;
	Button btn_Register;

	/**
	 * Created in onCreate and handed to each login thread, which reports back with msg.what set.
	 */
	Handler handler = null;

	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent expects onResume and onPause to be paired for each activity so it
		// can time the session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		btn_login = (Button) findViewById(R.id.login_login_button);
		btn_login.setOnClickListener(this);
		btn_Register = (Button) findViewById(R.id.login_register_button);
		btn_Register.setOnClickListener(this);
		et_username = (EditText) findViewById(R.id.login_account_edit);
		et_pwd = (EditText) findViewById(R.id.login_password_edit);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String JsonData = msg.getData().getString("data");
				if (msg.what == 0) { // 登录响应
					JSONObject jsonData;
					try {
						jsonData = new JSONObject(JsonData);
						String result = jsonData.getString("code");
						// Only "-1" counts as failure; any other code, present in the reply, is
						// taken as success.
						if (result.equals("-1")) {
							String strError = jsonData.getString("msg");
							Toast.makeText(LoginActivity.this, strError,
									Toast.LENGTH_SHORT).show();

						} else {
							LoginConfirmation(jsonData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * All six fields are read before any is stored, and getString throws on a missing key, so an
	 * incomplete reply leaves CommonUtil unchanged and opens nothing.
	 */
	public void LoginConfirmation(JSONObject jsonData) {
		JSONObject jsonDatas;
		try {
			jsonDatas = jsonData.getJSONObject("data");
			String uid = jsonDatas.getString("uid"); // 用户ID
			String userName = jsonDatas.getString("userName"); // 登录名
			String nickName = jsonDatas.getString("nickName");// 呢称
			String imagePath = jsonDatas.getString("imagePath");// 头像
			String email = jsonDatas.getString("email"); // 邮箱
			String mobile = jsonDatas.getString("mobile"); // 手机

			// 保存到全局类CommonUtil
			CommonUtil.userId = uid;
			CommonUtil.username = userName;
			CommonUtil.nickname = nickName;
			CommonUtil.imagePath = imagePath;
			CommonUtil.userEmail = email;
			CommonUtil.userTel = mobile;

			

			// Intent
			Intent intent = new Intent(this, AccountActivity.class);
			// AccountActivity reads the email as "userEmail".
			intent.putExtra("uid", uid);
			intent.putExtra("userName", userName);
			intent.putExtra("nickName", nickName);
			intent.putExtra("imagePath", imagePath);
			intent.putExtra("userTel", CommonUtil.userTel);
			intent.putExtra("userEmail", CommonUtil.userEmail);
			startActivity(intent);
			// 保存到本地
			String strInfo = uid + "@@ " + userName + "@@ " + nickName + "@@ "
					+ imagePath + "@@ " + CommonUtil.cookies + "@@ "
					+ CommonUtil.userEmail + "@@ " + CommonUtil.userTel;
			// Seven fields joined by "@@ " in the order uid, userName, nickName, imagePath,
			// cookies, email, mobile; anything reading login.in depends on that separator and
			// order.
			this.writeFile("login.in", strInfo);

			this.finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order and the first failure shows its message and returns: empty account,
	 * account neither phone nor email, empty password, invalid password, no network. Both inputs
	 * are trimmed, so a password of only spaces counts as empty.
	 */
	private void login() {
		String account = et_username.getText().toString().trim();

		if (CommonUtil.isEmpty(account)) {
			CommonUtil.showMessage(LoginActivity.this,
					R.string.login_account_hint);
			return;
		}
		if (!CommonUtil.isPhoneNo(account) && !CommonUtil.isEmail(account)) {
			CommonUtil.showMessage(LoginActivity.this, R.string.account_error);
			return;
		}

		String password = et_pwd.getText().toString().trim();
		if (CommonUtil.isEmpty(password)) {
			CommonUtil.showMessage(LoginActivity.this,
					R.string.login_password_hint);
			return;
		}
		if (!CommonUtil.isPasswordValid(password)) {
			CommonUtil.showMessage(LoginActivity.this, R.string.password_error);
			return;
		}

		// 检查网络
		if (!CommonUtil.isNetworkConnected(this)) {
			CommonUtil.showMessage(this, R.string.error_network_not_found);
			return;
		}

		GetAccountThread thread = new GetAccountThread();
		thread.setParam_login(handler, account, password);
		thread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usename_return1:
		case R.id.usename_return:
			this.finish();
			break;
		case R.id.login_register_button: // 忘记密码
			// Finishing here removes the login screen from the back stack, so backing out of
			// recovery does not return to it.
			Intent intent = new Intent(this, LookupActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.login_login_button: // 登录
			this.login();
			break;
		default:
			break;
		}
	}

	/**
	 * MODE_PRIVATE replaces any earlier file of that name rather than appending; the bytes use the
	 * platform default charset, and a failure is only logged.
	 */
	public void writeFile(String fileName, String writestr) {
		try (FileOutputStream fout = openFileOutput(fileName, MODE_PRIVATE)) {
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
