/*
 * Prepares one registration request per thread; each setter only fills in the HttpThread request
 * before the caller starts it.
 */
package dradano.app.util;

import android.os.Handler;

/**
 * 注册相关请求：验证码 0，注册 1，活动信息 4
 */
public class GetRegisterThread extends HttpThread {
	public void setParam_GetVerify(Handler handler, String phone) {
		setRequest(handler, 0, "/register/verify", "phone", phone);
	}

	public void setParam_Register(Handler handler, String phone, String password, String verifyCode) {
		setRequest(handler, 1, "/register/submit", "phone", phone, "password", password, "verifyCode", verifyCode);
	}

	public void setParam_ActivityInfo(Handler handler) {
		// Has no fields, so the posted body is empty.
		setRequest(handler, 4, "/activity/info");
	}
}
