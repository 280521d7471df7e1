/*
 * One listener is built per row and binds that row's friend. The adapter's paoAddListener is read
 * at click time, so a listener set later still gets the tap.
 */
package com.pellerex.chat.adapter;

import android.view.View;

import com.pellerex.chat.model.Friend;

/**
 * Handles clicks on a pao row's add icon. It passes the friend bound at construction to
 * paoAddListener.onPaoAdd, and does nothing when paoAddListener is null.
 */
final class PaoAddClickListener implements View.OnClickListener {
	final FriendListAdapter adapter;
	private final Friend friend;

	PaoAddClickListener(FriendListAdapter adapter, Friend friend) {
		this.adapter = adapter;
		this.friend = friend;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.paoAddListener != null)
			adapter.paoAddListener.onPaoAdd(friend);
	}
}
