/*
 * paoClearListener is read on each click rather than at construction, so setting or replacing it
 * on the adapter later takes effect at once.
 */
package com.pellerex.chat.adapter;

import android.view.View;

/**
 * Sends taps on the pinned header's clear button to paoClearListener.onPaoClear, as
 * SectionHeaderClickListener does for a row's own header. With no listener set, nothing happens.
 */
final class PinnedHeaderClickListener implements View.OnClickListener {
	final FriendListAdapter adapter;

	PinnedHeaderClickListener(FriendListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.paoClearListener != null)
			adapter.paoClearListener.onPaoClear();
	}
}
