/*
 * Password recovery screen: lookupPwd sends an email account through GetAccountThread's email
 * request and a phone number through its phone request, and replies return on the main-thread
 * handler as messages 6 and 7. For email, success shows a notice and closes the screen. For phone,
 * the input is locked while waiting, unlocked on any reply, and success opens RegisterActivity
 * with the number as the "Tel" extra.
 */
package dradano.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import dradano.app.R;
import dradano.app.util.CommonUtil;
import dradano.app.util.GetAccountThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 */


public class LookupActivity extends Activity implements View.OnClickListener{
	EditText et_username ;
	Handler handler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		et_username = (EditText) findViewById(R.id.login_lookupaccount_edit);
		
		
		handler =new Handler() {
			@Override
			public void handleMessage(Message msg) {			
				String JsonData=msg.getData().getString("data");
				if(msg.what == 6)
				{
					JSONObject jsonData;
					try {
						jsonData = new JSONObject(JsonData);
						String result = jsonData.getString("code");
						if (result.equals("-1")) {
							String strError = jsonData.getString("msg"); 
							Toast.makeText(LookupActivity.this, strError, Toast.LENGTH_SHORT).show();
							
						} else {
							Toast.makeText(LookupActivity.this, "邮件发送成功，请登录邮箱修改密码。", Toast.LENGTH_SHORT).show();
							LookupActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				else if (msg.what == 7)
				{
					// Unlocks the field disabled in lookupPwd before parsing, so a failed or
					// unparsable reply still leaves it editable.
					et_username.setEnabled(true);
					
					JSONObject jsonData;
					try {
						jsonData = new JSONObject(JsonData);
						String result = jsonData.getString("code");
						if (result.equals("-1")) {
							String strError = jsonData.getString("msg");
							Toast.makeText(LookupActivity.this, strError, Toast.LENGTH_SHORT).show();
							
						} else {
							Toast.makeText(LookupActivity.this, "邮件发送成功，请登录邮箱修改密码。", Toast.LENGTH_SHORT).show();
							
							Intent intent = new Intent(LookupActivity.this, RegisterActivity.class);
							// The field stayed locked during the request, so this is the number
							// that was sent.
							intent.putExtra("Tel",  et_username.getText().toString().trim() );
							startActivity(intent);
							LookupActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		};
	}
	
	
	/**
	 * Email is tested before phone number, so input matching both takes the email path; input
	 * matching neither shows account_error and starts nothing. Only the phone path locks the
	 * field.
	 */
	public void lookupPwd(){
		String account = et_username.getText().toString().trim();
		
		if (CommonUtil.isEmpty(account)) {
			CommonUtil.showMessage(LookupActivity.this,R.string.login_lookpwd_hint);
			return;
		} else if (CommonUtil.isEmail(account)) {
			GetAccountThread thread = new GetAccountThread();
			thread.setParam_LookupEmail(handler, account);
			thread.start();
		} else if (CommonUtil.isPhoneNo(account)) {
			
			GetAccountThread thread = new GetAccountThread();
			thread.setParam_LookupTel(handler, account);
			thread.start();
			et_username.setEnabled(false);
		} else {
			CommonUtil.showMessage(LookupActivity.this,R.string.account_error);	
			return;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Both return controls just close this screen.
		case R.id.usename_return1:
		case R.id.usename_return://返回
			this.finish();
			break;
			
		case R.id.login_lookuplogin_button:  //发送
			this.lookupPwd();
			break;
		default:
			break;
		}
		
	}

}
