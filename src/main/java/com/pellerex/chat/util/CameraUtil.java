/*
 * Chooses the capture size for a camera's parameters and remembers it in the default shared
 * preferences.
 */
package com.pellerex.chat.util;

import android.content.Context;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Sets a picture size and stores it as "WxH" under pref_camera_picturesize_key.
 */
public final class CameraUtil {

	/** The back camera takes its largest size, the front camera its first one. */
	@SuppressWarnings("deprecation")
	public static void initPictureSize(Context context, Camera.Parameters parameters, boolean frontCamera) {
		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		Camera.Size size = sizes.get(0);
		// The !frontCamera test stops the loop at once for the front camera. For the back camera,
		// sizes 640x480, 1280x720 and 1024x768 give areas 307200, 921600 and 786432, so 1280x720
		// is chosen.
		for (int i = 1; i < sizes.size() && !frontCamera; i++) {
			if (sizes.get(i).width * sizes.get(i).height > size.width * size.height) {
				size = sizes.get(i);
			}
		}
		parameters.setPictureSize(size.width, size.height);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("pref_camera_picturesize_key", size.width + "x" + size.height).commit();
	}

	public static void initPictureSize(Context context, Camera.Parameters parameters) {
		initPictureSize(context, parameters, false);
	}

}
