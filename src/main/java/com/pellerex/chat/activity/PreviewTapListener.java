/*
 * Forwards TapListener taps from the preview image to PreviewActivity.showTextInput.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.view.TapListener;

final class PreviewTapListener implements TapListener {
	final PreviewActivity activity;
	
	PreviewTapListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTap() {
		// A tap on the photo while drawing is off opens the text box.
		activity.showTextInput();
	}
}
