/*
 * Static wrappers over android.util.Log at debug and info level: the one-argument forms log under
 * the shared tag field, the two-argument forms under the caller's tag.
 */
package com.pellerex.chat.util;

import android.util.Log;

/**
 * 日志输出
 */
public final class Logger {
	private static final String TAG = "pellerexchat";

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

}
