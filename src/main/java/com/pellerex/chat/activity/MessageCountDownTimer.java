package com.pellerex.chat.activity;

import android.os.CountDownTimer;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.util.ApiClient;
import com.pellerex.chat.util.AppConfig;
import com.pellerex.chat.util.Logger;
import com.pellerex.chat.util.StringUtils;

/**
 * Counts down the viewing time of one received message once per second. When the time runs out,
 * the message is expired both locally and on the server.
 */
final class MessageCountDownTimer extends CountDownTimer {
	private final ChatMessage message;
	final MessageActivity activity;
	
	MessageCountDownTimer(MessageActivity msgActivity, long millisInFuture, ChatMessage message) {
		super(millisInFuture, 1000);
		this.activity = msgActivity;
		this.message = message;
	}
	
	@Override
	public void onFinish() {
		// Undoes one pending countdown. While pendingCount is above zero, the item click listener
		// ignores clicks.
		activity.pendingCount -- ;
		Logger.debug("chatlog","timer :onFinish");
		// The overlay is hidden only if the message that expired is the one currently selected.
		if (message.id == activity.selectedMessage.id) {
			activity.hideOverlay();
		}
		message.status = 1;
		message.photoPath = "";
		// The cached image file is named by messageId, and it is deleted together with the stored
		// photo path.
		StringUtils.deleteFile(AppConfig.imageDir + "/"
				+ message.messageId);
		ChatDatabase
				.getInstance(activity.getApplicationContext())
				.updateMessage(message);
		// Reports the expiry to the server, with an empty reply string.
		ApiClient.replyItem(activity.getApplicationContext(),
				message.uid,
				message.messageId, "");
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division rounds down: 4999 ms left shows as 4 seconds.
		long secondsLeft = millisUntilFinished / 1000;
		Logger.debug("chatlog", "timer :" + secondsLeft + "s");
		if (message.displayed) {
			activity.countdownText.setText((secondsLeft) + "秒");
		}
		message.timeDuration = (int) secondsLeft;
		activity.adapter.notifyDataSetChanged();
	}
}
