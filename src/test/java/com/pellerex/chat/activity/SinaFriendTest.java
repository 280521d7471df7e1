/*
 * Drives the friend list's Weibo row under Robolectric: the first test adds a user who bound
 * Weibo, returns to the list, then removes that user; the second checks the screen shown when
 * nobody else has bound Weibo. tapSina clicks the row and returns the intent it starts, openSina
 * builds SinaFriendActivity from that intent and waits for its load, and tap clicks a listed user
 * by nickname.
 */
package com.pellerex.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pellerex.chat.R;
import com.pellerex.chat.TestSupport;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.Friend;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import server.ChatApiServer;

/** The 新浪微博 row signs in through the Weibo stand-in, binds, lists, adds and removes. */
@RunWith(RobolectricTestRunner.class)
public class SinaFriendTest {

	/** Taps the 新浪微博 row of the friend list; returns the screen it asks for. */
	private static Intent tapSina(FriendListActivity list) {
		for (int i = 0; i < list.adapter.getCount(); i++) {
			if (((Friend) list.adapter.getItem(i)).friendId == -111) {
				list.adapter.getView(i, null, null).performClick();
			}
		}
		// getNextStartedActivityForResult consumes the recorded start, so the later second tapSina
		// sees only the start of its own click.
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(333, started.requestCode);
		assertEquals(SinaFriendActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	private static SinaFriendActivity openSina(Intent intent) throws Exception {
		SinaFriendActivity sina = Robolectric.buildActivity(SinaFriendActivity.class, intent).setup().get();
		// A set adapter means friends came back and the visible empty text means none did; either
		// ends the wait, so both tests share this helper.
		TestSupport.waitFor(() -> sina.adapter != null || sina.emptyText.getVisibility() == View.VISIBLE);
		return sina;
	}

	private static void tap(SinaFriendActivity sina, String name) {
		for (int i = 0; i < sina.friends.size(); i++) {
			if (sina.friends.get(i).userName.equals(name)) {
				sina.friendList.performItemClick(sina.adapter.getView(i, null, sina.friendList), i, i);
			}
		}
	}

	@Test
	public void weiboRowSignsInBindsAndAddsOrRemovesBoundUsers() throws Exception {
		JSONObject other = TestSupport.signUp(TestSupport.unique("wb"), "pw");
		// Binding a unique Weibo id puts the other user into the list that bind returns to anyone
		// who binds later.
		TestSupport.post("!sc-bind", new JSONObject().put("uid", other.getString("uid")).put("token", other.getString("token"))
				.put("third", new JSONObject().put("third_uqinueid", TestSupport.unique("w")).put("third_token", "t")));
		String name = other.getString("nickname");
		int uid = other.getInt("uid");
		JSONObject me = TestSupport.signUp(TestSupport.unique("me"), "pw");
		TestSupport.storeLogin(me);
		// A fresh weibo.uid gives the app's sign-in a Weibo id no account holds, since bind
		// refuses an id bound to another account.
		System.setProperty("weibo.uid", TestSupport.unique("w"));
		FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		TestSupport.waitFor(() -> list.adapter != null);

		Intent intent = tapSina(list);
		SinaFriendActivity sina = openSina(intent);
		tap(sina, name);
		// Tapping a user who is not yet a friend adds them; the wait ends once the local database
		// has that uid.
		TestSupport.waitFor(() -> ChatDatabase.getInstance(sina).getFriendById(uid) != null);
		sina.findViewById(R.id.btnComplete).performClick();
		// Complete must finish with RESULT_OK; after that result reaches the list, the new friend
		// must be its item 0.
		assertEquals(Activity.RESULT_OK, shadowOf(sina).getResultCode());
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(name, ((Friend) list.adapter.getItem(0)).userName);

		// a stored valid session is used again: same token, no new sign-in
		Intent again = tapSina(list);
		assertEquals(intent.getStringExtra("intent_sina_token"), again.getStringExtra("intent_sina_token"));
		SinaFriendActivity second = openSina(again);
		tap(second, name);
		// A second tap on the same user removes them, both locally and from this account's friend
		// list on the server.
		TestSupport.waitFor(() -> ChatDatabase.getInstance(second).getFriendById(uid) == null);
		assertFalse(TestSupport.post("!sc-friend", new JSONObject().put("uid", me.getString("uid"))
				.put("token", me.getString("token")).put("act", "list")).toString().contains(name));
	}

	@Test
	public void noOtherBoundUserShowsTheEmptyText() throws Exception {
		// a server of its own, where nobody has bound Weibo yet (TestSupport.post always uses the shared one)
		ChatApiServer fresh = ChatApiServer.start(0);
		try {
			// The URL keeps the app's host while the proxy carries the request to the fresh
			// server, which routes by path alone.
			HttpURLConnection connection = (HttpURLConnection) new URL("http://api.messenger.example/!sc-register2")
					.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", fresh.port())));
			connection.setDoOutput(true);
			connection.getOutputStream().write(("json=" + new JSONObject().put("email", "e@x").put("password", "p")).getBytes(StandardCharsets.UTF_8));
			TestSupport.storeLogin(new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("message"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(fresh.port()));
			TestSupport.tunnel(fresh.tlsPort());
			// With the Weibo uid and token given as extras no sign-in runs, and as the only user,
			// this account's bind lists nobody.
			Intent intent = new Intent().putExtra("intent_sina_userid", "42").putExtra("intent_sina_token", "t");
			SinaFriendActivity sina = openSina(intent);
			assertEquals(View.VISIBLE, sina.emptyText.getVisibility());
			assertEquals(View.GONE, sina.friendList.getVisibility());
			assertFalse(sina.isFinishing());
		} finally {
			fresh.stop();
			TestSupport.startServer();
		}
	}
}
