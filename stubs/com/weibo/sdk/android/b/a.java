/*
 * Completes sign-in synchronously, drops its constructor arguments and never reports cancel or
 * failure.
 */
package com.weibo.sdk.android.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.e;
import com.weibo.sdk.android.g;

import java.util.UUID;

/**
 * Stand-in for the Weibo SDK's single sign-on handler (a plain stand-in for the Weibo sign-in
 * service, not the SDK). A sign-in completes at once through the listener with a new token, a
 * lifetime of one day and the Weibo uid of the JVM system property "weibo.uid" (default 1000001).
 */
public class a {

	public a(Activity activity, e weibo) {
	}

	public void a(g listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "86400");
		values.putString("uid", System.getProperty("weibo.uid", "1000001"));
		listener.a(values);
	}

	/** The stand-in opens no sign-in screen, so no result comes back to it. */
	public void a(int requestCode, int resultCode, Intent data) {
	}
}
