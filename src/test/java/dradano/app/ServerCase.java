package dradano.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dradano.app.activity.LoginActivity;
import dradano.app.activity.NewsContentActivity;
import dradano.app.util.CommonUtil;
import dradano.app.util.Constants;
import dradano.stub.NewsServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the news server stand-in for each test and points the app at it; the app's globals start
 * empty, and the image loader is set up as the start screen does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
	protected NewsServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and url() reports the one chosen.
		server = NewsServer.start(0);
		Constants.s_ServerUrl = server.url();
		// These globals are static and outlive a test, so each one is reset to stop a session or
		// setting leaking into the next test.
		Constants.s_LanguageVersion = 1;
		CommonUtil.userId = CommonUtil.username = CommonUtil.nickname = CommonUtil.imagePath = null;
		CommonUtil.userEmail = CommonUtil.userTel = CommonUtil.cookies = CommonUtil.mActivityInfo = null;
		CommonUtil.mFontSzie = 2;
		CommonUtil.mController = null;
		// sLocation is private, so it can only be cleared through reflection.
		Field place = CommonUtil.class.getDeclaredField("sLocation");
		place.setAccessible(true);
		place.set(null, null);
		CommonUtil.initImageLoader(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
		// Destroyed so that the next test's initImageLoader sets up a fresh instance.
		ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper until the replies of the app's network threads have made the condition true. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Replies from network threads are posted to the main looper and run only when it is
		// idled, so each pass idles it before checking. The wait gives up after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives the network threads time to finish between checks.
			Thread.sleep(10);
		}
	}

	protected static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Extras are read as key/value pairs; a trailing key without a value is ignored.
		for (int i = 0; i + 1 < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the article screen's loading view shows the not-found page. */
	protected static void waitForNotFoundPage(NewsContentActivity article) throws InterruptedException {
		WebView loading = (WebView) ((ViewSwitcher) article.findViewById(R.id.viewSwitcher)).getChildAt(0);
		waitFor(() -> "file:///android_asset/url404.html".equals(shadowOf(loading).getLastLoadedUrl()));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(toast()));
	}

	/** Logs in the seeded reader through the login screen, as a person would. */
	protected static void logIn() throws InterruptedException {
		logIn("13800000000", "abc123");
	}

	protected static LoginActivity logIn(String account, String password) throws InterruptedException {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_account_edit, account);
		type(login, R.id.login_password_edit, password);
		login.findViewById(R.id.login_login_button).performClick();
		// The login screen closes only after a successful reply, so both conditions together mark
		// a finished login.
		waitFor(() -> CommonUtil.cookies != null && login.isFinishing());
		return login;
	}

	protected static void type(Activity screen, int id, String text) {
		((android.widget.EditText) screen.findViewById(id)).setText(text);
	}

	/** Drags the list up from its end, as a finger does to load more. */
	protected static void pullUp(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		// Scrolls a full height once per row, so the end of the list is showing whatever the row
		// heights are.
		for (int i = 0; i < list.getCount(); i++)
			list.scrollListBy(list.getHeight());
		long t = SystemClock.uptimeMillis();
		// One press dragged from y = 400 up to 0 in 10-pixel steps. All events share one
		// timestamp.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 390; y >= 0; y -= 10)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	protected static Intent nextStarted(Activity screen) {
		// Each call removes the intent it returns, so repeated calls walk through the started
		// screens in order, and give null when none are left.
		return shadowOf(screen).getNextStartedActivity();
	}
}
