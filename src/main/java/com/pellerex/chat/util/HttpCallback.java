/*
 * Its implementers write onError, while ApiCallback callers still invoke onNetworkError.
 */
package com.pellerex.chat.util;

/**
 * ApiCallback whose network error is reported as onError.
 */
public interface HttpCallback extends ApiCallback {
	void onError();

	@Override
	default void onNetworkError() {
		onError();
	}
}
