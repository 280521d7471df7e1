/*
 * Receives ChatActivity's delayed message. Code 0 opens LoginActivity and code 1 opens
 * CameraActivity; in both cases the activity finishes, so Back cannot return to it. Any other code
 * does nothing.
 */
package com.pellerex.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pellerex.chat.activity.CameraActivity;
import com.pellerex.chat.activity.LoginActivity;

final class SplashHandler extends Handler {

	final ChatActivity activity;

	SplashHandler(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 0:
			Intent intent = new Intent(this.activity.getApplicationContext(),
					LoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
			break;
		case 1:
			Intent intent2 = new Intent(this.activity.getApplicationContext(),
					CameraActivity.class);
			activity.startActivity(intent2);
			activity.finish();
			break;
		}
	}
}
