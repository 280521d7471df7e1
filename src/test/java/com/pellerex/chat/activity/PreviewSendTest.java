/*
 * Drives PreviewActivity and FriendListActivity under Robolectric with CameraTest's camera shadow,
 * whose preview() yields a preview of a captured photo. befriend puts users on my server friend
 * list. pick taps send and opens the friend list the preview started. sent checks what every send
 * ends with and returns the stored sent messages as sorted "itemid:uid+name" entries, so one
 * string comparison covers all recipients. received asks the server, as a recipient, for the item
 * it got, which gives the id the send produced. PreviewActivity's static sendMode, timerSeconds
 * and previewTarget carry state between the screens and tests.
 */
package com.pellerex.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.TestSupport;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.util.AppConfig;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The preview of a photo (edit, seconds, save) and sending it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.DeviceCamera.class)
public class PreviewSendTest {

	private JSONObject me;

	@Before
	public void logIn() throws Exception {
		ShadowEnvironment.setExternalStorageState("mounted");
		me = TestSupport.signUp(TestSupport.unique("me"), "secret1");
		TestSupport.storeLogin(me);
	}

	/** A user on my server friend list. */
	private JSONObject befriend(String prefix) throws Exception {
		JSONObject friend = TestSupport.signUp(TestSupport.unique(prefix), "pw");
		// The friend is added by nickname with my credentials, so it lands on my list.
		TestSupport.post("!sc-friend", new JSONObject().put("act", "add").put("nickname", friend.getString("nickname"))
				.put("uid", me.getString("uid")).put("token", me.getString("token")));
		return friend;
	}

	/** The id of the first item the server gives this user, which I sent. */
	private int received(JSONObject user, String endpoint) throws Exception {
		JSONObject reply = TestSupport.post(endpoint, new JSONObject().put("uid", user.getString("uid")).put("token", user.getString("token")));
		// One endpoint answers with a message array and the other with a single message object;
		// either way the first item must come from me.
		JSONObject item = reply.optJSONArray("message") != null ? reply.getJSONArray("message").getJSONObject(0) : reply.getJSONObject("message");
		assertEquals(me.getInt("uid"), item.getInt("uid"));
		return item.getInt("id");
	}

	/** A stored sent message as "itemid:uid+name". */
	private static String entry(int item, JSONObject to) throws Exception {
		// Matches the format sent() builds: uid and nickname with no separator.
		return item + ":" + to.getString("uid") + to.getString("nickname");
	}

	private static int sendTapped(PreviewActivity preview) throws Exception {
		// Clears earlier starts so the wait sees only this tap's activity. The tap leaves its
		// choice in the static sendMode.
		shadowOf(preview).clearNextStartedActivities();
		preview.findViewById(R.id.ivSend).performClick();
		TestSupport.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
		return PreviewActivity.sendMode;
	}

	private static FriendListActivity pick(PreviewActivity preview) throws Exception {
		sendTapped(preview);
		FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
		// The adapter stays null until the friend list has loaded.
		TestSupport.waitFor(() -> list.adapter != null);
		return list;
	}

	private static void tap(FriendListActivity list, JSONObject friend) throws Exception {
		// Clicks every row whose nickname matches, using a view freshly made by the adapter.
		for (int i = 0; i < list.adapter.getCount(); i++) {
			if (((Friend) list.adapter.getItem(i)).userName.equals(friend.getString("nickname"))) {
				list.adapter.getView(i, null, null).performClick();
			}
		}
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** After a send the message list opens, the preview closes and the temp file is gone; the stored sent messages. */
	private static String sent(Activity screen, PreviewActivity preview) throws Exception {
		// The message list is started from the screen the send began on, and the temp picture is
		// deleted.
		TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(MessageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(preview.isFinishing());
		assertFalse(new File(AppConfig.imageDir, "temp").exists());
		// The TreeSet sorts the entries, so the order of the joined string does not depend on
		// database order.
		TreeSet<String> sent = new TreeSet<String>();
		for (ChatMessage message : ChatDatabase.getInstance(screen).getAllMessages()) {
			if (message.direction == 0) {
				sent.add(message.messageId + ":" + message.uid + message.userName);
			}
		}
		return String.join(" ", sent);
	}

	private static int sendCount(Activity screen, JSONObject friend) throws Exception {
		return ChatDatabase.getInstance(screen).getFriendById(friend.getInt("uid")).sendCount;
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * A stroke at height y: down at x 20, a move to 60 ten lower, up at 100.
	 */
	private static void stroke(View view, float y) {
		touch(view, MotionEvent.ACTION_DOWN, 20, y);
		touch(view, MotionEvent.ACTION_MOVE, 60, y + 10);
		touch(view, MotionEvent.ACTION_UP, 100, y);
	}

	@Test
	public void rotatedPhotoTakesStrokesInTheFiveBarColoursUndoAndACaption() {
		PreviewActivity preview = CameraTest.preview();
		// The rotated photo comes out 30 wide and 40 high.
		assertEquals("30x40", preview.image.getWidth() + "x" + preview.image.getHeight());
		preview.findViewById(R.id.ivDraw).performClick();
		ShadowLooper.idleMainLooper();
		// The bar is split into five equal bands, each touched at its middle. With a height of
		// 500, the touches land at 50, 150 and so on to 450.
		int part = preview.colorBarIcon.getHeight() / 5;
		int[] colours = { ChatApplication.colorRed, Color.BLUE, Color.GREEN, Color.YELLOW, 0xFFFF4500 };
		for (int i = 0; i < 5; i++) {
			touch(preview.colorBarIcon, MotionEvent.ACTION_DOWN, 5, i * part + part / 2);
			assertEquals(colours[i], ((ColorDrawable) preview.findViewById(R.id.ivColor).getBackground()).getColor());
			stroke(preview.drawView, 40 + 20 * i);
		}
		// Undo removes the fifth stroke, leaving four whose last is yellow.
		preview.findViewById(R.id.ivUndo).performClick();
		List<Paint> strokes = ReflectionHelpers.getField(preview.drawView, "paints");
		assertEquals(4, strokes.size());
		assertEquals(Color.YELLOW, strokes.get(3).getColor());
		// undo starts again from the page the photo gave, not from a screen-sized one
		assertEquals(preview.drawView.getLayoutParams().height, ((Bitmap) ReflectionHelpers.getField(preview.drawView, "bitmap")).getHeight());
		assertEquals(View.GONE, preview.textInput.getVisibility());
		// Turning drawing off lets a touch on the drawing open the caption input.
		preview.findViewById(R.id.ivDraw).performClick();
		touch(preview.drawView, MotionEvent.ACTION_DOWN, 50, 50);
		assertEquals(View.VISIBLE, preview.textInput.getVisibility());
	}

	@Test
	public void wheelSetsOneToTenSeconds() {
		PreviewActivity preview = CameraTest.preview();
		preview.findViewById(R.id.ivTimer).performClick();
		ViewGroup wheel = preview.findViewById(R.id.wheelSecond);
		// Eleven clicks exceed the range of ten steps, so the wheel stops at 1, and in the other
		// direction at 10.
		for (int i = 0; i < 11; i++) {
			wheel.getChildAt(2).performClick();
		}
		assertEquals("1s 1", preview.timerText.getText() + " " + PreviewActivity.timerSeconds);
		for (int i = 0; i < 11; i++) {
			wheel.getChildAt(0).performClick();
		}
		assertEquals("10s 10", preview.timerText.getText() + " " + PreviewActivity.timerSeconds);
	}

	@Test
	public void saveStoresThePictureInTheGalleryOnce() throws Exception {
		PreviewActivity preview = CameraTest.preview();
		preview.findViewById(R.id.ivDl).performClick();
		TestSupport.waitFor(() -> "已保存".equals(preview.saveStateText.getText().toString()));
		// A second save only shows a toast, so a single gallery insert is made.
		preview.findViewById(R.id.ivDl).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(preview.getContentResolver()).getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(preview.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	public void sendModeFollowsTextAndDrawing() throws Exception {
		PreviewActivity preview = CameraTest.preview();
		// No text and no drawing give 0, text gives 2, text with drawing gives 3, and drawing
		// alone gives 1.
		assertEquals(0, sendTapped(preview));
		preview.textInput.setText("你好");
		assertEquals(2, sendTapped(preview));
		preview.findViewById(R.id.ivDraw).performClick();
		stroke(preview.drawView, 50);
		assertEquals(3, sendTapped(preview));
		preview.textInput.setText("");
		assertEquals(1, sendTapped(preview));
	}

	@Test
	public void sendToOneFriendAfterConfirming() throws Exception {
		JSONObject bob = befriend("bob");
		PreviewActivity preview = CameraTest.preview();
		FriendListActivity list = pick(preview);
		// The picture has been written to the temp file by the time the list opens.
		assertTrue(new File(AppConfig.imageDir, "temp").length() > 0);
		tap(list, bob);
		confirm();
		String sent = sent(list, preview);
		assertEquals(entry(received(bob, "!sc-message"), bob), sent);
		assertEquals(1, sendCount(list, bob));
	}

	@Test
	public void groupModeSendsToTheSelectedFriendsJoinedByCommas() throws Exception {
		JSONObject ann = befriend("ann");
		JSONObject bob = befriend("bob");
		JSONObject cat = befriend("cat");
		PreviewActivity preview = CameraTest.preview();
		FriendListActivity list = pick(preview);
		list.findViewById(R.id.btnGroup).performClick();
		// Tapping bob twice deselects him. The sends go to cat then ann, taking consecutive ids,
		// and only ann's and cat's send counts rise.
		for (JSONObject friend : new JSONObject[] { cat, bob, ann, bob }) {
			tap(list, friend);
		}
		list.findViewById(R.id.ivSend).performClick();
		String sent = sent(list, preview);
		int first = received(cat, "!sc-message");
		assertEquals(entry(first, cat) + " " + entry(first + 1, ann), sent);
		assertEquals("1 0", sendCount(list, ann) + " " + sendCount(list, bob));
	}

	@Test
	public void seaButtonDropsThePictureForAStranger() throws Exception {
		PreviewActivity preview = CameraTest.preview();
		FriendListActivity list = pick(preview);
		list.findViewById(R.id.btnDrop).performClick();
		confirm();
		String sent = sent(list, preview);
		JSONObject stranger = TestSupport.signUp(TestSupport.unique("sea"), "pw");
		// A stranger who signs up after the drop fetches it from the sea. The stored sent row has
		// uid 0 and the sea's name.
		assertEquals(received(stranger, "!sc-bottlemessage") + ":0（海泡泡）", sent);
	}

	@Test
	public void quickSendTargetGetsThePictureWithoutTheList() throws Exception {
		JSONObject bob = befriend("bob");
		// Quick send chosen from a friend's popup leaves a target, so the preview's send skips the
		// list and starts the message list itself. The target is cleared afterwards.
		FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		TestSupport.waitFor(() -> list.adapter != null);
		tap(list, bob);
		list.popupWindow.getContentView().findViewById(R.id.btnQuickSend).performClick();
		PreviewActivity preview = CameraTest.preview();
		preview.findViewById(R.id.ivSend).performClick();
		String sent = sent(preview, preview);
		assertEquals(entry(received(bob, "!sc-message"), bob), sent);
		assertEquals(1, sendCount(preview, bob));
		assertNull(PreviewActivity.previewTarget);
	}

	@Test
	public void refusedSendShowsTheServersMessage() throws Exception {
		JSONObject bob = befriend("bob");
		FriendListActivity list = pick(CameraTest.preview());
		// A fresh login from outside replaces the app's session, so the send is refused. The list
		// shows the server's message and stays open.
		TestSupport.post("!sc-login", new JSONObject().put("nickname", me.getString("nickname")).put("password", "secret1"));
		tap(list, bob);
		confirm();
		TestSupport.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list.isFinishing());
	}
}
