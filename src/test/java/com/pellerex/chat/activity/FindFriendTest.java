/*
 * Tests the phone number step and the address book screen against the test server that TestSupport
 * starts. The Book provider takes the place of the contacts provider and serves the rows each test
 * puts in Book.rows. The helpers user() and pairedWith() talk to the server directly to set up and
 * check number ownership. findFriend() and addressBook() build the screens. row(), rows(), icon()
 * and tap() lay the list out at a fixed size so that row views exist to read and click.
 */
package com.pellerex.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.TestSupport;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.Friend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The number check of FindFriendActivity, then the address book of AddContactsFriendActivity
 * (contacts read and uploaded, registered users added or removed, the others invited by SMS).
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendTest {

	/** The phone's address book: rows of contact id, name and number, served for Phone.CONTENT_URI. */
	public static final class Book extends ContentProvider {
		/**
		 * Static and shared by all tests, so setUp clears it. Each entry is {contact id, name,
		 * number}, and several entries with one id make one contact with several numbers.
		 */
		static final List<String[]> rows = new ArrayList<String[]>();
		/**
		 * The order here is the order of the values in each row. query() looks every projected
		 * column up in this list by position.
		 */
		private static final List<String> columns = Arrays.asList(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER);

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the phone data URI has rows. Any other URI gets null.
			if (!Phone.CONTENT_URI.equals(uri)) {
				return null;
			}
			// Builds the cursor with exactly the caller's projection. Every projected column must
			// be one of the three above, because indexOf would give -1 for any other.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row[columns.indexOf(projection[i])];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Added to the time in newMobile, so two numbers made within the same microsecond still
	 * differ.
	 */
	private static int serial;
	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		// The server must be running before the sign-up below.
		TestSupport.startServer();
		Book.rows.clear();
		// Registers Book under the contacts authority, so the app's contact queries reach it.
		Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
		me = TestSupport.signUp(TestSupport.unique("me"), "pw");
		TestSupport.storeLogin(me);
	}

	private static String newMobile() {
		// Gives "139" followed by eight digits: microseconds plus the next serial, modulo 10^8 and
		// zero-padded. For example, 1234567890123 + 1 gives 67890124 and the number "13967890124",
		// which is eleven digits and passes the length check.
		return String.format("139%08d", (System.nanoTime() / 1000 + ++serial) % 100000000L);
	}

	/** Another user of the server, who has given this mobile through !sc-mobile. */
	private static JSONObject user(String mobile) throws Exception {
		JSONObject user = TestSupport.signUp(TestSupport.unique("u"), "pw");
		// Claims the number for the new user. The assertion fails the test at once if the server
		// refuses.
		JSONObject reply = TestSupport.post("!sc-mobile", new JSONObject().put("uid", user.get("uid")).put("token", user.get("token")).put("mobile", mobile));
		assertEquals("success", reply.getString("code"));
		return user;
	}

	/** The uids the server pairs with a number, as asked by another user. */
	private static String pairedWith(String mobile) throws Exception {
		// A separate user asks, so the check does not depend on the logged-in user's own state.
		JSONObject asker = TestSupport.signUp(TestSupport.unique("a"), "pw");
		JSONArray found = TestSupport.post("!sc-pairs", new JSONObject().put("uid", asker.get("uid")).put("token", asker.get("token"))
				.put("mobiles", new JSONArray().put(new JSONObject().put("id", "1").put("m", mobile)))).getJSONArray("message");
		// Only the first match counts, and "" means the number is paired with no one.
		return found.length() == 0 ? "" : found.getJSONObject(0).getString("uid");
	}

	private static Intent next(Activity activity) {
		// Peeks without removing, so a later target() still finds the same intent. Tests that use
		// both call next() first.
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** The class of the next started activity, taken off the app's list of started intents. */
	private static String target(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private FindFriendActivity findFriend(boolean fromReg, String typed) {
		Intent intent = new Intent(ChatApplication.getInstance(), FindFriendActivity.class);
		// The extra is only set when true. Otherwise it is absent and the screen reads its
		// default.
		if (fromReg) {
			intent.putExtra("isFromReg", true);
		}
		FindFriendActivity activity = Robolectric.buildActivity(FindFriendActivity.class, intent).setup().get();
		// Null leaves whatever the screen put in the field at start, such as a stored number.
		if (typed != null) {
			((EditText) activity.findViewById(R.id.etPhone)).setText(typed);
		}
		return activity;
	}

	private AddContactsFriendActivity addressBook(boolean fromReg) throws Exception {
		Intent intent = new Intent(ChatApplication.getInstance(), AddContactsFriendActivity.class).putExtra("isFromReg", fromReg);
		AddContactsFriendActivity activity = Robolectric.buildActivity(AddContactsFriendActivity.class, intent).setup().get();
		// Contacts and the server match load off the main thread. The adapter appears only when
		// they are done, and the progress dialog must be closed by then.
		TestSupport.waitFor(() -> activity.adapter != null);
		assertFalse(activity.progressDialog.isShowing());
		return activity;
	}

	/** The list's row at a position, laid out by the ListView as the screen shows it. */
	private static View row(AddContactsFriendActivity activity, int position) {
		ListView list = activity.listView;
		// An exact 480x4000 size makes the list lay out every row at once. With the first row at
		// the top, the child index equals the adapter position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position);
	}

	/** The texts of all rows: tags and names. */
	private static List<String> rows(AddContactsFriendActivity activity) {
		List<String> texts = new ArrayList<String>();
		// Called only to lay the list out, so that the loop below finds all children.
		row(activity, 0);
		for (int i = 0; i < activity.listView.getChildCount(); i++) {
			View row = activity.listView.getChildAt(i);
			// Header rows carry tvTag and contact rows carry tv. Either way the one visible label
			// is read.
			TextView text = (TextView) (row.findViewById(R.id.tvTag) != null ? row.findViewById(R.id.tvTag) : row.findViewById(R.id.tv));
			texts.add(text.getText().toString());
		}
		return texts;
	}

	/** The icon resource of a contact row, or 0 while its progress bar shows instead. */
	private static int icon(View row) {
		View icon = row.findViewById(R.id.ivRight);
		// Gives 0 while the icon is hidden, for example during a pending request, or when it has
		// no background. Otherwise it gives the drawable resource it was made from.
		return icon.getVisibility() != View.VISIBLE || icon.getBackground() == null ? 0 : shadowOf(icon.getBackground()).getCreatedFromResId();
	}

	private static void tap(AddContactsFriendActivity activity, int position) {
		row(activity, position).findViewById(R.id.relClick).performClick();
	}

	@Test
	public void storedNumberOpensAddressBookAtOnce() {
		String mobile = newMobile();
		ChatApplication.getInstance().putStringPreference("com.pellerex.chat.usermobile", mobile);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// The camera is built directly, without the splash, and its find-friends button opens this
		// screen.
		camera.findViewById(R.id.btnFindFriend).performClick();
		Intent menu = shadowOf(camera).getNextStartedActivity();
		FindFriendActivity activity = Robolectric.buildActivity(FindFriendActivity.class, menu).setup().get();
		// The stored number is filled in when the screen opens.
		assertEquals(mobile, ((EditText) activity.findViewById(R.id.etPhone)).getText().toString());
		activity.findViewById(R.id.btnNext).performClick();
		// The default true means this only passes if the extra is present and false.
		assertFalse(next(activity).getBooleanExtra("isFromReg", true));
		assertEquals(AddContactsFriendActivity.class.getName(), target(activity));
		assertTrue(activity.isFinishing());
		// No dialog was shown, so no request was made to the server before the address book
		// opened.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newNumberIsCheckedStoredAndOpensAddressBook() throws Exception {
		String mobile = newMobile();
		FindFriendActivity activity = findFriend(true, mobile);
		activity.findViewById(R.id.btnNext).performClick();
		// The number is checked on the server off the main thread, so the test waits for the
		// started intent.
		TestSupport.waitFor(() -> next(activity) != null);
		assertTrue(next(activity).getBooleanExtra("isFromReg", false));
		assertEquals(AddContactsFriendActivity.class.getName(), target(activity));
		assertEquals(mobile, ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usermobile", ""));
		// The server now pairs the number with the logged-in user.
		assertEquals(me.getString("uid"), pairedWith(mobile));
	}

	@Test
	public void numberOfAnotherUserIsRefusedWithServerMessage() throws Exception {
		String taken = newMobile();
		JSONObject other = user(taken);
		FindFriendActivity activity = findFriend(false, taken);
		activity.findViewById(R.id.btnNext).performClick();
		// The toast text comes from the server's reply.
		TestSupport.waitFor(() -> "该手机号已被其他用户使用".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(activity));
		assertFalse(activity.isFinishing());
		// A refused number is not stored, and the server still pairs it with the other user.
		assertEquals("", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usermobile", ""));
		assertEquals(other.getString("uid"), pairedWith(taken));
	}

	@Test
	public void numberShorterThanElevenOrEmptyShowsMessageAndSendsNothing() {
		ChatApplication.getInstance().putStringPreference("com.pellerex.chat.usermobile", newMobile());
		// A ten-digit number and an empty field both fail the length rule.
		for (String typed : new String[] { "1390000000", "" }) {
			FindFriendActivity activity = findFriend(false, typed);
			activity.findViewById(R.id.btnNext).performClick();
			// Runs posted work so that any toast or dialog the click leads to has appeared.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("请正确填写电话号码", ShadowToast.getTextOfLatestToast());
			assertNull(next(activity));
			// No progress dialog, so nothing was sent.
			assertNull(ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void backOpensCameraOnlyAfterRegistration() {
		FindFriendActivity fromReg = findFriend(true, null);
		fromReg.findViewById(R.id.btnBack).performClick();
		// Only after registration does back go to the camera. From the menu the screen just
		// finishes and starts nothing.
		assertEquals(CameraActivity.class.getName(), target(fromReg));
		assertTrue(fromReg.isFinishing());
		FindFriendActivity fromMenu = findFriend(false, null);
		fromMenu.findViewById(R.id.btnBack).performClick();
		assertNull(next(fromMenu));
		assertTrue(fromMenu.isFinishing());
	}

	@Test
	public void registeredUserIsAddedThenRemovedByTaps() throws Exception {
		String mobile = newMobile();
		JSONObject other = user(mobile);
		int uid = other.getInt("uid");
		Book.rows.add(new String[] { "1", "老王", mobile });
		AddContactsFriendActivity activity = addressBook(false);
		// A registered number shows under the friends header with the server nickname, not the
		// book name. The contacts header then has no rows.
		assertEquals(Arrays.asList("好友", other.getString("nickname"), "通讯录"), rows(activity));
		assertEquals(R.drawable.add_ico_2x, icon(row(activity, 1)));

		tap(activity, 1);
		// A tap shows the row's progress bar at once, and icon() gives 0 until the server answers.
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.pb).getVisibility());
		// Once the add succeeds, the icon turns to the picked state, and both the local database
		// and the server list hold the friend.
		TestSupport.waitFor(() -> icon(row(activity, 1)) == R.drawable.picked_ico_2x);
		assertNotNull(ChatDatabase.getInstance(activity).getFriendById(uid));
		assertEquals(1, friendsOnServer().length());

		// A second tap on the same row removes the friend in both places.
		tap(activity, 1);
		TestSupport.waitFor(() -> icon(row(activity, 1)) == R.drawable.add_ico_2x);
		assertNull(ChatDatabase.getInstance(activity).getFriendById(uid));
		assertEquals(0, friendsOnServer().length());
	}

	private JSONArray friendsOnServer() throws Exception {
		return TestSupport.post("!sc-friend", new JSONObject().put("uid", me.get("uid")).put("token", me.get("token")).put("act", "list"))
				.getJSONArray("message");
	}

	@Test
	public void tickedContactsAreInvitedBySms() throws Exception {
		Book.rows.add(new String[] { "1", "小李", "13800000001" });
		Book.rows.add(new String[] { "2", "小张", "13800000002" });
		AddContactsFriendActivity activity = addressBook(false);
		assertEquals(Arrays.asList("好友", "通讯录", "小李", "小张"), rows(activity));
		// Neither number is registered, so both contacts are invite rows at positions 2 and 3,
		// behind the two headers.
		assertEquals(R.drawable.uncheckbox_2x, icon(row(activity, 2)));
		tap(activity, 2);
		tap(activity, 3);
		assertEquals(R.drawable.checkbox_2x, icon(row(activity, 3)));
		// Once any contact is ticked, the back button becomes the invite button.
		assertEquals(R.drawable.btn_invite, shadowOf(activity.backButton.getBackground()).getCreatedFromResId());

		activity.backButton.performClick();
		Intent sms = next(activity);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The numbers are joined with commas in the order they were ticked, and the message names
		// the logged-in user.
		assertEquals("smsto:13800000001,13800000002", sms.getDataString());
		assertEquals(me.getString("nickname") + "邀请你一起收发泡泡信，快来下载吧！", sms.getStringExtra("sms_body"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backWithNothingTickedOpensFriendListOrCameraAfterRegistration() throws Exception {
		Book.rows.add(new String[] { "1", "小李", "13800000001" });
		AddContactsFriendActivity activity = addressBook(false);
		// Ticking and then unticking the same row leaves nothing ticked, so the button goes back
		// to done.
		tap(activity, 2);
		tap(activity, 2);
		assertEquals(R.drawable.btn_done, shadowOf(activity.backButton.getBackground()).getCreatedFromResId());
		activity.backButton.performClick();
		assertEquals(FriendListActivity.class.getName(), target(activity));
		assertTrue(activity.isFinishing());

		// A screen opened from registration goes to the camera instead of the friend list.
		AddContactsFriendActivity fromReg = addressBook(true);
		fromReg.backButton.performClick();
		assertEquals(CameraActivity.class.getName(), target(fromReg));
	}

	@Test
	public void contactsSplitByServerMatchLeavingOutFriends() throws Exception {
		String mobile = newMobile();
		JSONObject other = user(mobile);
		String friendMobile = newMobile();
		JSONObject friend = user(friendMobile);
		Friend stored = new Friend();
		stored.friendId = friend.getInt("uid");
		stored.userName = friend.getString("nickname");
		ChatDatabase.getInstance(ChatApplication.getInstance()).insertFriend(stored);
		// Contact 1 has two numbers, one of them registered; contact 2 is a friend already.
		Book.rows.add(new String[] { "1", "老王", mobile });
		Book.rows.add(new String[] { "1", "老王", "13800000009" });
		Book.rows.add(new String[] { "2", "老陈", friendMobile });
		Book.rows.add(new String[] { "3", "小李", "13800000001" });
		AddContactsFriendActivity activity = addressBook(false);
		// Contact 1 shows once, as the registered user matched by one of its numbers, and its
		// other number is not listed as an invite. Contact 2 is already a friend and does not
		// appear. Only contact 3 is left under contacts.
		assertEquals(Arrays.asList("好友", other.getString("nickname"), "通讯录", "小李"), rows(activity));
	}
}
