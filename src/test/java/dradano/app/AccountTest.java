/*
 * Robolectric tests for the account screen against the test server: editing profile fields,
 * uploading a head photo from the camera or the album, logging out, and the server refusing
 * requests without a session. Each test starts MainActivity first and registers a media store
 * provider, then checks toasts, CommonUtil's static session fields and the raw contents of
 * login.in.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import dradano.app.activity.AccountActivity;
import dradano.app.activity.MainActivity;
import dradano.app.util.CommonUtil;
import dradano.app.util.PhotoUploadUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes photos as a device does
public class AccountTest extends ServerCase {
	/** The device's media store, which turns the camera's file into a content URI for this older-target app. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Answers every call, whatever the method, with a bundle holding one fixed image content
		 * URI under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return scanned;
		}

		/**
		 * The remaining operations return null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Before
	public void setUpAsLauncher() {
		start(MainActivity.class); // the start hands the upload code its context
		// Registered before each test under the media store authority, so calls to that authority
		// reach MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	private static AccountActivity openAccount() {
		// Passes the same extras, under the same keys, that MainActivity.onClick sends for a
		// logged-in user.
		return start(AccountActivity.class, "uid", CommonUtil.userId, "userName", CommonUtil.username,
				"nickName", CommonUtil.nickname, "imagePath", CommonUtil.imagePath,
				"userEmail", CommonUtil.userEmail, "userTel", CommonUtil.userTel);
	}

	private static String loginFile(Activity screen) throws Exception {
		try (InputStream in = screen.openFileInput("login.in")) {
			return new String(in.readAllBytes());
		}
	}

	@Test
	public void editsNicknameAndEmail() throws Exception {
		logIn();
		AccountActivity account = openAccount();
		type(account, R.id.logout_user_nickname, "新读者");
		type(account, R.id.logout_user_email, "new@example.com");
		account.findViewById(R.id.logout_ok_button).performClick();
		waitForToast("操作成功");
		assertEquals("新读者", CommonUtil.nickname);
		assertEquals("new@example.com", CommonUtil.userEmail);
		// The field order is user id, user name, nickname, head image path (empty here), cookie,
		// email and phone, which is the order restoreLogin reads back.
		assertEquals("1@@ 13800000000@@ 新读者@@ @@ " + CommonUtil.cookies + "@@ new@example.com@@ 13800000000",
				loginFile(account));

		// Logging in again still gives the new nickname, so the edit was kept by the server and
		// not only in the app.
		logIn();
		assertEquals("新读者", CommonUtil.nickname);
	}

	@Test
	public void uploadsHeadPhotoFromCamera() throws Exception {
		logIn();
		AccountActivity account = openAccount();
		account.findViewById(R.id.account_camera).performClick();
		IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1005, camera.requestCode);
		// First the upload file holds bytes that are not an image, which must be refused with the
		// not-exists message.
		try (FileOutputStream out = new FileOutputStream(PhotoUploadUtils.getUploadFile())) {
			out.write("not a picture".getBytes());
		}
		shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(account.getString(R.string.upload_photo_not_exists), toast());
		// Then a 1200x1200 PNG is written to the same file and the same result is delivered again,
		// which must upload.
		try (FileOutputStream out = new FileOutputStream(PhotoUploadUtils.getUploadFile())) {
			Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitForToast("上传成功");
		assertTrue(CommonUtil.imagePath.startsWith(server.url() + "/photos/"));
		// The new path is also stored between separators in login.in, not just in memory.
		assertTrue(loginFile(account).contains("@@ " + CommonUtil.imagePath + "@@ "));
	}

	@Test
	public void uploadsHeadPhotoFromAlbum() throws Exception {
		logIn();
		AccountActivity account = openAccount();
		account.findViewById(R.id.account_photo).performClick();
		IntentForResult album = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(1004, album.requestCode);
		// The album returns its picture as a Bitmap in the "data" extra rather than as a file.
		Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		shadowOf(account).receiveResult(album.intent, Activity.RESULT_OK, picked);
		waitForToast("上传成功");
		assertTrue(CommonUtil.imagePath.startsWith(server.url() + "/photos/"));
	}

	@Test
	public void logsOut() throws Exception {
		logIn();
		AccountActivity account = openAccount();
		account.findViewById(R.id.logout_exit_button).performClick();
		waitFor(account::isFinishing);
		assertNull(CommonUtil.userId);
		// Logging out leaves login.in empty, which restoreLogin treats as no session.
		assertEquals("", loginFile(account));
	}

	@Test
	public void serverRefusesWithoutSession() throws Exception {
		// There is no logIn here, so the server answers "请先登录" to both saving and logging out.
		AccountActivity account = openAccount();
		account.findViewById(R.id.logout_ok_button).performClick();
		waitForToast("请先登录");
		assertTrue(account.findViewById(R.id.logout_ok_button).isEnabled());
		// Clears the recorded toasts so the second wait needs a new toast rather than matching the
		// first.
		ShadowToast.reset();
		account.findViewById(R.id.logout_exit_button).performClick();
		waitForToast("请先登录");
		// A refused logout keeps the screen open and the button usable.
		assertTrue(!account.isFinishing() && account.findViewById(R.id.logout_exit_button).isEnabled());
	}
}
