/*
 * Holds only the adapter, so one instance can serve every section header; the listener field is
 * looked up on each tap.
 */
package com.pellerex.chat.adapter;

import android.view.View;

/**
 * Sends taps on the clear button of a row's section header to paoClearListener.onPaoClear. A tap
 * is ignored when no paoClearListener is set.
 */
final class SectionHeaderClickListener implements View.OnClickListener {
	final FriendListAdapter adapter;

	SectionHeaderClickListener(FriendListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.paoClearListener != null)
			adapter.paoClearListener.onPaoClear();
	}
}
