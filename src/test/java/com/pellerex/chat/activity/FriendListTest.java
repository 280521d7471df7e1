/*
 * Checks the friend list screen against the test server and the local database. Each test signs up
 * and stores a new user. befriend() signs up others and adds them to that user's server list, and
 * open() waits until the first load has produced an adapter. rows() renders every adapter position
 * as text with its group header, so one string shows both order and grouping. row() and popup()
 * drive the per-friend actions, and tests then check the server list through friendAct() and the
 * database through ChatDatabase.
 */
package com.pellerex.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pellerex.chat.R;
import com.pellerex.chat.TestSupport;
import com.pellerex.chat.adapter.FriendListAdapter;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.view.AmazingListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The friend list, its groups and the actions on a friend, through the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

	/** A local time as the database writes it. */
	private static final String NOW = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	private JSONObject me;

	@Before
	public void logIn() throws Exception {
		me = TestSupport.signUp(TestSupport.unique("me"), "pw");
		TestSupport.storeLogin(me);
	}

	/** Sends a !sc-friend action as me; returns the reply's message. */
	private Object friendAct(JSONObject in) throws Exception {
		// Puts uid and token into the given object, changing it, and returns the reply's message
		// field, which may be an array or plain text.
		return TestSupport.post("!sc-friend", in.put("uid", me.getString("uid")).put("token", me.getString("token"))).get("message");
	}

	/** Signs up a user with this nickname prefix and adds it to my server friend list; returns its nickname. */
	private String befriend(String prefix, int comefrom) throws Exception {
		// The expected lists show that friends added with comefrom 5 land in the pao group, while
		// those added with 3 are sorted under letters.
		String name = TestSupport.signUp(TestSupport.unique(prefix), "pw").getString("nickname");
		friendAct(new JSONObject().put("act", "add").put("nickname", name).put("comefrom", comefrom));
		return name;
	}

	private FriendListActivity open() throws Exception {
		FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		// The list loads off the main thread. The adapter exists only once that is done.
		TestSupport.waitFor(() -> activity.adapter != null);
		return activity;
	}

	/** The rows as shown: "[group]name" where a row carries its group header. */
	private static String rows(FriendListActivity activity) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			// A new view for each position, with no recycled view, so no state from another row
			// leaks into the text.
			View row = activity.adapter.getView(i, null, null);
			// Only the first row of a group shows its header, so the "[group]" mark appears once
			// per group.
			if (row.findViewById(R.id.relHeader).getVisibility() == View.VISIBLE) {
				sb.append('[').append(((TextView) row.findViewById(R.id.tvGroup)).getText()).append(']');
			}
			sb.append(((TextView) row.findViewById(R.id.tvName)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	private static View row(FriendListActivity activity, String name) {
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			if (((Friend) activity.adapter.getItem(i)).userName.equals(name)) {
				return activity.adapter.getView(i, null, null);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static void popup(FriendListActivity activity, String name, int button) {
		// Clicking a row opens the popup for that friend. Its buttons live in the popup's content
		// view, not in the activity.
		row(activity, name).performClick();
		assertTrue(activity.popupWindow.isShowing());
		activity.popupWindow.getContentView().findViewById(button).performClick();
	}

	@Test
	public void firstOpenLoadsFromServerLaterOpensFromDatabase() throws Exception {
		String zhang = befriend("张", 3);
		String amy = befriend("amy", 3);
		String pao = befriend("pao", 5);
		// A friend stored only in the local database, and never on the server.
		ChatDatabase.getInstance(RuntimeEnvironment.getApplication()).insertFriend(friend("Old", 0, 0));
		FriendListActivity first = open();
		// The first open takes the server's list: "Old" is gone, the letter groups come first,
		// then the find-friends row, then the pao friend.
		String shown = "[A]" + amy + " [Z]" + zhang + " [发现朋友]新浪微博 [泡泡友]" + pao;
		assertEquals(shown, rows(first));
		for (Friend stored : ChatDatabase.getInstance(first).getAllFriends()) {
			// Every stored friend gets the load time in the database format.
			assertTrue(stored.updateTime, stored.updateTime.matches(NOW));
		}
		// Read by reflection, because the pinned header view is a private field of the list. It
		// must show the first group with a real width, so it has been laid out.
		View pinned = (View) ReflectionHelpers.getField(first.findViewById(R.id.lv), "pinnedView");
		assertEquals("A", ((TextView) pinned.findViewById(R.id.tvGroup)).getText().toString());
		assertTrue(pinned.findViewById(R.id.tvGroup).getWidth() > 0);
		// The new server friend does not appear on the second open, which therefore reads the
		// database and not the server.
		befriend("bob", 3);
		assertEquals(shown, rows(open()));
	}

	@Test
	public void addAndSearchAreaWorkBeforeTheListHasLoaded() throws Exception {
		// With this proxy setting the load is expected to fail with the network-error toast. The
		// add and search buttons are then used while there is no adapter. The server is started
		// again at the end for later tests.
		System.setProperty("https.proxyPort", "1");
		FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		TestSupport.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.btnAdd).performClick();
		activity.findViewById(R.id.relSearch).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.relSearch).getVisibility());
		TestSupport.startServer();
	}

	@Test
	public void addByName() throws Exception {
		String cat = TestSupport.signUp(TestSupport.unique("cat"), "pw").getString("nickname");
		FriendListActivity activity = open();
		activity.findViewById(R.id.btnAdd).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relSearch).getVisibility());
		activity.findViewById(R.id.btnSearch).performClick();
		// An empty name fails the local check before any request is sent.
		TestSupport.waitFor(() -> "请正确填写用户名".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) activity.findViewById(R.id.etUsername)).setText("nobody");
		activity.findViewById(R.id.btnSearch).performClick();
		TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) activity.findViewById(R.id.etUsername)).setText(cat);
		activity.findViewById(R.id.btnSearch).performClick();
		// A found user is added and listed at once under its letter. Searching again gets the
		// server's already-friends reply.
		TestSupport.waitFor(() -> rows(activity).startsWith("[C]" + cat + " "));
		activity.findViewById(R.id.btnSearch).performClick();
		TestSupport.waitFor(() -> "好友已存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void friendPopupRemarksBlocksUnblocksDeletesAndQuickSends() throws Exception {
		String cat = befriend("cat", 3);
		String dog = befriend("dog", 3);
		FriendListActivity activity = open();
		row(activity, cat).performClick();
		((TextView) activity.popupWindow.getContentView().findViewById(R.id.etBakname)).setText("小猫");
		activity.popupWindow.getContentView().findViewById(R.id.btnBakname).performClick();
		// Saving a remark closes the popup. The row then shows the remark with the nickname in
		// brackets, and the friend's update time is refreshed.
		assertFalse(activity.popupWindow.isShowing());
		TestSupport.waitFor(() -> rows(activity).startsWith("[C]小猫(" + cat + ")"));
		assertTrue(ChatDatabase.getInstance(activity).getFriendById(activity.currentFriend.friendId).updateTime.matches(NOW));
		popup(activity, cat, R.id.btnBlockfriend);
		// Blocking adds the blocked tag after the name, and the same button removes it again.
		TestSupport.waitFor(() -> rows(activity).startsWith("[C]小猫(" + cat + ")[已屏蔽]"));
		popup(activity, cat, R.id.btnBlockfriend);
		TestSupport.waitFor(() -> rows(activity).startsWith("[C]小猫(" + cat + ") "));
		popup(activity, cat, R.id.btnDelfriend);
		TestSupport.waitFor(() -> rows(activity).startsWith("[D]" + dog));
		// A fresh open, reading the database, no longer lists the deleted friend, and the server
		// list has lost it too.
		assertEquals("[D]" + dog + " [发现朋友]新浪微博", rows(open()));
		assertFalse(friendAct(new JSONObject().put("act", "list")).toString().contains(cat));
		popup(activity, dog, R.id.btnQuickSend);
		// Quick send puts the friend in the static previewTarget and finishes the list. The test
		// clears the static field so later tests start without it.
		assertEquals(dog, PreviewActivity.previewTarget.userName);
		assertTrue(activity.isFinishing());
		PreviewActivity.previewTarget = null;
	}

	@Test
	public void paoFriendIsConfirmedAndAllPaoFriendsCleared() throws Exception {
		String pao1 = befriend("pa", 5);
		String pao2 = befriend("pb", 5);
		FriendListActivity activity = open();
		assertEquals("[发现朋友]新浪微博 [泡泡友]" + pao1 + " " + pao2, rows(activity));
		// Confirming a pao friend moves it into the letter groups under "P". The other pao friend
		// now heads the pao group.
		row(activity, pao1).findViewById(R.id.ivRight).performClick();
		TestSupport.waitFor(() -> rows(activity).equals("[P]" + pao1 + " [发现朋友]新浪微博 [泡泡友]" + pao2));
		// The clear button sits on the pao group's header row, and it clears only after the dialog
		// is confirmed.
		row(activity, pao2).findViewById(R.id.btnClearpp).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> rows(activity).equals("[P]" + pao1 + " [发现朋友]新浪微博"));
		String server = friendAct(new JSONObject().put("act", "list")).toString();
		// The server keeps the confirmed friend and drops the cleared one.
		assertTrue(server.contains(pao1) && !server.contains(pao2));
	}

	private static Friend friend(String name, int type, int sendCount) {
		Friend friend = new Friend();
		friend.userName = name;
		// The group letter is simply the first character of the name.
		friend.firstCharacter = name.substring(0, 1);
		friend.friendType = type;
		friend.sendCount = sendCount;
		return friend;
	}

	@Test
	public void groupsTakeThreeMostThenThreeRecentThenLettersThenFindThenPao() {
		// P1 is type 1, which the expected sections place in the pao group, so its count of 8 does
		// not rank it.
		ArrayList<Friend> friends = new ArrayList<Friend>(Arrays.asList(friend("A1", 0, 9), friend("A2", 0, 5),
				friend("B1", 0, 7), friend("B2", 0, 6), friend("B3", 0, 1), friend("B4", 0, 2), friend("C1", 0, 3),
				friend("C2", 0, 0), friend("P1", 1, 8), friend("D1", 0, 0)));
		FriendListAdapter adapter = new FriendListAdapter(friends, false);
		// Most contacted takes the three highest counts of the rest: A1 (9), B1 (7) and B2 (6).
		// The recent group takes three more, A2, B3 and B4 as the C and D sizes imply. That leaves
		// C1 and C2 under C and D1 under D, then the find-friends row, then P1 under pao.
		assertEquals(Arrays.asList("最常联系", "最近联系人", "C", "D", "发现朋友", "泡泡友"), Arrays.asList(adapter.getSections()));
		int[] starts = { 0, 3, 6, 8, 9, 10 };
		for (int section = 0; section < starts.length; section++) {
			assertEquals(starts[section], adapter.getPositionForSection(section));
		}
		// Ten friends plus the added find-friends row make eleven rows.
		assertEquals(11, adapter.getCount());
		// The adapter empties the list it was given.
		assertTrue(friends.isEmpty());
		// only the find-friends row shows the Weibo icon, only the pao header the clear button
		assertEquals(View.VISIBLE, adapter.getView(9, null, null).findViewById(R.id.ivsina).getVisibility());
		assertEquals(View.GONE, adapter.getView(8, null, null).findViewById(R.id.ivsina).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(10, null, null).findViewById(R.id.btnClearpp).getVisibility());
		assertEquals(View.INVISIBLE, adapter.getView(9, null, null).findViewById(R.id.btnClearpp).getVisibility());
		// a pao row recycled for a starred one takes no add listener along
		List<Friend> added = new ArrayList<Friend>();
		adapter.setPaoAddListener(added::add);
		// Position 10 is the pao row. Its view, reused for the starred row at 0, must not call the
		// pao listener when its icon is clicked.
		adapter.getView(0, adapter.getView(10, null, null), null).findViewById(R.id.ivRight).performClick();
		assertEquals(0, added.size());
		// a list with a pinned header is laid out before any adapter is set
		AmazingListView bare = new AmazingListView(RuntimeEnvironment.getApplication());
		bare.setPinnedView(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.friend_list_item_header, bare, false));
		bare.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		// This passes if measuring and laying out the list, with a pinned header and no adapter,
		// does not throw.
		bare.layout(0, 0, 100, 100);
	}
}
