/*
 * Adapts the network error listener to ApiCallback, turning any request exception into
 * onNetworkError and ignoring it when no callback was given.
 */
package com.pellerex.chat.util;

import com.pellerex.chat.net.ErrorListener;

final class ErrorListenerAdapter implements ErrorListener {

	private final ApiCallback callback;

	ErrorListenerAdapter(ApiCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onError(Exception error) {
		if (callback != null) {
			callback.onNetworkError();
		}
	}

}
