/*
 * Used by HttpRequest, which passes on only the IOException it caught.
 */
package com.pellerex.chat.net;

/**
 * Told on the main thread when a request fails: an I/O error or a status other than 2xx.
 */
public interface ErrorListener {
	void onError(Exception error);
}
