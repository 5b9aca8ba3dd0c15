/*
 * Base for the request threads: a subclass setter calls setRequest or setUpload to fill the
 * fields, then start runs one POST and posts one message back whether or not it succeeded. The
 * session cookie lives in CommonUtil.cookies; it is read before each request and replaced from any
 * reply that sets one.
 */
package dradano.app.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络线程的公共部分：向服务器 POST 一个表单（或一个文件），带上登录得到的 cookie，
 * 把回复正文放在 Bundle 的 "data" 中发给 handler；请求失败时为 ""。
 */
class HttpThread extends Thread {
	private Handler mHandler;
	private int mWhat;
	private String mPath;
	private byte[] mBody;
	private File mFile;

	void setRequest(Handler handler, int what, String path, String... params) {
		mHandler = handler;
		mWhat = what;
		mPath = path;
		StringBuilder form = new StringBuilder();
		try {
			// Walks params as key/value pairs: a lone trailing key is dropped, a null value
			// becomes empty, and only values are URL-encoded. Example: ("newsID", null, "q", "a
			// b") gives "newsID=&q=a+b".
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (form.length() > 0)
					form.append('&');
				form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			mBody = form.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	void setUpload(Handler handler, int what, String path, File file) {
		// Leaves an empty form body, which run replaces with the file's bytes.
		setRequest(handler, what, path);
		mFile = file;
	}

	@Override
	public void run() {
		String reply = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Constants.s_ServerUrl + mPath).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			if (CommonUtil.cookies != null)
				conn.setRequestProperty("Cookie", CommonUtil.cookies);
			if (mFile != null) {
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				mBody = readAll(new FileInputStream(mFile));
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			}
			OutputStream out = conn.getOutputStream();
			out.write(mBody);
			out.close();
			// Any IOException, including an error status that makes getInputStream throw, leaves
			// reply as "".
			reply = new String(readAll(conn.getInputStream()), "UTF-8");
			// 登录时服务器下发会话 cookie，之后的每个请求都带上它
			String cookie = conn.getHeaderField("Set-Cookie");
			// Any reply carrying Set-Cookie replaces the stored cookie, and only the name=value
			// part is kept, so "sid=abc; Path=/" stores "sid=abc".
			if (cookie != null)
				CommonUtil.cookies = cookie.split(";")[0];
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sent after failures too, so callers must treat "" as a failed reply.
		Message msg = mHandler.obtainMessage(mWhat);
		Bundle data = new Bundle();
		data.putString("data", reply);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads until read returns -1, then closes the stream itself.
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
