package com.pellerex.chat.activity;

import com.pellerex.chat.view.ReleaseListener;

/**
 * Hides the activity's overlay when a release is reported.
 */
final class MessageBottomCallback implements ReleaseListener {
	final MessageActivity activity;
	
	MessageBottomCallback(MessageActivity msgActivity) {
		this.activity = msgActivity;
	}
	
	@Override
	public void onRelease() {
		activity.hideOverlay();
	}
}
