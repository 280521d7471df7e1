/*
 * Passes camera autofocus results into a FocusRectangle, marking success or failure when the
 * rectangle is locked or still focusing and then refreshing its background. Only a locked
 * rectangle also notifies the FocusCallback.
 */
package com.pellerex.chat.view;

import android.hardware.Camera;

public final class AutoFocusHandler implements Camera.AutoFocusCallback {

	final FocusRectangle focusRect;

	// 聚焦回调
	private FocusCallback callback;
	
	public AutoFocusHandler(FocusRectangle focusRect) {
		this.focusRect = focusRect;
		callback = null;
	}
	
	/**
	 * 聚焦回调
	 * @param callback FocusCallback
	 */
	public final void setCallback(FocusCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 自动聚焦
	 */
	@Override
	public final void onAutoFocus(boolean succeeded, Camera c) {
		if (focusRect.isLocked()) {
			if (succeeded) {
				focusRect.state = focusRect.STATE_SUCCEEDED;
			} else {
				focusRect.state = focusRect.STATE_FAILED;
			}
			// Requires setCallback to have been called first; the constructor leaves callback
			// null.
			callback.onFocusDone();
			
		} else if (focusRect.state == focusRect.STATE_FOCUSING) {
			if (succeeded) {
				focusRect.state = focusRect.STATE_SUCCEEDED;
			} else {
				focusRect.state = focusRect.STATE_FAILED;
			}
		}
		focusRect.updateBackground();
	}
}
