/*
 * Sends the server one clear request naming every message loaded in the activity, with
 * DeleteMessagesCallback handling the reply.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.util.ApiClient;

final class ClearMessagesAction implements Action {
	final MessageActivity activity;
	
	ClearMessagesAction(MessageActivity msgActivity) {
		this.activity = msgActivity;
	}
	
	@Override
	public void execute() {
		// Joins the ids of every loaded message with commas and no trailing comma, e.g. "3,8,12".
		// An empty list sends "".
		StringBuilder ids = new StringBuilder();
		// The size is read once before the loop, so the message list must not change while the ids
		// are joined.
		int length = activity.messages.size();
		for(int i = 0; i < length; i ++) {
			ChatMessage message = activity.messages.get(i);
			int mid = message.messageId;
			if(i == length - 1) {
				ids.append(mid);
			} else {
				ids.append(mid + ",");
			}
		}
		ApiClient.clearItem(
				activity.getApplicationContext(), 
				ids.toString(), 
				new DeleteMessagesCallback(this));
	}
	
}
