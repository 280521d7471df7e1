/*
 * Maps the timer wheel to the shared static timerSeconds and shows it as a label.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.wheel.WheelChangedListener;

final class PreviewWheelListener implements WheelChangedListener {
	final PreviewActivity activity;
	
	PreviewWheelListener(PreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onWheelChanged(int currentItem) {
		// The wheel index starts at zero, so item 0 means 1 s and item 4 means 5 s.
		PreviewActivity.timerSeconds = currentItem + 1;
		activity.timerText.setText(PreviewActivity.timerSeconds + "s");
	}
}
