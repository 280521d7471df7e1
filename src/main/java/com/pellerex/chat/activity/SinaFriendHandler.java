/*
 * Updates the friend screen from handler messages. what 0 shows the empty text instead of the
 * list. what 2 binds the friends list to the ListView, or refreshes it if already bound.
 */
package com.pellerex.chat.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pellerex.chat.adapter.SinaListAdapter;

final class SinaFriendHandler extends Handler {
	final SinaFriendActivity activity;
	
	SinaFriendHandler(SinaFriendActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			activity.emptyText.setVisibility(View.VISIBLE);
			activity.friendList.setVisibility(View.GONE);
			break;
		case 2:
			// The adapter is created on the first what 2 message, and later messages only notify
			// it.
			if(activity.adapter == null) {
				activity.adapter = new SinaListAdapter(activity.getApplicationContext(), activity.friends);
				activity.friendList.setAdapter(activity.adapter);
			} else {
				activity.adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
