/*
 * Reads the EXIF orientation of an in-memory JPEG, then registers a MediaStore image row that
 * carries that rotation, then streams the bytes into the row's uri. The rotation also goes back to
 * the caller through a one-element array, so the caller can turn its own copy of the picture to
 * match what the gallery records.
 */
package com.pellerex.chat.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a JPEG into the phone's gallery through MediaStore.
 */
public final class MediaStoreUtils {
	/** The gallery folder, relative to the shared storage. */
	public static final String DIRECTORY = Environment.DIRECTORY_DCIM + "/Camera";

	/**
	 * Inserts the picture as directory/filename and writes its bytes. degree[0] gets the rotation
	 * from its EXIF orientation. Returns the new uri, or null when it could not be saved.
	 */
	public static Uri insertImage(ContentResolver cr, String title, long dateTaken, String directory,
			String filename, byte[] jpegData, int[] degree) {
		// Reset first, so that unreadable EXIF data leaves 0 in the caller's array instead of an
		// earlier value.
		degree[0] = 0;
		try {
			int orientation = new ExifInterface(new ByteArrayInputStream(jpegData))
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations count: ORIENTATION_ROTATE_270 gives 270, while a
			// mirrored or missing tag gives 0.
			degree[0] = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		ContentValues values = new ContentValues();
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, filename);
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.ORIENTATION, degree[0]);
		// RELATIVE_PATH exists only from Android 10 on, so older systems get no folder from this
		// method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(Images.Media.RELATIVE_PATH, directory);
		}
		// A null uri means the row could not be made, and nothing has been written yet.
		Uri uri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			return null;
		}
		try {
			OutputStream out = cr.openOutputStream(uri);
			out.write(jpegData);
			out.close();
		} catch (IOException e) {
			// A failed write removes the row again, so the gallery keeps no entry without picture
			// data.
			cr.delete(uri, null, null);
			return null;
		}
		return uri;
	}

}
