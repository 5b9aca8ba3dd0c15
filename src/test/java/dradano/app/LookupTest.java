/*
 * Checks the lookup screen, which treats what is typed as either an email address or a phone
 * number. An email address gets a mail from the server, a toast and a closed screen. A phone
 * number gets a texted code and moves on to the register screen with the number passed along.
 * Input that fails the field checks sends nothing and keeps the screen open.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import dradano.app.activity.LookupActivity;
import dradano.app.activity.RegisterActivity;

import org.junit.Test;

public class LookupTest extends ServerCase {
	@Test
	public void mailsResetLinkOrTextsCode() throws Exception {
		LookupActivity byMail = start(LookupActivity.class);
		type(byMail, R.id.login_lookupaccount_edit, "reader@example.com");
		byMail.findViewById(R.id.login_lookuplogin_button).performClick();
		waitForToast("邮件发送成功，请登录邮箱修改密码。");
		assertTrue(byMail.isFinishing());
		// The server records each message it sends in outbox, so the mail is entry 0.
		assertTrue(server.outbox.get(0).startsWith("[邮件] reader@example.com "));

		LookupActivity byPhone = start(LookupActivity.class);
		type(byPhone, R.id.login_lookupaccount_edit, "13800000000");
		byPhone.findViewById(R.id.login_lookuplogin_button).performClick();
		// The phone path shows no toast that is checked here, so the test waits until the screen
		// finishes.
		waitFor(byPhone::isFinishing);
		Intent register = nextStarted(byPhone);
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("13800000000", register.getStringExtra("Tel"));
		// The outbox has kept the mail from the first lookup, so the text message is entry 1 and
		// ends in a six-digit code.
		assertTrue(server.outbox.get(1).matches("\\[短信] 13800000000 验证码 \\d{6}"));
	}

	@Test
	public void checksAccountField() {
		LookupActivity lookup = start(LookupActivity.class);
		lookup.findViewById(R.id.login_lookuplogin_button).performClick();
		assertEquals(lookup.getString(R.string.login_lookpwd_hint), toast());
		type(lookup, R.id.login_lookupaccount_edit, "abc");
		lookup.findViewById(R.id.login_lookuplogin_button).performClick();
		assertEquals(lookup.getString(R.string.account_error), toast());
		assertTrue(server.outbox.isEmpty() && !lookup.isFinishing());
	}
}
