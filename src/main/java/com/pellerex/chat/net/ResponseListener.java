/*
 * Set through HttpRequest.setResponseListener; a non-2xx reply never reaches it.
 */
package com.pellerex.chat.net;

/**
 * Given the body of a 2xx reply, as UTF-8 text, on the main thread.
 */
public interface ResponseListener {
	void onResponse(String response);
}
