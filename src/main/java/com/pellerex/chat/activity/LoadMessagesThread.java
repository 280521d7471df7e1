/*
 * Runs activity.loadMessages(true) on its own thread once started. The pull-to-refresh listener
 * passes false instead.
 */
package com.pellerex.chat.activity;

final class LoadMessagesThread extends Thread {
	final MessageActivity activity;
	
	LoadMessagesThread(MessageActivity msgActivity) {
		this.activity = msgActivity;
	}
	
	@Override
	public void run() {
		activity.loadMessages(true);
	}

}
