/*
 * Registration screen that collects a phone number, a verification code and a password entered
 * twice, checks them locally, then hands each request to a background GetRegisterThread. The
 * thread is given the shared handler, whose handleMessage receives the JSON reply on the UI
 * thread. Each request disables its own button before the thread starts, and the matching reply
 * branch enables it again, so one request per button is in flight at a time. The phone field can
 * be prefilled from the "Tel" intent extra.
 */
package dradano.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import dradano.app.R;
import dradano.app.util.CommonUtil;
import dradano.app.util.GetRegisterThread;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Created when the activity is constructed on the UI thread, so messages sent to it from
	 * GetRegisterThread run where the views may be changed.
	 */
	Handler handler = new MyHandler();
	EditText phoneEdit;
	EditText verifyCodeEdit;
	EditText pwdEdit;
	EditText pwdEdit2;

	Button getVerifyCodeBtn;
	Button registerSubmitBtn;
	
	CheckBox agreePrivacyCheck;
	
	class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	// The reply arrives as a JSON string under the bundle key "data", and msg.what tells
        	// which request it answers: 0 for the verification code, 1 for registration.
        	String JsonData = msg.getData().getString("data");
        	if (msg.what == 0) {  //获取验证码
        		// The button was disabled when the request started; any reply re-enables it.
        		getVerifyCodeBtn.setEnabled(true);
        		// If the JSON cannot be parsed or has no "msg", the stack trace is printed and the
        		// user sees nothing, though the button is already enabled again.
        		try {
        			JSONObject jsonData = new JSONObject(JsonData);
        			String strMsg = jsonData.getString("msg");
        			CommonUtil.showMessage(getApplicationContext(), strMsg);
        		} catch (JSONException e) {
        			e.printStackTrace();
        		};
        	} else if (msg.what == 1) {  //注册提交
        		// Re-enabled before parsing, so a malformed reply still lets the user submit
        		// again.
        		registerSubmitBtn.setEnabled(true);
        		try {
        			JSONObject jsonData = new JSONObject(JsonData);
        			String result = jsonData.getString("code");
        			// getString throws when "msg" is absent, which skips the success path below
        			// even for a non-failure code.
        			String resultMsg = jsonData.getString("msg");
        			if(resultMsg.length()>0) {
        				CommonUtil.showMessage(getApplicationContext(), resultMsg);
        			}
        			// Only "-1" counts as failure, which keeps the user on the form. Any other
        			// code, for example "0", shows the server text, then the success toast, and
        			// closes the screen.
        			if (!result.equals("-1")) {
        				CommonUtil.showMessage(getApplicationContext(), "注册成功");
        				finish();
        			}
        		} catch (JSONException e) {
        			e.printStackTrace();
        		};
        	}
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		Intent intent = getIntent();
		// When the extra is absent this is null, and the phone field starts empty.
		String tel = intent.getStringExtra("Tel");
		
		phoneEdit = (EditText) findViewById(R.id.register_input_phone_edit);
		phoneEdit.setText(tel);
		
		verifyCodeEdit = (EditText) findViewById(R.id.register_input_verify_code_edit);
		pwdEdit = (EditText) findViewById(R.id.register_input_pwd_edit);
		pwdEdit2 = (EditText) findViewById(R.id.register_reinput_pwd_edit);
		
		getVerifyCodeBtn = (Button) findViewById(R.id.register_get_verify_code_button);
		getVerifyCodeBtn.setOnClickListener(this);
		registerSubmitBtn = (Button) findViewById(R.id.register_submit_button);
		registerSubmitBtn.setOnClickListener(this);
	}

	/**
	 * Checks run in order: empty phone, phone format, network. The first failure shows its message
	 * and no request is sent.
	 */
	private void getVerifyCode() {
		String phoneNo = phoneEdit.getText().toString().trim();
		
		if (CommonUtil.isEmpty(phoneNo)) {
			CommonUtil.showMessage(this, R.string.input_phone_no_hint);
		} else if (!CommonUtil.isPhoneNo(phoneNo)) {
			CommonUtil.showMessage(this, R.string.phone_no_error);
		} else if (!CommonUtil.isNetworkConnected(this)) {
			CommonUtil.showMessage(this, R.string.error_network_not_found);
		} else {
			getVerifyCodeBtn.setEnabled(false);
			GetRegisterThread thread = new GetRegisterThread();
			thread.setParam_GetVerify(handler, phoneNo);
			thread.start();
		}
	}

	/**
	 * Each check returns at its first failure, so only one message is shown: phone empty, phone
	 * format, code empty, password empty, password validity, password match, then network.
	 */
	private void registerSubmit() {
		String phoneNo = phoneEdit.getText().toString().trim();
		
		if (CommonUtil.isEmpty(phoneNo)) {
			CommonUtil.showMessage(this, R.string.input_phone_no_hint);
			return;
		} else if (!CommonUtil.isPhoneNo(phoneNo)) {
			CommonUtil.showMessage(this, R.string.phone_no_error);
			return;
		}
		
		String verifyCode = verifyCodeEdit.getText().toString().trim();
		if (CommonUtil.isEmpty(verifyCode)) {
			CommonUtil.showMessage(this, R.string.input_verify_code_hint);
			return;
		}
		
		String password = pwdEdit.getText().toString().trim();
		if (CommonUtil.isEmpty(password)) {
			CommonUtil.showMessage(this, R.string.login_password_hint);
			return;
		} else if (!CommonUtil.isPasswordValid(password)) {
			CommonUtil.showMessage(this, R.string.password_error);
			return;
		}
		
		String password2 = pwdEdit2.getText().toString().trim();
		// Both entries are trimmed first, so "abc123 " and "abc123" count as equal.
		if (!password.equals(password2)) {
			CommonUtil.showMessage(this, R.string.password_not_equals);
			return;
		}
		
		if (!CommonUtil.isNetworkConnected(this)) {
			CommonUtil.showMessage(this, R.string.error_network_not_found);
		} else {		
			registerSubmitBtn.setEnabled(false);
			GetRegisterThread thread = new GetRegisterThread();
			thread.setParam_Register(handler, phoneNo, password, verifyCode);
			thread.start();
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id; both return ids just close the screen, and unknown
		// ids are ignored.
		switch (view.getId()) {
		case R.id.register_get_verify_code_button:
			getVerifyCode();
			break;
		case R.id.register_submit_button:
			registerSubmit();
			break;
		case R.id.register_return:
		case R.id.register_return1:
			this.finish();
			break;
		default:
			break;
		}
	}
}
