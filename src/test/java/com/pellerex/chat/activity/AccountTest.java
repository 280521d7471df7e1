/*
 * Every test talks to the shared API replacement through TestSupport's proxy settings. A test may
 * put a front server in the way, through record or front, to watch or replace the traffic;
 * tearDown stops it and points the proxy back at the replacement. Screens are driven by typing
 * into fields, clicking by id and idling the main looper. Results that arrive later are awaited
 * through toasts, visible panels, preferences or started intents.
 */
package com.pellerex.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pellerex.chat.ChatActivity;
import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.TestSupport;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.ChatApiServer;
import server.ConnectTunnel;

/**
 * The account screens from the launcher (register, log in, reset password, log out, the splash after
 * each) and the request flow they rest on: refused requests, an unreachable server, bad replies.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The throwaway TLS server of the current test, if any; tearDown stops it.
	 */
	private HttpServer front;

	@Before
	public void setUp() throws Exception {
		// Re-applies the proxy settings, which an earlier test may have changed.
		TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		if (front != null) {
			front.stop(0);
		}
		// Points the https proxy back at the replacement after a test has redirected it.
		TestSupport.startServer();
	}

	/** The splash's next screen after 2 s, built from the intent it started. */
	private static Activity launch() {
		ChatActivity splash = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// 2000 ms of looper time covers the splash delay.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Any screen other than login is built as CameraActivity.
		return next.getComponent().getClassName().equals(LoginActivity.class.getName())
				? Robolectric.buildActivity(LoginActivity.class, next).setup().get()
				: Robolectric.buildActivity(CameraActivity.class, next).setup().get();
	}

	private static LoginActivity launchLogin() {
		return (LoginActivity) launch();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idles once so that work posted by the click runs before the test looks; replies from the
		// network still need waitFor.
		ShadowLooper.idleMainLooper();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String pref(String key) {
		// The default is null, so a missing preference reads as null.
		return ChatApplication.getInstance().getStringPreference("com.pellerex.chat." + key, null);
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Only the newest toast counts.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Intent nextStarted(Activity activity, Class<?> expected) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The array lets the lambda hand the found intent out of waitFor.
		TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Points the https proxy setting at a throwaway loopback TLS server with the given handler. */
	private void front(HttpHandler handler) throws Exception {
		// Port 0 on loopback gives a free port. The replacement's TLS context supplies the
		// certificate, which the app already trusts through tunnel.
		HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(ChatApiServer.tls()));
		front = tls;
		front.createContext("/", handler);
		front.start();
		// The port returned by ConnectTunnel.open is handed to tunnel, so the app's https requests
		// reach this server.
		TestSupport.tunnel(ConnectTunnel.open(front.getAddress().getPort()));
	}

	/**
	 * Stores a push registration id as MyReceiver does on JPush's broadcast, then passes every
	 * request on to the API replacement, recording its path and decoded form.
	 */
	private List<String> record(String pushId) throws Exception {
		// The broadcast goes through the app, so the id reaches the preferences by the app's own
		// path before the idle.
		ChatApplication.getInstance().sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, pushId));
		ShadowLooper.idleMainLooper();
		// http.proxyPort still holds the replacement's plain port from startServer; the handler
		// captures it once here.
		int server = Integer.getInteger("http.proxyPort");
		List<String> sent = new CopyOnWriteArrayList<String>();
		front(exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// Each entry is the path, a space and the decoded body, such as "/!sc-token
			// json={...}", which sentJson matches by prefix.
			sent.add(exchange.getRequestURI().getPath() + " " + URLDecoder.decode(new String(body, StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			// NO_PROXY makes the forwarded call go straight to the replacement instead of passing
			// through the proxy settings again.
			HttpURLConnection connection = (HttpURLConnection) new URL("http", "127.0.0.1", server, exchange.getRequestURI().getPath())
					.openConnection(Proxy.NO_PROXY);
			connection.setDoOutput(true);
			// The content type and body are forwarded unchanged, and the replacement's reply is
			// returned with status 200.
			connection.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
			connection.getOutputStream().write(body);
			byte[] reply = connection.getInputStream().readAllBytes();
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		return sent;
	}

	/** The json form field of the first recorded request to the endpoint. */
	private static JSONObject sentJson(List<String> sent, String endpoint) throws Exception {
		// The prefix ends in " json=", so what is left after it is exactly the JSON text.
		String path = "/" + endpoint + " json=";
		// Waits because the app sends its requests from other threads.
		TestSupport.waitFor(() -> sent.stream().anyMatch(s -> s.startsWith(path)));
		return new JSONObject(sent.stream().filter(s -> s.startsWith(path)).findFirst().get().substring(path.length()));
	}

	@Test
	public void registerChecksInputThenOpensFindFriends() throws Exception {
		// The recorder is set up before launch, so every request of the flow is seen.
		List<String> sent = record("reg9");
		LoginActivity login = launchLogin();
		String email = TestSupport.unique("reg") + "@example.com";
		// Empty email, then empty password, then a malformed email: each click stops at its own
		// toast before any request is sent.
		click(login, R.id.btnNextStep);
		assertEquals("请填写邮箱", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etRegEmail, email);
		click(login, R.id.btnNextStep);
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etRegEmail, "reg.example.com");
		type(login, R.id.etRegPassword, "pw1");
		click(login, R.id.btnNextStep);
		assertEquals("请正确填写邮箱", ShadowToast.getTextOfLatestToast());
		assertNull("nothing sent", ShadowDialog.getLatestDialog());

		type(login, R.id.etRegEmail, email);
		click(login, R.id.btnNextStep);
		// A good registration moves to the second panel and stores the email.
		TestSupport.waitFor(() -> shown(login, R.id.relReg2));
		assertEquals(email, pref("email"));
		// The registration sends the raw push id, without the prefix the token endpoint gets.
		assertEquals("reg9", sentJson(sent, "!sc-register2").getString("noticetoken"));
		click(login, R.id.btnComplete);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		String nickname = TestSupport.unique("新人");
		type(login, R.id.etRegUsername, nickname);
		// After ivMale, the server is expected to report sex "2" for this account.
		click(login, R.id.ivMale);
		click(login, R.id.btnComplete);
		assertTrue(nextStarted(login, FindFriendActivity.class).getBooleanExtra("isFromReg", false));
		assertEquals(nickname, pref("nickname"));
		// Logs in directly against the server to read back what the app stored there.
		JSONObject account = TestSupport.post("!sc-login", new JSONObject().put("nickname", nickname).put("password", "pw1"));
		assertEquals("2", account.getJSONObject("message").getString("sex"));
		// With the account stored, the next launch skips login.
		assertTrue(launch() instanceof CameraActivity);
	}

	@Test
	public void refusedRegistrationShowsServerMessage() throws Exception {
		// signUp leaves both this email and this nickname taken.
		JSONObject taken = TestSupport.signUp(TestSupport.unique("taken"), "pw");
		LoginActivity login = launchLogin();
		type(login, R.id.etRegEmail, taken.getString("email"));
		type(login, R.id.etRegPassword, "pw");
		click(login, R.id.btnNextStep);
		waitForToast("该邮箱已被注册");
		// A refusal keeps the first panel visible.
		assertTrue(shown(login, R.id.relReg1));

		type(login, R.id.etRegEmail, TestSupport.unique("reg") + "@example.com");
		click(login, R.id.btnNextStep);
		TestSupport.waitFor(() -> shown(login, R.id.relReg2));
		type(login, R.id.etRegUsername, taken.getString("nickname"));
		click(login, R.id.btnComplete);
		// A taken nickname stops on the second panel, and no activity is started.
		waitForToast("该昵称已被使用");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginStoresAccountSendsPushTokenAndOpensCamera() throws Exception {
		String nickname = TestSupport.unique("老友");
		JSONObject account = TestSupport.signUp(nickname, "secret");
		// Signed up before recording, so only the app's own requests are listed.
		List<String> sent = record("reg42");

		LoginActivity login = launchLogin();
		// Switches from registration to the login panel.
		click(login, R.id.btnLoginNull);
		type(login, R.id.etUsername, nickname);
		click(login, R.id.btnLogin);
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etPassword, "wrong");
		click(login, R.id.btnLogin);
		waitForToast("密码错误");
		// A wrong password stores nothing.
		assertNull(pref("uid"));

		type(login, R.id.etPassword, "secret");
		click(login, R.id.btnLogin);
		nextStarted(login, CameraActivity.class);
		assertEquals(account.getString("uid"), pref("uid"));
		assertEquals(nickname, pref("nickname"));
		assertEquals(account.getString("email"), pref("email"));
		// The mobile preference is "" and the sex is "1", matching signUp, which sets sex 1 and no
		// mobile.
		assertEquals("", pref("usermobile"));
		assertEquals("1", pref("usersex"));
		JSONObject json = sentJson(sent, "!sc-token");
		// On login the push id goes out with the "_ANDROID_" prefix, together with the stored
		// token.
		assertEquals("_ANDROID_reg42", json.getString("noticetoken"));
		assertEquals(pref("usertoken"), json.getString("token"));
		assertTrue(launch() instanceof CameraActivity);
	}

	@Test
	public void loginWithoutNicknameAsksForIt() throws Exception {
		String email = TestSupport.unique("nonick") + "@example.com";
		// Registered without the nickname step.
		TestSupport.post("!sc-register2", new JSONObject().put("email", email).put("password", "pw"));
		LoginActivity login = launchLogin();
		click(login, R.id.btnLoginNull);
		type(login, R.id.etUsername, email);
		type(login, R.id.etPassword, "pw");
		click(login, R.id.btnLogin);
		TestSupport.waitFor(() -> shown(login, R.id.relReg2));
		// The nickname panel then shows without the back button or the login panel, so the user
		// cannot skip it.
		assertTrue(!shown(login, R.id.btnPrestep) && !shown(login, R.id.relLogin));
		type(login, R.id.etRegUsername, TestSupport.unique("补名"));
		click(login, R.id.btnComplete);
		nextStarted(login, FindFriendActivity.class);
	}

	@Test
	public void resetPasswordShowsSentOrFailedPanel() throws Exception {
		JSONObject account = TestSupport.signUp(TestSupport.unique("forgot"), "pw");
		LoginActivity login = launchLogin();
		click(login, R.id.btnLoginNull);
		click(login, R.id.btnForgotpwd);
		// The same result view shows both outcomes, so its text is what tells them apart.
		TextView result = login.findViewById(R.id.tvResetPasswordResult);
		type(login, R.id.etEmailForReset, "nobody");
		click(login, R.id.btnResetpwd);
		assertEquals("请正确填写邮箱", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etEmailForReset, account.getString("email"));
		click(login, R.id.btnResetpwd);
		TestSupport.waitFor(() -> shown(login, R.id.tvResetPasswordResult));
		assertEquals("重置密码请求已经发送到您的邮箱里，请及时查看。", result.getText().toString());
		// Pressing the same button again after a success returns to the login panel.
		click(login, R.id.btnResetpwd);
		assertTrue(shown(login, R.id.relLogin));

		click(login, R.id.btnForgotpwd);
		type(login, R.id.etEmailForReset, TestSupport.unique("nobody") + "@example.com");
		click(login, R.id.btnResetpwd);
		TestSupport.waitFor(() -> shown(login, R.id.tvResetPasswordResult));
		assertEquals("您的重置密码请求失败，请重试", result.getText().toString());
	}

	@Test
	public void logoutFromCameraMenuClearsAccountAndShowsLogin() throws Exception {
		String nickname = TestSupport.unique("离开");
		JSONObject account = TestSupport.signUp(nickname, "pw");
		TestSupport.storeLogin(account);
		// The pushtoken and the example flag must survive logout, while the uid and token must
		// not.
		ChatApplication.getInstance().putStringPreference("com.pellerex.chat.pushtoken", "reg7");
		CameraActivity camera = (CameraActivity) launch();
		// The example flag is true once the camera opens, and it stays true after logout.
		assertTrue(ChatApplication.getInstance().getBooleanPreference("com.pellerex.chat.example"));
		click(camera, R.id.ivFriend);
		click(camera, R.id.btnLogout);
		nextStarted(camera, LoginActivity.class);
		assertTrue(camera.isFinishing());
		assertNull(pref("uid"));
		assertNull(pref("usertoken"));
		assertEquals("reg7", pref("pushtoken"));
		assertEquals(nickname, pref("nickname"));
		assertTrue(ChatApplication.getInstance().getBooleanPreference("com.pellerex.chat.example"));
		JSONObject list = new JSONObject().put("uid", account.getString("uid")).put("token", account.getString("token")).put("act", "list");
		// Polls the server until the old token is refused, which shows that logout also ended the
		// session there.
		TestSupport.waitFor(() -> {
			try {
				return "tokenerror".equals(TestSupport.post("!sc-friend", list).getString("code"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		LoginActivity login = launchLogin();
		// The nickname kept in the preferences fills the login field.
		assertEquals(nickname, ((EditText) login.findViewById(R.id.etUsername)).getText().toString());
	}

	@Test
	public void unreachableServerEndsInNetworkError() throws Exception {
		// The socket is closed when the block ends, so its port refuses the app's https proxy
		// connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		LoginActivity login = launchLogin();
		click(login, R.id.btnLoginNull);
		type(login, R.id.etUsername, "谁");
		type(login, R.id.etPassword, "pw");
		click(login, R.id.btnLogin);
		waitForToast("网络错误");
		assertNull(pref("uid"));
	}

	@Test
	public void emptyOrBrokenReplyEndsInNetworkError() throws Exception {
		String[] replies = { "", "<html>", "500" };
		AtomicInteger call = new AtomicInteger();
		front(exchange -> {
			exchange.getRequestBody().readAllBytes();
			String reply = replies[call.getAndIncrement()];
			// "" sends status 200 with no body (length -1), "<html>" sends status 200 with text
			// that is not JSON, and "500" sends status 500 with no body.
			exchange.sendResponseHeaders(reply.equals("500") ? 500 : 200, reply.isEmpty() || reply.equals("500") ? -1 : reply.length());
			exchange.getResponseBody().write(reply.equals("500") ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		LoginActivity login = launchLogin();
		type(login, R.id.etRegEmail, "x@example.com");
		type(login, R.id.etRegPassword, "pw");
		for (int i = 0; i < replies.length; i++) {
			// Cleared so that each round must produce its own toast.
			ShadowToast.reset();
			click(login, R.id.btnNextStep);
			waitForToast("网络错误");
			assertTrue(shown(login, R.id.relReg1));
		}
		// Three clicks made exactly three requests, one for each reply.
		assertEquals(3, call.get());
	}
}
