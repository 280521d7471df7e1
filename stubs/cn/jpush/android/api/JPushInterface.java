/*
 * Keeps JPush's action and extra names; both calls return at once, where the SDK starts its
 * service and tags devices.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): only the members the app
 * calls. The action strings are the ones of MyReceiver's manifest entry; no push service runs, so a
 * registration or notification arrives only as a broadcast with these actions and extras.
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** Does nothing: there is no push service to start. */
	public static void init(Context context) {
	}

	/** Does nothing: there is no push server to tag the device with. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}
