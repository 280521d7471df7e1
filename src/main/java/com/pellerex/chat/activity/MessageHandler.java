/*
 * Handles the message activity's UI signals: what 0 ends the pull-to-refresh animation, and what 1
 * hides the loading layout. Any other code is ignored.
 */
package com.pellerex.chat.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MessageHandler extends Handler {
	final MessageActivity activity;
	
	MessageHandler(MessageActivity msgActivity) {
		this.activity = msgActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what) {
		case 0:
			activity.listView.finishRefresh();
			break;
		case 1:
			activity.loadingLayout.setVisibility(View.GONE);
			break;
		}
	}
}
