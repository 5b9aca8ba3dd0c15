/*
 * Checks that the session saved at login comes back on a later start. Once the globals are
 * cleared, starting the main screen reads login.in back into CommonUtil, and the account button
 * opens the account screen with the saved fields. An empty login.in leaves no session, so the same
 * button opens the login screen instead.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import dradano.app.activity.AccountActivity;
import dradano.app.activity.LoginActivity;
import dradano.app.activity.MainActivity;
import dradano.app.util.CommonUtil;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SessionTest extends ServerCase {
	@Test
	public void laterStartRestoresSavedSession() throws Exception {
		logIn();
		String cookie = CommonUtil.cookies;
		// Clearing the globals makes the next start look like a new launch; the cookie is kept
		// only to compare with what is read back.
		CommonUtil.userId = CommonUtil.username = CommonUtil.userEmail = CommonUtil.cookies = null;
		MainActivity main = start(MainActivity.class);
		assertEquals("1", CommonUtil.userId);
		assertEquals(cookie, CommonUtil.cookies);
		main.findViewById(R.id.main_account).performClick();
		Intent account = nextStarted(main);
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
		assertEquals("13800000000", account.getStringExtra("userName"));
		assertEquals("reader@example.com", account.getStringExtra("userEmail"));

		CommonUtil.userId = null;
		// Writing login.in with no content stands for a logged-out state.
		FileOutputStream loggedOut = RuntimeEnvironment.getApplication().openFileOutput("login.in", Context.MODE_PRIVATE);
		loggedOut.close();
		main = start(MainActivity.class);
		main.findViewById(R.id.main_account).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}
}
