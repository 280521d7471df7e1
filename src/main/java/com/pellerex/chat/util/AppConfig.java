/*
 * Holds one shared path, and imageDir stays null until init runs.
 */
package com.pellerex.chat.util;

import android.content.Context;

import java.io.File;

/**
 * The app's picture folder: received pictures by message id and the outgoing "temp" picture.
 */
public final class AppConfig {
	public static String imageDir;

	/** Called from ChatApplication.onCreate: the app's own external files folder, or its files folder. */
	public static void init(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, and the internal
		// files folder is used then.
		imageDir = (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}

}
