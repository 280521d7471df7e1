/*
 * The server is started before any activity, so the app's first requests find it, and it is
 * stopped only at the end. The splash's delay is played out on the main looper. The started
 * activity's class is then loaded by name, so whatever screen the splash chose can be built.
 */
package com.pellerex.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.ChatApiServer;

/**
 * The app's start: runs the API replacement, points the proxy setting at it, launches the
 * launcher activity through the real ChatApplication and shows the screen the splash opens.
 * Run with {@code mvn test -Dtest=Start}; not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Port 0 lets the replacement take a free port, which port() reads back.
		ChatApiServer server = ChatApiServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// The app's https traffic goes through the replacement's TLS port.
		TestSupport.tunnel(server.tlsPort());
		Activity splash = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// Two seconds of main-looper time let the splash's delayed start fire.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The splash's intent is passed on, so the next screen gets its extras.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Opened " + screen.getClass().getSimpleName());
		server.stop();
	}
}
