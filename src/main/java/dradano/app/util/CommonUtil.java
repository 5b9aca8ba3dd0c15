/*
 * Holds process-wide state shared between screens (the login session, the article font size, the
 * share service and a geocoded place name), plus stateless helpers for input checks, toasts,
 * network and storage checks, date comparison and saving bitmaps. Location works in two steps:
 * requestLocation starts a lookup, and getLocation later reads whatever place it found.
 */
package dradano.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 全局数据和工具方法
 */
public class CommonUtil {
	// 登录会话，登录时写入，退出登录时清空，并存于 login.in
	public static String userId;
	public static String username;
	public static String nickname;
	public static String imagePath;
	public static String userEmail;
	public static String userTel;
	public static String cookies;

	// 服务器下发的活动信息
	public static String mActivityInfo;
	// 文章字体：0 超大号 .. 3 小号，默认 2
	public static int mFontSzie = 2;
	// 分享服务
	public static UMSocialService mController;

	// 定位得到的地名
	private static String sLocation;

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 大陆手机号：1 开头的 11 位数字 */
	public static boolean isPhoneNo(String str) {
		// matches() must cover the whole string and the second digit must be 3 to 9, so an
		// 11-digit number starting with 12 fails.
		return str.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String str) {
		// At least one dot-separated label is required after the @, so an address on a bare host
		// with no dot fails; callers must pass a non-null string.
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 密码为 6 到 16 位字母、数字或下划线 */
	public static boolean isPasswordValid(String str) {
		// \w is ASCII-only in Java by default, so Chinese characters make a password invalid.
		return str.matches("\\w{6,16}");
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 图片加载器，带内存和磁盘缓存 */
	public static void initImageLoader(Context context) {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	/** createTime 晚于 than 时为 true，两者格式为 yyyy-MM-dd HH:mm:ss */
	public static boolean IsCompareNews(String createTime, String than) throws ParseException {
		// A new formatter per call, because SimpleDateFormat is not thread-safe; equal times
		// return false, and text in another format throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.parse(createTime).after(sdf.parse(than));
	}

	/** 开始定位，得到位置后由 Geocoder 查出地名，之后 getLocation 返回它 */
	public static void requestLocation(Activity activity) {
		final Context context = activity.getApplicationContext();
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// removeUpdates drops this listener from every provider, so only the first
				// position to arrive is geocoded.
				lm.removeUpdates(this);
				findPlace(context, location);
			}
		};
		try {
			// Only enabled providers are tried; the first with a last known position is used at
			// once and ends the method, otherwise each provider gets a single-update request on
			// the calling thread's looper.
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null) {
					findPlace(context, last);
					return;
				}
				lm.requestSingleUpdate(provider, listener, null);
			}
		} catch (SecurityException e) {
			// Without location permission no lookup happens, and getLocation keeps returning "".
			e.printStackTrace();
		}
	}

	private static void findPlace(final Context context, final Location location) {
		// Geocoder does network I/O, so it runs on its own thread and writes sLocation from there;
		// getLocation returns "" until it finishes, or if no locality is found.
		new Thread() {
			@Override
			public void run() {
				try {
					List<Address> places = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (places != null && places.size() > 0)
						sLocation = places.get(0).getLocality();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 地名，未知时为 "" */
	public static String getLocation() {
		return sLocation == null ? "" : sLocation;
	}

	public static File getDiskCacheDir(Context context) {
		File dir = null;
		// Falls back to the internal cache when external storage is not mounted or
		// getExternalCacheDir returns null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}

	/** 保存图片的目录，外部存储不可用时为 null */
	public static File getUserPicStoreDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return dir;
	}

	public static boolean saveBitmapToFile(Bitmap bmp, File file, Bitmap.CompressFormat format, int quality) {
		// Returns false for a null bitmap, a failed compress or an I/O error.
		if (bmp == null)
			return false;
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean saved = bmp.compress(format, quality, out);
			out.close();
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
