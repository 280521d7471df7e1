/*
 * Tests call startServer, directly or through post, before touching the network. It keeps one
 * replacement server for the whole JVM in a static field and re-applies the proxy properties on
 * every call, because some tests redirect them. Accounts are made through post, which takes the
 * same proxied route as the app. waitFor and waitForRequests drive the main looper by hand until
 * the app's work is done.
 */
package com.pellerex.chat;

import android.os.Looper;

import com.pellerex.chat.net.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.robolectric.Shadows;

import server.ChatApiServer;

/**
 * Shared setup of the app's tests: the API replacement on a free loopback port, reached through
 * the JVM proxy settings as the app's fixed URLs require, users made through its endpoints, and a
 * wait that runs the main looper until the app has handled a reply.
 */
public final class TestSupport {

	/**
	 * Made once and kept for every later test in the same JVM.
	 */
	private static ChatApiServer server;
	/**
	 * Makes unique names differ even when two calls read the same nanoTime.
	 */
	private static final AtomicInteger counter = new AtomicInteger();

	private TestSupport() {
	}

	/** Starts the API replacement once and points the proxy settings at it. */
	public static synchronized void startServer() throws Exception {
		// The method is synchronized, so two threads cannot start two servers.
		if (server == null) {
			server = ChatApiServer.start(0);
		}
		// Set on every call, since tests such as AccountTest point these settings elsewhere and
		// rely on this call to restore them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		tunnel(server.tlsPort());
	}

	/** Sends the app's https requests through the CONNECT tunnel on this port, trusting the replacement's certificate. */
	public static void tunnel(int port) throws IOException {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
		// Every HttpsURLConnection made after this uses the replacement's TLS context.
		HttpsURLConnection.setDefaultSSLSocketFactory(ChatApiServer.tls().getSocketFactory());
	}

	/** A name no other test has used, for emails, nicknames and mobiles. */
	public static String unique(String prefix) {
		// "reg" with a nanoTime remainder of 12345678 and a counter of 3 gives "reg123456783".
		return prefix + System.nanoTime() % 100000000 + counter.incrementAndGet();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before checking, so the condition is always tested at least once after pending
			// main-thread work has run.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			// Short sleeps let worker threads make progress between checks.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until no request of the app is under way and every reply is handled. */
	public static void waitForRequests() throws InterruptedException {
		// Looks through every live thread's stack for a frame in HttpRequest.run; when none is
		// left, all requests have finished.
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().equals(HttpRequest.class.getName()) && frame.getMethodName().equals("run")));
		// One more idle handles replies posted in the last moment before the requests ended.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts the json form field to an endpoint as the app does and returns the reply. */
	public static JSONObject post(String endpoint, JSONObject json) throws Exception {
		// Puts the server and proxy settings in place before connecting.
		startServer();
		HttpURLConnection connection = (HttpURLConnection) new URL("https://api.messenger.example/" + endpoint).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			// The JSON is URL-encoded into a single form field named json.
			out.write(("json=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers a user with a nickname on the server; returns the account (uid, token ...). */
	public static JSONObject signUp(String nickname, String password) throws Exception {
		// The email is made from the nickname, so each unique nickname gives a unique email.
		JSONObject account = post("!sc-register2", new JSONObject().put("email", nickname + "@example.com").put("password", password))
				.getJSONObject("message");
		// The nickname step uses the uid and token from registration, and the sex is always 1.
		post("!sc-nickname", new JSONObject().put("uid", account.getString("uid")).put("token", account.getString("token"))
				.put("nickname", nickname).put("sex", 1));
		// The nickname is added to the returned account because storeLogin reads it from there.
		account.put("nickname", nickname);
		return account;
	}

	/** Stores an account in the app's preferences, as a login does. */
	public static void storeLogin(JSONObject account) throws Exception {
		ChatApplication app = ChatApplication.getInstance();
		app.putStringPreference("com.pellerex.chat.uid", account.getString("uid"));
		app.putStringPreference("com.pellerex.chat.usertoken", account.getString("token"));
		app.putStringPreference("com.pellerex.chat.nickname", account.getString("nickname"));
		// optString gives "" when the account has no email.
		app.putStringPreference("com.pellerex.chat.email", account.optString("email"));
	}
}
