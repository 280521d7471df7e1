/*
 * Bridges ReleaseListener from the view package to MessageActivity, which owns the overlay that
 * hideOverlay closes.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.view.ReleaseListener;

/**
 * Hides the activity's overlay when a release is reported.
 */
final class MessageReleaseListener implements ReleaseListener {
	final MessageActivity activity;
	
	MessageReleaseListener(MessageActivity msgActivity) {
		this.activity = msgActivity;
	}
	
	@Override
	public void onRelease() {
		activity.hideOverlay();
	}
}
