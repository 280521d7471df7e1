package com.pellerex.chat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.pellerex.chat.util.MediaStoreUtils;
import com.pellerex.chat.util.StringUtils;

/**
 * Renders the preview layout to bytes in the background, adds the image to the media store and
 * announces it with a broadcast. It signals the start and the end through handler messages 0 and
 * 1.
 */
final class SaveImageTask extends AsyncTask<Object, Object, Object> {
	final PreviewActivity activity;
	
	SaveImageTask(PreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// save image
		activity.handler.sendEmptyMessage(0);
		// Destroying the old cache first makes the rebuilt cache show the layout as it looks now,
		// with the current drawing and text.
		activity.imageLayout.destroyDrawingCache();
		activity.imageLayout.setDrawingCacheEnabled(true);
		activity.imageLayout.buildDrawingCache();
		byte[] data = StringUtils.bitmapToBytes(activity.imageLayout.getDrawingCache(true));
		// A single timestamp is used both for the file name and for the media store entry.
		long nowTime = System.currentTimeMillis();
		String fileName = activity.formatFileName(nowTime);
		String imageName = fileName + ".jpg";
		// One-element array that insertImage receives as an out-parameter. Its value is not read
		// here.
		int[] result = new int[1];
		Uri uri = MediaStoreUtils.insertImage(activity.getContentResolver(), fileName, nowTime, 
				MediaStoreUtils.DIRECTORY, imageName, data, result);
		Intent mediaScanIntent = new Intent(
				"com.android.camera.NEW_PICTURE", uri);
		activity.sendBroadcast(mediaScanIntent);
		activity.handler.sendEmptyMessage(1);
		return null;
	}
}
