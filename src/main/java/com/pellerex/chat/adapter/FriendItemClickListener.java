package com.pellerex.chat.adapter;

import android.view.View;

import com.pellerex.chat.model.Friend;

/**
 * On a plain click it passes the bound friend to friendListener.onFriendClick. The click is
 * ignored when friendListener is null.
 */
final class FriendItemClickListener implements View.OnClickListener {
	final FriendListAdapter adapter;
	private final Friend friend;

	FriendItemClickListener(FriendListAdapter adapter, Friend friend) {
		this.adapter = adapter;
		this.friend = friend;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.friendListener != null)
			adapter.friendListener.onFriendClick(friend);
	}
}
