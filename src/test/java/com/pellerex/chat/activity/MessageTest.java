/*
 * Drives MessageActivity under Robolectric against the running test server. setUp signs up a
 * sender and a receiver and stores the receiver's login, so every activity opened acts as the
 * receiver. Messages reach the server through send's multipart upload or TestSupport.post, or go
 * straight into the local ChatDatabase through store. open builds the activity and waits for its
 * first requests. The row helpers turn a message id into a list position, shifted by one for the
 * pull header, and then into the child view on screen, so tap and hold act on the row the adapter
 * drew. Assertions check the database, the views and the server's replies together.
 */
package com.pellerex.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.chat.ChatActivity;
import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.TestSupport;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.util.AppConfig;
import com.pellerex.chat.view.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The message list of a logged-in user who has received pictures, against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/**
	 * The receiver, whose login is stored, so the message list under test is this user's.
	 */
	private JSONObject me;
	/**
	 * The other user, whose messages arrive in the receiver's list and who later checks read
	 * receipts and replies.
	 */
	private JSONObject sender;

	@Before
	public void setUp() throws Exception {
		// The server has to be up before signUp, which posts to it.
		TestSupport.startServer();
		// The picture flow writes under AppConfig.imageDir, and the test later checks for a file
		// there.
		ShadowEnvironment.setExternalStorageState("mounted");
		sender = TestSupport.signUp(TestSupport.unique("snd"), "secret1");
		me = TestSupport.signUp(TestSupport.unique("rcv"), "secret1");
		// Only the receiver's login is stored, so activities opened after this point act as the
		// receiver.
		TestSupport.storeLogin(me);
	}

	/**
	 * Builds a fresh credentials object on every call, so the fields a caller puts on it never
	 * reach another request.
	 */
	private static JSONObject as(JSONObject user) throws Exception {
		return new JSONObject().put("uid", user.getString("uid")).put("token", user.getString("token"));
	}

	/** Sends a picture, or a text without one, through the server's multipart !sc-send; returns the item id. */
	private static int send(JSONObject from, Object to, boolean picture) throws Exception {
		// The body holds an optional "file" part followed by a "json" part with the sender's
		// credentials and the send fields.
		MultipartEntity entity = new MultipartEntity();
		if (picture) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// The picture is 40 wide and 30 high; the first test checks for width 40 on the
			// picture it shows.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			entity.addPart("file", new ByteArrayBody(jpeg.toByteArray(), "image/jpeg", "temp"));
		}
		// touids is sent as a string, and the sea test passes 0. seconds 3 becomes the stored
		// timeDuration of 3, which the countdown counts down from.
		entity.addPart("json", new StringBody(as(from).put("touids", String.valueOf(to)).put("content", "").put("seconds", 3)
				.put("type", 1).toString(), StandardCharsets.UTF_8));
		// The upload is multipart, so it goes through a plain connection instead of
		// TestSupport.post. The content type carries the entity's boundary.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.messenger.example/!sc-send").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
		entity.writeTo(connection.getOutputStream());
		// The new item's id is the itemid of the first entry in the reply's message array.
		// try-with-resources closes the stream.
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("message")
					.getJSONObject(0).getInt("itemid");
		}
	}

	/** A message stored as the callbacks store one from the sender. */
	private void store(int messageId, int direction, int status, String photoPath) throws Exception {
		// Writes the row directly, skipping the server, with the sender's uid. The tests use
		// direction 1 for received and 0 for sent.
		ChatMessage m = new ChatMessage();
		m.messageId = messageId;
		m.uid = sender.getInt("uid");
		m.direction = direction;
		m.status = status;
		m.photoPath = photoPath;
		ChatDatabase.getInstance(null).insertMessage(m);
	}

	/**
	 * Scans every stored message. It returns null until the id is present, which the waitFor
	 * conditions treat as not yet synced.
	 */
	private static ChatMessage stored(int messageId) {
		for (ChatMessage m : ChatDatabase.getInstance(null).getAllMessages()) {
			if (m.messageId == messageId) {
				return m;
			}
		}
		return null;
	}

	private static String pref(String key) {
		// Keys are read with the app's prefix, and an unset key reads as "".
		return ChatApplication.getInstance().getStringPreference("com.pellerex.chat." + key, "");
	}

	/** Opens the message list once its first sync and status replies are handled. */
	private static MessageActivity open() throws InterruptedException {
		// setup runs the lifecycle up to resume. waitForRequests then lets the first sync and
		// status requests finish.
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		TestSupport.waitForRequests();
		return activity;
	}

	/** The list position of a message; position 0 is the pull header. */
	private static int position(MessageActivity activity, int messageId) {
		// Position 0 is the header, so the entry at index i sits at position i + 1. An id that is
		// not shown gives -1.
		for (int i = 0; i < activity.messages.size(); i++) {
			if (activity.messages.get(i).messageId == messageId) {
				return i + 1;
			}
		}
		return -1;
	}

	private static ChatMessage shown(MessageActivity activity, int messageId) {
		int position = position(activity, messageId);
		// Undoes the header offset. A missing id gives null instead of an index error.
		return position < 0 ? null : activity.messages.get(position - 1);
	}

	private static View rowView(MessageActivity activity, int messageId) {
		// Idling the looper lets a pending layout run. Children are indexed from the first visible
		// position, so that position is subtracted from the list position.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return activity.listView.getChildAt(position(activity, messageId) - activity.listView.getFirstVisiblePosition());
	}

	private static String rowText(MessageActivity activity, int messageId) {
		return ((TextView) rowView(activity, messageId).findViewById(R.id.tvTimeAndStatus)).getText().toString();
	}

	/** A long press on a row, as the list reports it. */
	private static void hold(MessageActivity activity, int messageId) {
		ListView list = activity.listView;
		// Calls the listener directly with the row's real view and position, as a long press on
		// the list would.
		list.getOnItemLongClickListener().onItemLongClick(list, rowView(activity, messageId), position(activity, messageId), 0);
	}

	private static void tap(MessageActivity activity, int messageId) {
		activity.listView.performItemClick(rowView(activity, messageId), position(activity, messageId), 0);
	}

	/** A finger pulls the list down past the header and lets go. */
	private static void pull(ListView list) {
		// Y goes 0, 400, 800 at x = 10, far past the header's height, so the release counts as a
		// finished pull.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_MOVE, 800 }, { MotionEvent.ACTION_UP, 800 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 10, step[1], 0));
		}
	}

	@Test
	public void receivedPictureIsSyncedDownloadedHeldAndReadOnce() throws Exception {
		// The picture is on the server before the app starts, so the first sync fetches it.
		int item = send(sender, me.getString("uid"), true);
		// the app's start: splash, camera (which stores the five welcome messages), message button
		ChatActivity splash = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// Runs the splash's delayed work, so its next started activity can be read.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		camera.findViewById(R.id.ivMsg).performClick();
		Intent open = shadowOf(camera).getNextStartedActivity();
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		// Status 7 is the state the test waits for: the picture file is present by then and the
		// row offers a hold.
		TestSupport.waitFor(() -> shown(activity, item) != null && shown(activity, item).status == 7);
		// the status sync reloads the list too; a reload during the countdown would show a stale row
		TestSupport.waitForRequests();
		// Five welcome messages plus the one received.
		assertEquals(6, activity.messages.size());
		ChatMessage m = stored(item);
		assertEquals(1, m.direction);
		assertEquals(sender.getString("nickname"), m.userName);
		assertEquals(3, m.timeDuration);
		assertTrue(m.photoPath.startsWith("http://api.messenger.example/pic/"));
		File picture = new File(AppConfig.imageDir, String.valueOf(item));
		assertTrue(picture.exists());
		assertTrue(rowText(activity, item).endsWith("按住查看"));

		// Holding shows the downloaded picture, 40 wide.
		hold(activity, item);
		assertEquals(View.VISIBLE, activity.imageLayout.getVisibility());
		assertEquals(40, ((BitmapDrawable) activity.contentImage.getDrawable()).getBitmap().getWidth());
		// One of the 3 seconds has passed, so the countdown reads 2.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals("2秒", activity.countdownText.getText().toString());
		// Lifting the finger hides the picture, but the countdown keeps running. The next 2000 ms
		// finish it.
		activity.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.GONE, activity.imageLayout.getVisibility());

		// the countdown's end: read, picture deleted, the sender's status shows it, row redrawn
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(1, stored(item).status);
		assertFalse(picture.exists());
		// Asked as the sender with an empty time, the server lists this item's status first.
		JSONObject status = TestSupport.post("!sc-status", as(sender).put("time", "")).getJSONArray("message").getJSONObject(0);
		assertEquals(item, status.getInt("id"));
		assertEquals(1, status.getInt("status"));
		assertTrue(rowText(activity, item).endsWith("已阅"));

		// Message id 5 is one of the welcome messages. Its picture comes from a bundled drawable,
		// not a download, and it is still shown one second later.
		hold(activity, 5);
		assertEquals(R.drawable.ex1photo, shadowOf(activity.contentImage.getDrawable()).getCreatedFromResId());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, activity.imageLayout.getVisibility());
	}

	@Test
	public void readReceiptsArriveAndPullToRefreshFetchesOnlyNewMessages() throws Exception {
		int mine = send(me, sender.getString("uid"), false);
		store(mine, 0, 0, "");
		TestSupport.post("!sc-item", as(sender).put("itemid", mine).put("status", 1).put("reply", ""));
		int first = send(sender, me.getString("uid"), false);
		MessageActivity activity = open();
		TestSupport.waitFor(() -> stored(first) != null && stored(mine).status == 1);
		// The status sync records the receipt's update time, and the message sync records the
		// newest id fetched.
		assertEquals(stored(mine).updateTime, pref("messagestatelastupdate"));
		assertEquals(String.valueOf(first), pref("lastmessageid"));
		assertTrue(rowText(activity, mine).endsWith("对方已阅"));

		int second = send(sender, me.getString("uid"), false);
		// The pull fetches from lastmessageid on. The count of 3 (mine, first, second) shows that
		// first was not fetched again.
		pull(activity.listView);
		TestSupport.waitFor(() -> stored(second) != null && activity.listView.refreshState == 3);
		assertEquals(String.valueOf(second), pref("lastmessageid"));
		assertEquals(3, ChatDatabase.getInstance(null).countMessages());
	}

	@Test
	public void aPullAfterAHoldIsMeasuredFromItsOwnStart() throws Exception {
		// The hold starts with a finger down on the row, the way a real long press does.
		int item = send(sender, me.getString("uid"), false);
		MessageActivity activity = open();
		TestSupport.waitFor(() -> shown(activity, item) != null && shown(activity, item).status == 7);
		PullToRefreshListView list = activity.listView;
		View row = rowView(activity, item);
		int holdY = row.getTop() + row.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, holdY, 0));
		hold(activity, item);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, holdY, 0));
		assertEquals(View.GONE, activity.imageLayout.getVisibility());
		// Lets the whole 3-second countdown run out before the next gesture.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The new gesture starts 10 above the earlier finger. The pull must be measured from this
		// DOWN, not from the hold's. With a header of 100, the move to start + 150 gives a
		// background of 50, and the end lies at start + 303, past 3 headers.
		int start = holdY - 10;
		int header = (Integer) ReflectionHelpers.getField(list, "headerHeight");
		int end = start + 3 * header + 3;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, start, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, start + 3 * header / 2, 0));
		// halfway to the threshold the header's background has grown by half a header
		assertEquals(header / 2, ((View) ReflectionHelpers.getField(list, "changingBackground")).getLayoutParams().height);
		// Two moves at the end position, then the release, which must leave refreshState at 2.
		for (int[] step : new int[][] { { MotionEvent.ACTION_MOVE, end }, { MotionEvent.ACTION_MOVE, end }, { MotionEvent.ACTION_UP, end } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 10, step[1], 0));
		}
		assertEquals(2, list.refreshState);
	}

	@Test
	public void replyWithFacesReachesTheSenderAndQuickSendTargetsHim() throws Exception {
		int item = send(sender, me.getString("uid"), false);
		// The item is stored as received and already read, and lastmessageid is set to it as a
		// sync that had fetched it would leave it. Adding the sender as a friend gives quick send
		// a target.
		store(item, 1, 1, "");
		ChatApplication.getInstance().putStringPreference("com.pellerex.chat.lastmessageid", String.valueOf(item));
		Friend friend = new Friend();
		friend.friendId = sender.getInt("uid");
		ChatDatabase.getInstance(null).insertFriend(friend);
		MessageActivity activity = open();
		tap(activity, item);
		assertTrue(activity.replyPopup.isShowing());
		View popup = activity.replyPopup.getContentView();
		// Sending an empty reply only shows a toast asking for text.
		popup.findViewById(R.id.btnTextSend).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("请填写回复信息", ShadowToast.getTextOfLatestToast());
		activity.replyEdit.setText("好看");
		// face1 adds a face to the reply text. Once the reply is sent, the stored item turns to
		// status 3, the replied state.
		popup.findViewById(R.id.face1).performClick();
		popup.findViewById(R.id.btnTextSend).performClick();
		TestSupport.waitFor(() -> stored(item).status == 3);

		tap(activity, item);
		// Quick send leaves the sender in the static previewTarget and finishes the list. The
		// static is cleared so later tests start without a target.
		popup.findViewById(R.id.btnQuickSend).performClick();
		assertEquals(sender.getInt("uid"), PreviewActivity.previewTarget.friendId);
		assertTrue(activity.isFinishing());
		PreviewActivity.previewTarget = null;

		// the sender holds the reply: the text, its face as an image
		TestSupport.storeLogin(sender);
		MessageActivity theirs = open();
		TestSupport.waitFor(() -> theirs.messages.size() == 1 && theirs.messages.get(0).status == 7);
		hold(theirs, theirs.messages.get(0).messageId);
		Spanned words = (Spanned) theirs.wordsText.getText();
		// The reply reads as my nickname, the reply text, and U+FFFC, the placeholder character
		// that carries the face's ImageSpan.
		assertEquals(me.getString("nickname") + " 说: 好看\uFFFC", words.toString());
		assertEquals(1, words.getSpans(0, words.length(), ImageSpan.class).length);
		// A second hold must not append the text again.
		hold(theirs, theirs.messages.get(0).messageId);
		assertEquals(words.toString(), theirs.wordsText.getText().toString());
	}

	@Test
	public void seaMessageIsFetchedShownAndItsAdderStoredAsPaoFriend() throws Exception {
		// empty the sea of earlier tests' items
		while ("success".equals(TestSupport.post("!sc-bottlemessage", as(me)).getString("code"))) {
		}
		// The sender adds me with comefrom 1 before dropping a picture into the sea (touids 0).
		TestSupport.post("!sc-friend", as(sender).put("act", "add").put("nickname", me.getString("nickname")).put("comefrom", 1));
		int item = send(sender, 0, true);
		int senderUid = sender.getInt("uid");
		MessageActivity activity = open();
		// The get button shows the loading layout until the fetched item is shown and its sender
		// is stored.
		activity.findViewById(R.id.btnGet).performClick();
		assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
		TestSupport.waitFor(() -> shown(activity, item) != null && shown(activity, item).status == 7
				&& ChatDatabase.getInstance(null).getFriendById(senderUid) != null);
		assertEquals(View.GONE, activity.loadingLayout.getVisibility());
		assertTrue(stored(item).isBottle);
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.received));
		assertTrue(rowText(activity, item).endsWith("按住查看"));
		// Sea items are drawn on the blue row background.
		assertEquals(R.drawable.listbg_blue_2x,
				shadowOf(rowView(activity, item).findViewById(R.id.relMessage).getBackground()).getCreatedFromResId());
		Friend friend = ChatDatabase.getInstance(null).getFriendById(senderUid);
		assertEquals(1, friend.friendType);
		assertEquals(sender.getString("nickname"), friend.userName);
	}

	@Test
	public void clearAllEmptiesTheListAndTheServer() throws Exception {
		int first = send(sender, me.getString("uid"), false);
		int second = send(sender, me.getString("uid"), false);
		MessageActivity activity = open();
		TestSupport.waitFor(() -> stored(first) != null && stored(second) != null);
		activity.findViewById(R.id.btnDelete).performClick();
		// Clearing happens only after the dialog's positive button is pressed. It empties the
		// database, the adapter and the server's list from id 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> ChatDatabase.getInstance(null).countMessages() == 0 && activity.adapter.getCount() == 0);
		assertEquals(0, TestSupport.post("!sc-message", as(me).put("lastid", 0)).getJSONArray("message").length());
	}

	@Test
	public void rowsShowEachStatusAndAFailedDownloadRetries() throws Exception {
		// Statuses 1, 3 and sent 0 each give their own row text. Id 6 points at a picture the
		// server lacks, so its download fails and leaves status 6.
		store(1, 1, 1, "");
		store(3, 1, 3, "");
		store(20, 0, 0, "");
		store(6, 1, 0, "http://api.messenger.example/pic/missing.jpg");
		MessageActivity activity = open();
		TestSupport.waitFor(() -> activity.messages.size() == 4 && shown(activity, 6).status == 6);
		assertTrue(rowText(activity, 1).endsWith(" - 已阅"));
		assertEquals(View.GONE, rowView(activity, 1).findViewById(R.id.tvDuration).getVisibility());
		assertTrue(rowText(activity, 3).endsWith(" - 已回复"));
		assertTrue(rowText(activity, 20).endsWith(" - 已发送"));
		assertTrue(rowText(activity, 6).endsWith(" - 点击重新下载"));
		ListView list = activity.listView;
		// A long press on position 0, the header, is not handled and returns false.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		assertEquals(6, stored(6).status);
		// Tapping the failed row resets it to 0 and downloads again, and the download fails back
		// to 6.
		tap(activity, 6);
		assertEquals(0, shown(activity, 6).status);
		TestSupport.waitFor(() -> shown(activity, 6).status == 6);
	}
}
