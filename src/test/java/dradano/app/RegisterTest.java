/*
 * Checks registration. A new phone number goes through the lookup screen, which passes it to the
 * register screen. There the number asks for a code, the texted code from the outbox is entered,
 * and the register screen submits and closes. The new account can then log in. A second case walks
 * the field checks in order and ends on a code the server refuses.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import dradano.app.activity.LookupActivity;
import dradano.app.activity.RegisterActivity;
import dradano.app.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends ServerCase {
	/** A new number reaches the register screen the only way the app offers: the lookup by phone. */
	@Test
	public void registersWithTextedCodeThenLogsIn() throws Exception {
		LookupActivity lookup = start(LookupActivity.class);
		type(lookup, R.id.login_lookupaccount_edit, "13700000002");
		lookup.findViewById(R.id.login_lookuplogin_button).performClick();
		waitFor(lookup::isFinishing);
		// The register screen is built from the intent the lookup screen started, so the phone
		// number extra fills its phone field.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, nextStarted(lookup)).setup().get();
		assertEquals("13700000002", ((EditText) reg.findViewById(R.id.register_input_phone_edit)).getText().toString());
		reg.findViewById(R.id.register_get_verify_code_button).performClick();
		waitForToast("验证码已发送");
		// Entry 0 is the text sent by the phone lookup, so the code asked for on the register
		// screen is entry 1.
		String sms = server.outbox.get(1);
		assertTrue(sms.startsWith("[短信] 13700000002 验证码 "));
		// The code is the last six characters of the message.
		type(reg, R.id.register_input_verify_code_edit, sms.substring(sms.length() - 6));
		type(reg, R.id.register_input_pwd_edit, "new_pw1");
		type(reg, R.id.register_reinput_pwd_edit, "new_pw1");
		reg.findViewById(R.id.register_submit_button).performClick();
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());

		// Logging in with the new number and password shows the account now exists on the server.
		logIn("13700000002", "new_pw1");
		assertEquals("13700000002", CommonUtil.username);
	}

	@Test
	public void checksFieldsAndShowsWrongCode() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class);
		View submit = reg.findViewById(R.id.register_submit_button);
		submit.performClick();
		assertEquals(reg.getString(R.string.input_phone_no_hint), toast());
		type(reg, R.id.register_input_phone_edit, "1234567890");
		submit.performClick();
		assertEquals(reg.getString(R.string.phone_no_error), toast());
		// The toasts are cleared so the next assertion cannot pass on the earlier toast with the
		// same text.
		ShadowToast.reset();
		// The code button checks the phone number as well, and a bad number sends nothing to the
		// outbox.
		reg.findViewById(R.id.register_get_verify_code_button).performClick();
		assertEquals(reg.getString(R.string.phone_no_error), toast());
		assertTrue(server.outbox.isEmpty());

		type(reg, R.id.register_input_phone_edit, "13700000002");
		submit.performClick();
		assertEquals(reg.getString(R.string.input_verify_code_hint), toast());
		type(reg, R.id.register_input_verify_code_edit, "123456");
		type(reg, R.id.register_input_pwd_edit, "abc123");
		type(reg, R.id.register_reinput_pwd_edit, "abc124");
		submit.performClick();
		assertEquals(reg.getString(R.string.password_not_equals), toast());

		type(reg, R.id.register_reinput_pwd_edit, "abc123");
		submit.performClick();
		// The submit button is disabled while the request is pending and enabled again after the
		// server refuses the code.
		assertFalse(submit.isEnabled());
		waitForToast("验证码错误");
		assertTrue(submit.isEnabled() && !reg.isFinishing());
	}
}
