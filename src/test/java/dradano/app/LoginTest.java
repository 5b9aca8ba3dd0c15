package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import dradano.app.activity.AccountActivity;
import dradano.app.activity.LoginActivity;
import dradano.app.activity.LookupActivity;
import dradano.app.util.CommonUtil;

import java.io.InputStream;

import org.junit.Test;

public class LoginTest extends ServerCase {
	@Test
	public void logsInOpensAccountAndSavesSession() throws Exception {
		LoginActivity login = logIn("13800000000", "abc123");
		assertEquals("1", CommonUtil.userId);
		assertNotNull(CommonUtil.cookies);
		Intent account = nextStarted(login);
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
		assertEquals("1", account.getStringExtra("uid"));
		assertEquals("13800000000", account.getStringExtra("userName"));
		assertEquals("读者", account.getStringExtra("nickName"));
		assertEquals("", account.getStringExtra("imagePath"));
		assertEquals("reader@example.com", account.getStringExtra("userEmail"));
		assertEquals("13800000000", account.getStringExtra("userTel"));
		// The saved session is one line of the seven account fields, each joined by "@@ ". The
		// empty image path still takes its place as an empty field between two separators.
		try (InputStream in = login.openFileInput("login.in")) {
			assertEquals("1@@ 13800000000@@ 读者@@ @@ " + CommonUtil.cookies + "@@ reader@example.com@@ 13800000000",
					new String(in.readAllBytes()));
		}

		LoginActivity again = start(LoginActivity.class);
		// The register button on a fresh login screen leads to the lookup screen and closes the
		// login screen.
		again.findViewById(R.id.login_register_button).performClick();
		assertEquals(LookupActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void checksFieldsAndShowsServerRefusal() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// Each row holds an account, a password and the toast expected for them. The cases are an
		// empty account, an account that is not well formed, an empty password and a password that
		// is too short.
		String[][] cases = { { "", "abc123", login.getString(R.string.login_account_hint) },
				{ "12345", "abc123", login.getString(R.string.account_error) },
				{ "reader@example.com", "", login.getString(R.string.login_password_hint) },
				{ "13800000000", "12", login.getString(R.string.password_error) } };
		for (String[] c : cases) {
			// Both fields are typed again for each case, so no case depends on the text left by
			// the one before.
			type(login, R.id.login_account_edit, c[0]);
			type(login, R.id.login_password_edit, c[1]);
			login.findViewById(R.id.login_login_button).performClick();
			assertEquals(c[2], toast());
		}

		// The account field still holds 13800000000 from the last case, so this case changes only
		// the password. That is what makes the server, not the field check, refuse the login.
		type(login, R.id.login_password_edit, "wrong1");
		login.findViewById(R.id.login_login_button).performClick();
		waitForToast("密码错误");
		assertTrue(!login.isFinishing() && CommonUtil.userId == null);
	}
}
