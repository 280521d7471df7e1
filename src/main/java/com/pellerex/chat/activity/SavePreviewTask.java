package com.pellerex.chat.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.pellerex.chat.util.AppConfig;
import com.pellerex.chat.util.StringUtils;

/**
 * Records what the user added to the preview, saves the composed image as a temp file, and then
 * sends it or opens the friend picker.
 */
final class SavePreviewTask extends AsyncTask<Object, Object, Object> {
	final PreviewActivity activity;
	
	SavePreviewTask(PreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		boolean isTextNotEmpty = StringUtils.isNotEmpty(activity.textInput.getText().toString());
		boolean isPaintNotEmpty = activity.drawView.canUndo();
		// sendMode: 0 means nothing added, 1 drawing only, 2 text only, 3 both. Whether anything
		// was drawn is judged by whether the drawing can be undone.
		if(!isTextNotEmpty && !isPaintNotEmpty) {
			PreviewActivity.sendMode = 0;
		} else if(isTextNotEmpty && isPaintNotEmpty) {
			PreviewActivity.sendMode = 3;
		} else if(isTextNotEmpty){
			PreviewActivity.sendMode = 2;
		} else {
			PreviewActivity.sendMode = 1;
		}
		//save image file
		activity.imageLayout.destroyDrawingCache();
		activity.imageLayout.setDrawingCacheEnabled(true);
		activity.imageLayout.buildDrawingCache();
		// The file goes to imageDir/temp, and SendPictureCallback deletes it after a successful
		// send.
		StringUtils.saveBitmap(activity.imageLayout.getDrawingCache(true), AppConfig.imageDir, "temp");
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// With a preset target the picture is sent at once. Otherwise the friend list opens in
		// picture-sending mode.
		if (PreviewActivity.previewTarget != null) {
			activity.sendImage(PreviewActivity.previewTarget);
		} else {
			Intent intent = new Intent(activity.getApplicationContext(),
					FriendListActivity.class);
			intent.putExtra("extra_sendpic", true);
			activity.startActivity(intent);
		}
	}

}
