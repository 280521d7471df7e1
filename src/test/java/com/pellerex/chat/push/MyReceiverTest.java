/*
 * Sends JPush broadcasts through the application under Robolectric and checks the receiver's
 * effects: registrations store their id, and an opened notification starts an activity chosen by
 * its custom extra. opened sends one notification, idles the main looper so the receiver runs, and
 * returns the class of the activity it started.
 */
package com.pellerex.chat.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.activity.FriendListActivity;
import com.pellerex.chat.activity.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Push broadcasts reach the manifest's receiver, which stores the token or opens a screen. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	/** Broadcasts an opened notification with the given extras and returns the screen it opens. */
	private static String opened(String extras) {
		// the push service always hands over the notification's text
		Intent notification = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra("cn.jpush.android.ALERT", "你有新消息");
		if (extras != null) {
			notification.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		}
		ChatApplication app = ChatApplication.getInstance();
		app.sendBroadcast(notification);
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// started activity is read.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		// Masking checks FLAG_ACTIVITY_NEW_TASK alone, whatever other flags the start carries.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		return started.getComponent().getClassName();
	}

	@Test
	public void registrationStoresTheTokenAndOpenedNotificationsOpenTheirScreen() {
		ChatApplication app = ChatApplication.getInstance();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg1"));
		// Two registrations in a row: the preference must end up holding the later id.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg2"));
		ShadowLooper.idleMainLooper();
		assertEquals("reg2", app.getStringPreference("com.pellerex.chat.pushtoken", null));

		assertEquals(MessageActivity.class.getName(), opened("{\"custom\":\"newmessage\"}"));
		assertEquals(FriendListActivity.class.getName(), opened("{\"custom\":\"recommend\"}"));
		// No extras, no custom key, an unknown custom value and text that is not JSON all fall
		// back to MessageActivity.
		assertEquals(MessageActivity.class.getName(), opened(null));
		assertEquals(MessageActivity.class.getName(), opened("{\"other\":1}"));
		assertEquals(MessageActivity.class.getName(), opened("{\"custom\":\"other\"}"));
		assertEquals(MessageActivity.class.getName(), opened("not json"));
	}
}
