// A stand-in for the news server the app talks to (that server can't be had). It speaks the
// app's protocol over HTTP on 127.0.0.1, working on in-memory state seeded from
// stubs/server/news-seed.json, and serves the images in stubs/server/images/. Text messages and
// mails are not sent: they are printed to System.out and kept in outbox.
package dradano.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsServer {
	static final String SEED = "stubs/server/news-seed.json", IMAGES = "stubs/server/images/";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** Every text message and mail "sent", as printed, e.g. "[短信] 13800000000 验证码 483920". */
	public final List<String> outbox = new CopyOnWriteArrayList<>();

	static class User {
		String uid, phone, email, password, nickName, photo; // photo: "", "images/x.png" or "photos/x.jpg"
	}

	record Comment(String cid, String nid, String uid, String nickName, String photo, String content,
			String time, String location, String praise) {
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final SecureRandom random = new SecureRandom();
	// The state below is guarded by this; photos is read without the lock.
	private final JSONObject seed;
	private final Map<String, JSONObject> news = new HashMap<>(); // nid -> article, hits counted up
	private final Map<String, User> users = new LinkedHashMap<>(); // uid -> user
	private final Map<String, String> sessions = new HashMap<>(); // sid -> uid
	private final Map<String, String> codes = new HashMap<>(); // phone -> last code sent
	private final Map<String, String> resetTokens = new HashMap<>(); // mailed token -> uid
	private final Map<String, String[]> praises = new LinkedHashMap<>(); // praise id -> {nid, uid}
	private final List<Comment> comments = new ArrayList<>();
	private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
	private int lastUid, lastPraise, lastComment, lastPhoto;

	private NewsServer(int port) throws IOException {
		try {
			seed = new JSONObject(Files.readString(Path.of(SEED)));
			JSONArray list = seed.getJSONArray("news");
			for (int i = 0; i < list.length(); i++)
				news.put(list.getJSONObject(i).getString("nid"), list.getJSONObject(i));
			list = seed.getJSONArray("users");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				User u = new User();
				u.uid = o.getString("uid");
				u.phone = o.getString("phone");
				u.email = o.optString("email");
				u.password = o.getString("password");
				u.nickName = o.optString("nickName");
				u.photo = o.optString("photo").isEmpty() ? "" : "images/" + o.getString("photo");
				users.put(u.uid, u);
				lastUid = Math.max(lastUid, Integer.parseInt(u.uid));
			}
			list = seed.getJSONArray("comments");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				User u = users.get(o.getString("uid"));
				comments.add(new Comment(String.valueOf(++lastComment), o.getString("nid"), u == null ? "0" : u.uid,
						u == null ? "" : u.nickName, u == null ? "" : u.photo, o.getString("content"),
						o.getString("time"), o.optString("loc"), o.optString("praise", "0")));
			}
		} catch (JSONException e) {
			throw new IOException("bad " + SEED, e);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static NewsServer start(int port) throws IOException {
		return new NewsServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Runs the server on the port given (8080 by default) until the process ends. */
	public static void main(String[] args) throws IOException {
		NewsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("News server stand-in at " + server.url());
	}

	// ---- HTTP plumbing ----

	/** One request: its form parameters, the session's user (or null), and the Host for URLs. */
	class Req {
		final HttpExchange ex;
		final Map<String, String> p = new HashMap<>();
		final byte[] body;
		final String host;
		final String sid;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			body = ex.getRequestBody().readAllBytes();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? url().substring(7) : h;
			parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, StandardCharsets.UTF_8));
			String s = null;
			for (String line : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
				for (String c : line.split(";"))
					if (c.trim().startsWith("sid="))
						s = c.trim().substring(4);
			sid = s;
		}

		private void parse(String form) {
			if (form != null && !form.isEmpty())
				for (String pair : form.split("&")) {
					int eq = pair.indexOf('=');
					String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
					try {
						p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
					} catch (IllegalArgumentException e) { // a malformed %-escape: the pair is dropped
					}
				}
		}

		String get(String key) {
			return p.getOrDefault(key, "");
		}

		User user() {
			return sid == null || !sessions.containsKey(sid) ? null : users.get(sessions.get(sid));
		}

		String image(String file) {
			return file.isEmpty() ? "" : "http://" + host + "/images/" + file;
		}

		String photo(String path) {
			return path.isEmpty() ? "" : "http://" + host + "/" + path;
		}
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Req q = new Req(ex);
			if (path.startsWith("/images/") || path.startsWith("/photos/")) {
				String name = path.substring(8);
				byte[] bytes = !name.matches("[\\w.-]+") ? null
						: path.startsWith("/photos/") ? photos.get(name)
						: Files.isRegularFile(Path.of(IMAGES + name)) ? Files.readAllBytes(Path.of(IMAGES + name)) : null;
				if (bytes == null)
					send(ex, 404, "text/plain", "not found");
				else
					send(ex, 200, bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? "image/png" : "image/jpeg", bytes);
				return;
			}
			JSONObject reply;
			synchronized (this) {
				reply = dispatch(path, q);
			}
			if (reply == null)
				send(ex, 404, "text/plain", "not found");
			else
				send(ex, 200, "application/json; charset=utf-8", reply.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] b ? b : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	/** A JSON object from key/value pairs, in order. */
	static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject ok(String msg, JSONObject data) throws JSONException {
		return msg == null ? obj("code", "1", "data", data) : data == null ? obj("code", "1", "msg", msg)
				: obj("code", "1", "msg", msg, "data", data);
	}

	static JSONObject err(String msg) throws JSONException {
		return obj("code", "-1", "msg", msg);
	}

	private void print(String line) {
		System.out.println(line);
		outbox.add(line);
	}

	private String token() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 16; i++)
			s.append(String.format("%02x", random.nextInt(256)));
		return s.toString();
	}

	/** Texts a code to any well-formed mobile number, for registering it or resetting its password. */
	private JSONObject sendCode(String phone) throws JSONException {
		if (!phone.matches("1\\d{10}"))
			return err("手机号格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		print("[短信] " + phone + " 验证码 " + code);
		return ok("验证码已发送", null);
	}

	private User find(String account) {
		for (User u : users.values())
			if (!account.isEmpty() && (account.equals(u.phone) || account.equalsIgnoreCase(u.email)))
				return u;
		return null;
	}

	// ---- the protocol ----

	private JSONObject dispatch(String path, Req q) throws JSONException {
		User me = q.user();
		switch (path) {
		case "/account/login": {
			User u = find(q.get("account"));
			if (u == null)
				return err("账号不存在");
			if (!u.password.equals(q.get("password")))
				return err("密码错误");
			String sid = token();
			sessions.put(sid, u.uid);
			q.ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
			return ok("登录成功", obj("uid", u.uid, "userName", u.phone, "nickName", u.nickName,
					"imagePath", q.photo(u.photo), "email", u.email, "mobile", u.phone));
		}
		case "/account/photo": {
			if (me == null)
				return err("请先登录");
			String name = me.uid + "-" + ++lastPhoto + ".jpg";
			photos.put(name, q.body);
			me.photo = "photos/" + name;
			return ok("上传成功", obj("imagePath", q.photo(me.photo)));
		}
		case "/account/update":
			if (me == null)
				return err("请先登录");
			if (q.p.containsKey("nickName"))
				me.nickName = q.get("nickName");
			if (q.p.containsKey("email"))
				me.email = q.get("email");
			if (!q.get("tel").isEmpty())
				me.phone = q.get("tel");
			if (!q.get("password").isEmpty())
				me.password = q.get("password");
			return ok("修改成功", null);
		case "/account/logout":
			if (me == null)
				return err("请先登录");
			sessions.remove(q.sid);
			return ok("已退出登录", null);
		case "/account/lookupEmail": {
			String email = q.get("email");
			User u = email.isEmpty() ? null : find(email);
			if (u == null || !email.equalsIgnoreCase(u.email))
				return err("该邮箱未注册");
			String t = token();
			resetTokens.put(t, u.uid);
			print("[邮件] " + u.email + " 重置密码：向 http://" + q.host + "/reset 提交 token=" + t + " 和新密码 password");
			return ok("邮件已发送", null);
		}
		case "/account/lookupTel":
			return sendCode(q.get("tel"));
		case "/register/verify":
			return sendCode(q.get("phone"));
		case "/register/submit": {
			String phone = q.get("phone"), code = codes.get(phone);
			if (code == null || !code.equals(q.get("verifyCode")))
				return err("验证码错误");
			codes.remove(phone);
			User u = find(phone);
			if (u != null && u.phone.equals(phone)) {
				u.password = q.get("password");
				return ok("密码已重置", null);
			}
			u = new User();
			u.uid = String.valueOf(++lastUid);
			u.phone = phone;
			u.password = q.get("password");
			u.nickName = u.email = u.photo = "";
			users.put(u.uid, u);
			return ok("注册成功", null);
		}
		case "/activity/info":
			return ok(null, seed.getJSONObject("activity"));
		case "/news/list": {
			String id = q.get("newsID");
			JSONArray ids = id.isEmpty() ? seed.getJSONArray("home") : seed.getJSONObject("topics").optJSONArray(id);
			JSONArray list = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++)
				list.put(item(news.get(ids.getString(i)), q));
			return ok(null, obj("list", list));
		}
		case "/news/content": {
			JSONObject n = news.get(q.get("newsID"));
			if (n == null)
				return obj("code", "-1");
			n.put("hits", String.valueOf(Integer.parseInt(n.getString("hits")) + 1));
			JSONArray related = new JSONArray(), rel = n.optJSONArray("rel");
			for (int i = 0; rel != null && i < rel.length(); i++)
				if (news.containsKey(rel.getString(i)))
					related.put(obj("nid", rel.getString(i), "title", news.get(rel.getString(i)).getString("title")));
			String ch = n.optString("ch");
			return ok(null, obj("title", n.getString("title"), "createTime", n.getString("time"),
					"url", original(n, q), "channelTitle", seed.getJSONObject("channels").optString(ch),
					"content", content(n), "channelId", ch, "publishLocation", n.optString("loc"),
					"author", n.optString("author"), "imagePath160to110", q.image(n.optString("img")),
					"description", n.optString("desc"), "relatedNews", related));
		}
		case "/news/counts": {
			String nid = q.get("newsID"), mine = "0";
			int count = 0;
			for (Map.Entry<String, String[]> e : praises.entrySet())
				if (e.getValue()[0].equals(nid)) {
					count++;
					if (me != null && e.getValue()[1].equals(me.uid))
						mine = e.getKey();
				}
			return ok(null, obj("praiseCount", String.valueOf(count), "commentCount",
					String.valueOf(comments.stream().filter(c -> c.nid.equals(nid)).count()), "praiseNewsId", mine));
		}
		case "/praise/add": {
			if (me == null)
				return err("请先登录");
			for (String[] pr : praises.values())
				if (pr[0].equals(q.get("newsID")) && pr[1].equals(me.uid))
					return err("已经赞过");
			praises.put(String.valueOf(++lastPraise), new String[] { q.get("newsID"), me.uid });
			return ok("点赞成功", null);
		}
		case "/praise/cancel": {
			if (me == null)
				return err("请先登录");
			String[] pr = praises.get(q.get("praiseNewsId"));
			if (pr == null || !pr[1].equals(me.uid))
				return err("没有这条赞");
			praises.remove(q.get("praiseNewsId"));
			return ok("已取消", null);
		}
		case "/news/images": {
			JSONObject n = news.get(q.get("newsID"));
			if (n == null || !n.has("album"))
				return err("没有图集");
			JSONArray images = new JSONArray(), album = n.getJSONArray("album");
			for (int i = 0; i < album.length(); i++)
				images.put(obj("imageSize3", q.image(album.getJSONArray(i).getString(0)),
						"description", album.getJSONArray(i).getString(1)));
			return ok(null, obj("title", n.getString("title"), "url", original(n, q),
					"imagePath160to110", q.image(n.optString("img")), "description", n.optString("desc"), "images", images));
		}
		case "/comment/add":
			if (q.get("content").isBlank())
				return err("评论内容不能为空");
			comments.add(new Comment(String.valueOf(++lastComment), q.get("newsID"), me == null ? "0" : me.uid,
					me == null ? "" : me.nickName, me == null ? "" : me.photo, q.get("content"),
					LocalDateTime.now().format(TIME), q.get("location"), "0"));
			return ok("评论成功", null);
		case "/comment/list": {
			JSONArray list = new JSONArray();
			comments.stream().filter(c -> c.nid.equals(q.get("newsID")))
					.sorted(Comparator.comparing(Comment::time).thenComparing(c -> Integer.parseInt(c.cid)).reversed())
					.forEach(c -> list.put(new JSONArray().put(comment(c, q))));
			return ok(null, obj("list", list));
		}
		case "/reset": {
			String uid = resetTokens.get(q.get("token"));
			if (uid == null)
				return err("链接已失效");
			resetTokens.remove(q.get("token"));
			users.get(uid).password = q.get("password");
			return ok("密码已重置", null);
		}
		default:
			return null;
		}
	}

	private static String content(JSONObject n) {
		return n.optString("html", "<p>" + n.optString("desc") + "</p>");
	}

	private static String original(JSONObject n, Req q) {
		return "http://" + q.host + "/news/" + n.optString("nid") + ".html";
	}

	private JSONObject item(JSONObject n, Req q) throws JSONException {
		JSONArray images = new JSONArray(), album = n.optJSONArray("album");
		for (int i = 0; album != null && i < album.length(); i++) {
			String image = q.image(album.getJSONArray(i).getString(0));
			images.put(obj("imageSize6", image, "imageSize3", image, "description", album.getJSONArray(i).getString(1)));
		}
		String image = q.image(n.optString("img"));
		return obj("nid", n.getString("nid"), "title", n.getString("title"), "createTime", n.getString("time"),
				"hits", n.getString("hits"), "top", n.optString("top", "0"), "publishLocation", n.optString("loc"),
				"imageAlbum", album == null ? "0" : "1", "imageSize5", image, "imageSize3", image, "images", images,
				"description", n.optString("desc"), "type", n.optString("type", "0"));
	}

	private JSONObject comment(Comment c, Req q) {
		try {
			return obj("cid", c.cid, "uid", c.uid, "content", c.content, "nickName", c.nickName, "createTime", c.time,
					"location", c.location, "imagePath", q.photo(c.photo), "praise", c.praise);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
