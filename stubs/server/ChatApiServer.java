/*
 * handle reads each request whole, answers /pic/ paths from the stored pictures, turns a form or
 * multipart body into named fields and hands the json field, plus any file part, to call. call
 * lets register2, login and forgetpass through without a session. For every other endpoint it
 * first checks uid and token with signedIn, and then the endpoint method works on the shared users
 * map, items list and pictures map. A Refused from any of them becomes the error word and text of
 * the reply, and bad JSON becomes badrequest. tls() creates the key store once per JVM, and start
 * needs it before either side listens.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in replacement of the chat API server at https://api.messenger.example/ for runs and tests.
 * It keeps users, tokens, friends, messages, sea messages and uploaded pictures in memory and does
 * the work of every !sc-* endpoint that util/ApiClient posts to (form field json, or the multipart
 * parts json and file for !sc-send). It answers {"code":"success","message":...} or
 * {"code":"<error word>","message":"<text>"}. The app keeps its URLs: the JVM proxy settings
 * (https.proxyHost=127.0.0.1, https.proxyPort=tlsPort(), through a ConnectTunnel to a TLS server
 * with the certificate of tls(); http.proxyPort=port() for plain http) send them here, so routing
 * goes by the request's path. Uploaded pictures are served back under
 * http://api.messenger.example/pic/.
 */
public final class ChatApiServer implements HttpHandler {

	/** The address the app uses; picture URLs are handed out under it. */
	static final String BASE = "http://api.messenger.example/";

	/** A registered account. */
	static final class User {
		int uid;
		String email;
		String password;
		String nickname = "";
		String sex = "0";
		String mobile = "";
		String token;
		String noticeToken = "";
		String weiboId = "";
		String weiboToken = "";
		/** The user's friend list by friend uid, in the order of adding. */
		final Map<Integer, Link> friends = new LinkedHashMap<Integer, Link>();
	}

	/** One entry of a friend list. */
	static final class Link {
		int comefrom;
		String bakname = "";
		boolean blocked;
	}

	/** A sent item: a picture or a text, to one user or into the sea. */
	static final class Item {
		int id;
		int fromUid;
		/** The receiver; 0 while a sea item waits in the sea. */
		int toUid;
		boolean sea;
		String pic;
		String content;
		int seconds;
		int status;
		int reply;
		int snapnum;
		String addtime;
		String updatetime;
		boolean clearedByFrom;
		boolean clearedByTo;
	}

	/** A refused request: its error word and the text the app shows. */
	static final class Refused extends Exception {
		final String code;

		Refused(String code, String text) {
			super(text);
			this.code = code;
		}
	}

	private static SSLContext tls;
	private static File keyStore;
	private static String keyStorePassword;

	private final HttpServer http;
	private final HttpsServer https;
	private final int tlsPort;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final List<Item> items = new ArrayList<Item>();
	private final Map<Integer, byte[]> pictures = new HashMap<Integer, byte[]>();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int lastUid;
	/** Item ids start above the welcome messages' ids (5 to 9) that the app stores itself. */
	private int lastItemId = 1000;

	private ChatApiServer(HttpServer http, HttpsServer https) throws IOException {
		this.http = http;
		this.https = https;
		this.tlsPort = ConnectTunnel.open(https.getAddress().getPort());
	}

	/**
	 * Starts a server on 127.0.0.1, with its TLS side and tunnel on free ports.
	 * @param port the plain port, or 0 for a free one
	 */
	public static ChatApiServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		ChatApiServer server = new ChatApiServer(http, https);
		// one thread for both sides, so requests are still handled one at a time
		Executor one = Executors.newSingleThreadExecutor();
		for (HttpServer side : new HttpServer[] { http, https }) {
			side.setExecutor(one);
			side.createContext("/", server);
			side.start();
		}
		return server;
	}

	/**
	 * The TLS context of runs and tests: a key and certificate for api.messenger.example that the
	 * JDK's keytool makes once per run, which the TLS servers present and which this context also
	 * trusts, for the clients of the same JVM.
	 */
	public static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			try {
				keyStore = new File(Files.createTempDirectory("chatapi").toFile(), "api.p12");
				keyStorePassword = UUID.randomUUID().toString();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-dname", "CN=api.messenger.example", "-ext", "SAN=dns:api.messenger.example",
						"-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", keyStorePassword)
						.redirectErrorStream(true).start();
				String said = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool: " + said);
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(keyStore)) {
					keys.load(in, keyStorePassword.toCharArray());
				}
				// the certificate is stored once more as trusted, so the file also serves as a trust store
				keys.setCertificateEntry("trusted", keys.getCertificate("api"));
				try (OutputStream out = new FileOutputStream(keyStore)) {
					keys.store(out, keyStorePassword.toCharArray());
				}
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
				keyManagers.init(keys, keyStorePassword.toCharArray());
				TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
				trustManagers.init(keys);
				SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
				context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
				tls = context;
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			}
		}
		return tls;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The port of the CONNECT tunnel to the TLS side. */
	public int tlsPort() {
		return tlsPort;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/**
	 * Runs the server with its plain side on the port of args[0] (8080 when none is given), and
	 * prints the ports and the key store that a client JVM trusts.
	 */
	public static void main(String[] args) throws IOException {
		ChatApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ChatApiServer listening on 127.0.0.1:" + server.port() + ", tunnel to TLS on 127.0.0.1:"
				+ server.tlsPort() + ", key store " + keyStore + " (PKCS12, password " + keyStorePassword + ")");
	}

	// Requests are handled one at a time on the server's own thread, so the state needs no locks.
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			if (path.startsWith("/pic/")) {
				byte[] picture = pictures.get(number(path.substring(5).replace(".jpg", "")));
				reply(exchange, picture == null ? 404 : 200, "image/jpeg", picture == null ? new byte[0] : picture);
				return;
			}
			if (!path.startsWith("/!sc-")) {
				reply(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			JSONObject answer = new JSONObject();
			Map<String, byte[]> fields = fields(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			try {
				byte[] json = fields.get("json");
				JSONObject in = new JSONObject(json == null ? "{}" : new String(json, StandardCharsets.UTF_8));
				answer.put("message", call(path.substring(5), in, fields.get("file")));
				answer.put("code", "success");
			} catch (Refused e) {
				answer.put("code", e.code);
				answer.put("message", e.getMessage());
			} catch (JSONException e) {
				answer.put("code", "badrequest");
				answer.put("message", "请求格式错误");
			}
			reply(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The fields of a form body, or the parts of a multipart/form-data body, by name. */
	static Map<String, byte[]> fields(String contentType, byte[] body) {
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		// ISO-8859-1 maps each byte to one char and back, so the parts keep their bytes.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
				int headEnd = part.indexOf("\r\n\r\n");
				int nameAt = part.indexOf("name=\"");
				if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
					continue;
				}
				String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
				String content = part.substring(headEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
				fields.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			}
			return fields;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), value.getBytes(StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** Does the work of one endpoint and returns the value of "message". */
	private Object call(String endpoint, JSONObject in, byte[] file) throws Refused, JSONException {
		switch (endpoint) {
		case "register2":
			return register(in);
		case "login":
			return login(in);
		case "forgetpass":
			for (User user : users.values()) {
				if (user.email.equalsIgnoreCase(in.optString("email"))) {
					return "重置密码的邮件已发送到 " + user.email;
				}
			}
			throw new Refused("noemail", "该邮箱尚未注册");
		}
		User me = signedIn(in);
		switch (endpoint) {
		case "nickname":
			return nickname(me, in);
		case "logout":
			me.token = "";
			me.noticeToken = "";
			return "已退出";
		case "token":
			me.noticeToken = in.optString("noticetoken");
			return "已更新";
		case "friend":
			return friend(me, in);
		case "pairs":
			return pairs(me, in.optJSONArray("mobiles"));
		case "mobile":
			String mobile = in.optString("mobile");
			for (User user : users.values()) {
				if (user != me && !mobile.isEmpty() && user.mobile.equals(mobile)) {
					throw new Refused("mobileexists", "该手机号已被其他用户使用");
				}
			}
			me.mobile = mobile;
			return "已提交";
		case "message":
			return messages(me, in.optInt("lastid"));
		case "status":
			return statuses(me, in.optString("time"));
		case "item":
			return item(me, in);
		case "send":
			return send(me, in, file);
		case "bottlemessage":
			return bottle(me);
		case "clear":
			for (String id : in.optString("itemid").split(",")) {
				for (Item item : items) {
					if (id.trim().equals(String.valueOf(item.id))) {
						item.clearedByTo |= item.toUid == me.uid;
						item.clearedByFrom |= item.fromUid == me.uid;
					}
				}
			}
			return "已清除";
		case "bind":
			return bind(me, in.optJSONObject("third"));
		default:
			throw new Refused("unknown", "未知的请求");
		}
	}

	private JSONObject register(JSONObject in) throws Refused, JSONException {
		String email = in.optString("email");
		for (User user : users.values()) {
			if (user.email.equalsIgnoreCase(email)) {
				throw new Refused("emailexists", "该邮箱已被注册");
			}
		}
		User user = new User();
		user.uid = ++lastUid;
		user.email = email;
		user.password = in.optString("password");
		user.noticeToken = in.optString("noticetoken");
		user.token = newToken();
		users.put(user.uid, user);
		return account(user);
	}

	/** Signs in by nickname (or by the email of an account that has no nickname yet) and password. */
	private JSONObject login(JSONObject in) throws Refused, JSONException {
		String name = in.optString("nickname");
		for (User user : users.values()) {
			if (!name.isEmpty() && (user.nickname.equals(name) || user.email.equalsIgnoreCase(name))) {
				if (!user.password.equals(in.optString("password"))) {
					throw new Refused("passworderror", "密码错误");
				}
				user.token = newToken();
				return account(user);
			}
		}
		throw new Refused("nouser", "用户不存在");
	}

	private JSONObject nickname(User me, JSONObject in) throws Refused, JSONException {
		String nickname = in.optString("nickname");
		if (byNickname(nickname) != null && byNickname(nickname) != me) {
			throw new Refused("nicknameexists", "该昵称已被使用");
		}
		me.nickname = nickname;
		me.sex = String.valueOf(in.optInt("sex"));
		return account(me);
	}

	/** The friend actions: add, addpao, bakname, block, unblock, list, delete, deletepao. */
	private Object friend(User me, JSONObject in) throws Refused, JSONException {
		String act = in.optString("act");
		int fuid = in.optInt("fuid");
		switch (act) {
		case "add":
			User other = byNickname(in.optString("nickname"));
			if (other == null || other == me) {
				throw new Refused("nouser", "用户不存在");
			}
			if (!me.friends.containsKey(other.uid)) {
				Link link = new Link();
				link.comefrom = in.optInt("comefrom");
				link.bakname = in.optString("bakname");
				me.friends.put(other.uid, link);
			}
			return friendEntry(me, other.uid);
		case "addpao":
			user(fuid);
			if (!me.friends.containsKey(fuid)) {
				me.friends.put(fuid, new Link());
			}
			me.friends.get(fuid).comefrom = in.optInt("comefrom");
			return friendEntry(me, fuid);
		case "list":
			JSONArray list = new JSONArray();
			for (int uid : me.friends.keySet()) {
				list.put(friendEntry(me, uid));
			}
			return list;
		case "deletepao":
			me.friends.values().removeIf(link -> link.comefrom == 5);
			return "已删除";
		}
		Link link = me.friends.get(fuid);
		if (link == null) {
			throw new Refused("nofriend", "对方不是你的好友");
		}
		switch (act) {
		case "bakname":
			link.bakname = in.optString("bakname");
			return "备注已修改";
		case "block":
			link.blocked = true;
			return "已屏蔽";
		case "unblock":
			link.blocked = false;
			return "已取消屏蔽";
		case "delete":
			me.friends.remove(fuid);
			return "已删除";
		default:
			throw new Refused("unknown", "未知的操作");
		}
	}

	/** One friend of me; status 1 when the friend has added me too. */
	private JSONObject friendEntry(User me, int fuid) throws JSONException {
		Link link = me.friends.get(fuid);
		User friend = users.get(fuid);
		JSONObject entry = new JSONObject();
		entry.put("fuid", fuid);
		entry.put("nickname", friend.nickname);
		entry.put("status", friend.friends.containsKey(me.uid) ? 1 : 0);
		entry.put("comefrom", link.comefrom);
		entry.put("bakname", link.bakname);
		return entry;
	}

	/** Matches the uploaded phone book against the mobiles other users have given. */
	private JSONArray pairs(User me, JSONArray mobiles) throws JSONException {
		JSONArray found = new JSONArray();
		for (int i = 0; mobiles != null && i < mobiles.length(); i++) {
			JSONObject contact = mobiles.getJSONObject(i);
			String number = contact.optString("m").replaceAll("\\D", "");
			for (User user : users.values()) {
				if (user != me && !number.isEmpty() && number.equals(user.mobile.replaceAll("\\D", ""))) {
					JSONObject entry = new JSONObject();
					entry.put("id", contact.optString("id"));
					entry.put("uid", String.valueOf(user.uid));
					entry.put("nickname", user.nickname);
					found.put(entry);
				}
			}
		}
		return found;
	}

	/** The items sent to me after lastid, oldest first, leaving out those of senders I block. */
	private JSONArray messages(User me, int lastId) throws JSONException {
		JSONArray list = new JSONArray();
		for (Item item : items) {
			Link sender = me.friends.get(item.fromUid);
			if (item.toUid == me.uid && !item.sea && item.id > lastId && !item.clearedByTo
					&& (sender == null || !sender.blocked)) {
				list.put(itemEntry(item));
			}
		}
		return list;
	}

	/** The status of my sent items updated at or after time, latest first. */
	private JSONArray statuses(User me, String time) throws JSONException {
		List<Item> changed = new ArrayList<Item>();
		for (Item item : items) {
			if (item.fromUid == me.uid && !item.clearedByFrom && item.updatetime.compareTo(time) >= 0) {
				changed.add(item);
			}
		}
		changed.sort((a, b) -> b.updatetime.compareTo(a.updatetime));
		JSONArray list = new JSONArray();
		for (Item item : changed) {
			JSONObject entry = new JSONObject();
			entry.put("id", item.id);
			entry.put("status", item.status);
			entry.put("reply", item.reply);
			entry.put("snapnum", item.snapnum);
			entry.put("updatetime", item.updatetime);
			list.put(entry);
		}
		return list;
	}

	/** Sets the status of an item sent to me (1 = read); a reply text counts one reply. */
	private String item(User me, JSONObject in) throws Refused {
		for (Item item : items) {
			if (item.id == in.optInt("itemid") && item.toUid == me.uid) {
				item.status = in.optInt("status");
				item.snapnum = in.optInt("snapnum");
				if (!in.optString("reply").isEmpty()) {
					item.reply++;
				}
				item.updatetime = now();
				return "已更新";
			}
		}
		throw new Refused("noitem", "消息不存在");
	}

	/** Stores one item per uid of touids (0 = into the sea), with the uploaded picture if any. */
	private JSONArray send(User me, JSONObject in, byte[] file) throws Refused, JSONException {
		String[] toUids = in.optString("touids").split(",");
		for (String to : toUids) {
			if (!to.trim().equals("0")) {
				user(number(to));
			}
		}
		String pic = "";
		if (file != null) {
			int picId = pictures.size() + 1;
			pictures.put(picId, file);
			pic = BASE + "pic/" + picId + ".jpg";
		}
		JSONArray sent = new JSONArray();
		for (String to : toUids) {
			Item item = new Item();
			item.id = ++lastItemId;
			item.fromUid = me.uid;
			item.toUid = number(to);
			item.sea = item.toUid == 0;
			item.pic = pic;
			item.content = in.optString("content");
			item.seconds = in.optInt("seconds");
			item.addtime = now();
			item.updatetime = item.addtime;
			items.add(item);
			JSONObject entry = new JSONObject();
			entry.put("itemid", item.id);
			entry.put("touid", item.toUid);
			sent.put(entry);
		}
		return sent;
	}

	/** Takes the oldest sea item of another user out of the sea and gives it to me. */
	private JSONObject bottle(User me) throws Refused, JSONException {
		for (Item item : items) {
			if (item.sea && item.toUid == 0 && item.fromUid != me.uid) {
				item.toUid = me.uid;
				User sender = users.get(item.fromUid);
				JSONObject entry = itemEntry(item);
				entry.put("isadd", sender.friends.containsKey(me.uid) && !me.friends.containsKey(sender.uid) ? 1 : 0);
				return entry;
			}
		}
		throw new Refused("nomessage", "海里暂时没有泡泡");
	}

	/** Binds my Weibo account and lists the other users who bound theirs. */
	private JSONArray bind(User me, JSONObject third) throws Refused, JSONException {
		String weiboId = third == null ? "" : third.optString("third_uqinueid");
		if (weiboId.isEmpty()) {
			throw new Refused("binderror", "微博绑定失败");
		}
		for (User user : users.values()) {
			if (user != me && user.weiboId.equals(weiboId)) {
				throw new Refused("bindexists", "该微博已绑定其他账号");
			}
		}
		me.weiboId = weiboId;
		me.weiboToken = third.optString("third_token");
		JSONArray list = new JSONArray();
		for (User user : users.values()) {
			if (user != me && !user.weiboId.isEmpty()) {
				JSONObject entry = new JSONObject();
				entry.put("uid", user.uid);
				entry.put("nickname", user.nickname);
				list.put(entry);
			}
		}
		return list;
	}

	private JSONObject itemEntry(Item item) throws JSONException {
		JSONObject entry = new JSONObject();
		entry.put("id", item.id);
		entry.put("uid", item.fromUid);
		entry.put("nickname", users.get(item.fromUid).nickname);
		entry.put("pic", item.pic);
		entry.put("content", item.content);
		entry.put("seconds", item.seconds);
		entry.put("status", item.status);
		entry.put("reply", item.reply);
		entry.put("snapnum", item.snapnum);
		entry.put("addtime", item.addtime);
		entry.put("updatetime", item.updatetime);
		return entry;
	}

	private static JSONObject account(User user) throws JSONException {
		JSONObject account = new JSONObject();
		account.put("uid", String.valueOf(user.uid));
		account.put("nickname", user.nickname);
		account.put("email", user.email);
		account.put("token", user.token);
		account.put("mobile", user.mobile);
		account.put("sex", user.sex);
		return account;
	}

	/** The user whose uid and token the request carries. */
	private User signedIn(JSONObject in) throws Refused {
		User user = users.get(in.optInt("uid"));
		if (user == null || user.token.isEmpty() || !user.token.equals(in.optString("token"))) {
			throw new Refused("tokenerror", "登录已失效，请重新登录");
		}
		return user;
	}

	private User user(int uid) throws Refused {
		User user = users.get(uid);
		if (user == null) {
			throw new Refused("nouser", "用户不存在");
		}
		return user;
	}

	private User byNickname(String nickname) {
		for (User user : users.values()) {
			if (!nickname.isEmpty() && user.nickname.equals(nickname)) {
				return user;
			}
		}
		return null;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private String now() {
		return timeFormat.format(new Date());
	}
}
