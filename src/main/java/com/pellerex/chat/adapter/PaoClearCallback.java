/*
 * Lets the adapter's header clear buttons notify whoever owns the list.
 */
package com.pellerex.chat.adapter;

/**
 * Takes no arguments, so every tap routed here looks the same to the receiver.
 */
public interface PaoClearCallback {
	void onPaoClear();
}
