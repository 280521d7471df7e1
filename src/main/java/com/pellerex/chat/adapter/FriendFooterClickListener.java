package com.pellerex.chat.adapter;

import android.view.View;

/**
 * Sends footer taps to itemListener.onFooterClick. A tap is ignored when no itemListener is set.
 */
final class FriendFooterClickListener implements View.OnClickListener {
	final FriendListAdapter adapter;

	FriendFooterClickListener(FriendListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.itemListener != null)
			adapter.itemListener.onFooterClick();
	}
}
