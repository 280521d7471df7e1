/*
 * Each test stores its account preferences first. launch() then creates the splash and checks the
 * exact moment it moves on: nothing has started at 1.9 s, and at 2 s the splash is finishing and
 * has started an intent.
 */
package com.pellerex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pellerex.chat.activity.CameraActivity;
import com.pellerex.chat.activity.LoginActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The splash routes to login or camera after 2 s, by the stored account. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent launch() {
		ChatActivity splash = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// 1900 ms is just short of the delay, so no activity may have started yet.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The last 100 ms reach the 2 s mark, when the splash starts the next screen and finishes.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void freshInstallOpensLogin() {
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void storedAccountOpensCamera() {
		// Storing both the uid and the nickname is the case that skips login.
		ChatApplication.getInstance().putStringPreference("com.pellerex.chat.uid", "7");
		ChatApplication.getInstance().putStringPreference("com.pellerex.chat.nickname", "小明");
		assertEquals(CameraActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void uidWithoutNicknameOpensLogin() {
		// A uid without a nickname is not enough to skip login.
		ChatApplication.getInstance().putStringPreference("com.pellerex.chat.uid", "7");
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}
}
