/*
 * The constructor loads or creates the id and stores it in a static field, so getId returns null
 * until one DeviceInfo has been built.
 */
package com.pellerex.chat.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id for this installation, made once and kept in its own preferences.
 */
public class DeviceInfo {
	private static UUID id;

	public DeviceInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
		String stored = prefs.getString("device_id", null);
		if (stored == null) {
			stored = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is saved before the constructor returns.
			prefs.edit().putString("device_id", stored).commit();
		}
		id = UUID.fromString(stored);
	}

	public static UUID getId() {
		return id;
	}
}
