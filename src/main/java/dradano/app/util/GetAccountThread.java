/*
 * Wraps each account request as a one-shot HttpThread: a setter records the path, form fields and
 * what code, and the caller then starts the thread to receive the reply as a Handler message.
 */
package dradano.app.util;

import android.os.Handler;

import java.io.File;

/**
 * 账号相关请求：登录 0，上传头像 2，退出登录 3，修改资料 5，邮箱找回 6，手机找回 7
 */
public class GetAccountThread extends HttpThread {
	public void setParam_login(Handler handler, String account, String password) {
		setRequest(handler, 0, "/account/login", "account", account, "password", password);
	}

	public void setParam_UpLoadPhoto(Handler handler, File photo) {
		// Sends the file's raw bytes instead of a form; the file is read only when the thread
		// runs, not here.
		setUpload(handler, 2, "/account/photo", photo);
	}

	public void setParam_ExitLogin(Handler handler) {
		setRequest(handler, 3, "/account/logout");
	}

	public void setParam_UpdateAccount(Handler handler, String userName, String nickName, String password,
			String email, String tel) {
		setRequest(handler, 5, "/account/update", "userName", userName, "nickName", nickName, "password", password,
				"email", email, "tel", tel);
	}

	public void setParam_LookupEmail(Handler handler, String email) {
		setRequest(handler, 6, "/account/lookupEmail", "email", email);
	}

	public void setParam_LookupTel(Handler handler, String tel) {
		setRequest(handler, 7, "/account/lookupTel", "tel", tel);
	}
}
