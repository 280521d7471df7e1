/*
 * Static helpers that keep no state between calls. The picture helpers pass bytes and bitmaps
 * between decode, scale, rotate and encode steps. Several of them rely on ChatApplication's
 * instance, its screen width and AppConfig.imageDir being set before they are called.
 */
package com.pellerex.chat.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pellerex.chat.ChatApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 字符串、图片、文件、通讯录和设备的工具方法
 */
public final class StringUtils {

	public static boolean isNotEmpty(String s) {
		// An empty string fails but "  " passes; use isNotBlank when spaces alone should count as
		// empty.
		return s != null && s.length() > 0;
	}

	public static boolean isNotBlank(String s) {
		// Trims before testing, so " \t" gives false.
		return s != null && s.trim().length() > 0;
	}

	public static String formatTime(long millis) {
		// Makes a new formatter on each call, in the device's default time zone, so no formatter
		// is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** The message screen shows pictures that vanish, so screenshots are blocked. */
	public static boolean shouldBlockScreenshots() {
		return true;
	}

	/** One map per phone number, with the keys cid (contact id), name and tel. */
	public static ArrayList<HashMap<String, String>> readContacts(Context context) {
		// A contact with two numbers gives two maps with the same cid.
		ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return contacts;
		}
		while (cursor.moveToNext()) {
			HashMap<String, String> contact = new HashMap<String, String>();
			contact.put("cid", cursor.getString(0));
			contact.put("name", cursor.getString(1));
			contact.put("tel", cursor.getString(2));
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** Deletes a file, or the files in a folder. */
	public static void clearDirectory(String path) {
		// listFiles gives null for a plain file or a missing path, and those take the else branch.
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				// Only direct children are removed; a sub-folder that still holds files stays in
				// place.
				file.delete();
			}
		} else {
			new File(path).delete();
		}
	}

	/** Writes the bitmap as JPEG to dir/name; a null bitmap writes nothing. */
	public static void saveBitmap(Bitmap bitmap, String dir, String name) {
		if (bitmap == null) {
			return;
		}
		// The folder is made first because FileOutputStream does not create missing parents.
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// Written at quality 90 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Written at full quality, so the bytes are larger than those saveBitmap writes for the
		// same bitmap.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	public static Drawable toDrawable(Bitmap bitmap) {
		// Uses the application's resources, so the drawable gets the screen density.
		return new BitmapDrawable(ChatApplication.getInstance().getResources(), bitmap);
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in 4096-byte chunks until read returns -1.
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	/** Decodes the picture, scaled down by powers of two to about the screen width. */
	public static Bitmap toBitmap(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// The factor doubles while the halved width still reaches the screen width. A
		// 4000-pixel-wide picture on a 1080 screen gets factor 2, because 4000/2 = 2000 still
		// reaches 1080 but 4000/4 = 1000 does not, so it decodes about 2000 wide. When the screen
		// width is unknown (0), the picture decodes at full size.
		while (ChatApplication.screenWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= ChatApplication.screenWidth) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// A null bitmap or zero degrees returns the same object untouched.
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The argument is recycled only when a new bitmap came back, so callers must go on with
		// the returned bitmap only.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * -1 without mounted storage, otherwise how many more pictures of about 1.5 MB fit in the picture
	 * folder after a reserve of 3 MB (0 or less: not enough space).
	 */
	public static int getStorageStatus() {
		// Storage that is not mounted, or is mounted read-only, gives -1.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return -1;
		}
		File dir = new File(AppConfig.imageDir);
		dir.mkdirs();
		// With 9,000,000 usable bytes the result is (9,000,000 − 3,000,000) / 1,500,000 = 4. With
		// 2,000,000 bytes the quotient is negative and integer division cuts it to 0.
		return (int) ((dir.getUsableSpace() - 3000000L) / 1500000L);
	}

	public static boolean hasFrontCamera() {
		CameraInfo info = new CameraInfo();
		// Stops at the first front-facing camera; a device with no cameras gives false.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	/** The group key of a name: the first letter of its first character's pinyin, "A" to "Z", or "#". */
	public static String toPinyin(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char first = name.charAt(0);
		// A Chinese character gives readings such as "zhang1", and the first letter of the first
		// reading is used. Other characters give null and are kept as they are, so "张三" gives "Z",
		// "anna" gives "A" and "7up" gives "#".
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		if (pinyin != null && pinyin.length > 0) {
			first = pinyin[0].charAt(0);
		}
		first = Character.toUpperCase(first);
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}

	/** The phone's device id where it may be read, else ANDROID_ID; never null. */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			// no permission (always from Android 10 on)
		}
		if (id == null) {
			// Falls back to ANDROID_ID whenever the telephony id is missing or could not be read.
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/** The UMENG_CHANNEL meta-data of the manifest, or "". */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing bundle or entry falls through to ""; toString also turns a numeric
			// meta-data value into text.
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return info.metaData.get("UMENG_CHANNEL").toString();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

}
