package com.pellerex.chat.adapter;

import android.view.View;

import com.pellerex.chat.model.Friend;

/**
 * Handles plain clicks, since it implements OnClickListener. It passes the friend bound at
 * construction to headerListener.onFriendClick, and does nothing when headerListener is null.
 */
final class FriendItemLongClickListener implements View.OnClickListener {
	final FriendListAdapter adapter;
	private final Friend friend;

	FriendItemLongClickListener(FriendListAdapter adapter, Friend friend) {
		this.adapter = adapter;
		this.friend = friend;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.headerListener != null)
			adapter.headerListener.onFriendClick(friend);
	}
}
