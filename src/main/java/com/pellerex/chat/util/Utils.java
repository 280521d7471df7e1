/*
 * Static device, network and string checks with no shared state, plus a recursive delete that
 * empties each folder depth-first before removing it.
 */
package com.pellerex.chat.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.io.File;

/**
 * 设备与应用信息、字符串检查和文件删除
 */
public final class Utils {

	public static String getVersionName(Context context) {
		try {
			// Gives "" when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public static String getMobileType() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getOperator(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Gives "" when there is no telephony service or no operator name.
		return manager == null || manager.getNetworkOperatorName() == null ? "" : manager.getNetworkOperatorName();
	}

	/** "wifi", "mobile" and so on, or "none" without a connection or its type name. */
	@SuppressWarnings("deprecation")
	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// The type name is lowercased, so "WIFI" becomes "wifi" and "MOBILE" becomes "mobile".
		return info == null || info.getTypeName() == null ? "none" : info.getTypeName().toLowerCase();
	}

	public static boolean isNotEmpty(String s) {
		// Same rule as StringUtils.isNotEmpty: null and "" give false.
		return StringUtils.isNotEmpty(s);
	}

	public static boolean isEmail(String s) {
		// Null gives false instead of reaching the matcher.
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	/** Deletes a file, or a folder with all it holds; a missing path is left alone. */
	public static void deleteDirectory(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles is null for a file or a missing path, which ends the recursion there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are deleted first because File.delete fails on a folder that is not empty; for
		// a missing path it just returns false.
		file.delete();
	}

}
