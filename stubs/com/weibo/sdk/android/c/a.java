/*
 * True only when the active network is Wi-Fi.
 */
package com.weibo.sdk.android.c;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Weibo SDK's utility class (a plain stand-in for the Weibo sign-in service, not
 * the SDK): tells whether the device is on Wi-Fi.
 */
public class a {

	public static boolean a(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
