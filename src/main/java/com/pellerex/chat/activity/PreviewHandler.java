/*
 * Runs image-saving UI updates for the preview screen. what 0 shows the saving dialog. what 1
 * closes it, confirms the save and disables the download icon.
 */
package com.pellerex.chat.activity;

import android.os.Handler;
import android.os.Message;

import com.pellerex.chat.R;

final class PreviewHandler extends Handler {
	final PreviewActivity activity;
	
	PreviewHandler(PreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			activity.showProgress("正在保存...");
			break;
		case 1:
			activity.dismissProgress();
			activity.showToast("图片保存成功!");
			activity.markSaved();
			activity.saveStateText.setText("已保存");
			activity.downloadIcon.setImageResource(R.drawable.camera_save_complete_2x);
			// With the icon disabled, the same preview cannot start a second save.
			activity.downloadIcon.setEnabled(false);
			break;
		}
	}
}
