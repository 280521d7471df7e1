/*
 * Static helpers the callbacks use to read reply fields with defaults.
 */
package com.pellerex.chat.util;

import org.json.JSONObject;

/**
 * Reads values from a JSONObject without throwing: a missing or null key gives the default.
 */
public final class JsonUtils {

	/** Numbers come back as text, objects and arrays as their JSON text. */
	public static String getString(JSONObject object, String key, String defaultValue) {
		if (object == null || object.isNull(key)) {
			return defaultValue;
		}
		// isNull has already excluded missing keys, so opt returns a value and toString is not
		// called on null.
		return object.opt(key).toString();
	}

	/** Numeric text such as "5" is accepted. */
	public static int getInt(JSONObject object, String key, int defaultValue) {
		if (object == null) {
			return defaultValue;
		}
		// optInt also gives the default for non-numeric text and truncates fractions, so 2.7 gives
		// 2.
		return object.optInt(key, defaultValue);
	}

}
