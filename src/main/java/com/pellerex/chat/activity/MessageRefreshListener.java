/*
 * Pull-to-refresh handler that reloads messages with loadMessages(false).
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.view.RefreshListener;

final class MessageRefreshListener implements RefreshListener {
	final MessageActivity activity;
	
	MessageRefreshListener(MessageActivity msgActivity) {
		this.activity = msgActivity;
	}
	
	@Override
	public void onRefresh() {
		activity.loadMessages(false);
	}
	
}
