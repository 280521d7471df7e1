/*
 * Called on each finger release while pull-to-refresh is disabled.
 */
package com.pellerex.chat.view;

/**
 * 松开侦听器
 */
public interface ReleaseListener {
	public void onRelease();
}
