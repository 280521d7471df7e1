/*
 * Shows progress while the server deletes the messages, and on success clears the local database,
 * the in-memory list and the screen, in that order.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.HttpCallback;

final class DeleteMessagesCallback implements HttpCallback {
	final ClearMessagesAction action;
	
	DeleteMessagesCallback(ClearMessagesAction action) {
		this.action = action;
	}
	
	@Override
	public void onStart() {
		action.activity.showProgress("正在删除...");
	}
	
	@Override
	public void onFailure(String message) {
		action.activity.dismissProgress();
		action.activity.showToast(message);
	}

	@Override
	public void onError() {
		action.activity.dismissProgress();
		action.activity.showToast("网络异常");
	}

	@Override
	public void onSuccess(String response) {
		action.activity.dismissProgress();
		// Local rows are removed only after the server reports success, so a failed request leaves
		// the history intact.
		ChatDatabase.getInstance(action.activity.getApplicationContext()).deleteAllMessages();
		action.activity.messages.clear();
		action.activity.reloadMessages();
	}
}
