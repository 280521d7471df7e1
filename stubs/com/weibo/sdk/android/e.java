/*
 * a() ignores its arguments and returns a new object on each call.
 */
package com.weibo.sdk.android;

/**
 * Stand-in for the Weibo SDK's entry object (a plain stand-in for the Weibo sign-in service, not
 * the SDK): made for an app key and redirect URL, and told whether the device is on Wi-Fi.
 */
public class e {
	public static boolean e;

	public static e a(String appKey, String redirectUrl) {
		return new e();
	}
}
