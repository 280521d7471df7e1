package com.pellerex.chat.adapter;

import android.view.View;

/**
 * Calls the same itemListener.onFooterClick as the footer listener, so the receiver cannot tell
 * header taps from footer taps. With no listener set, nothing happens.
 */
final class FriendHeaderClickListener implements View.OnClickListener {
	final FriendListAdapter adapter;

	FriendHeaderClickListener(FriendListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.itemListener != null)
			adapter.itemListener.onFooterClick();
	}
}
