/*
 * Called when the user releases a pull past the refresh threshold.
 */
package com.pellerex.chat.view;

/**
 * 刷新侦听器
 */
public interface RefreshListener {
	public void onRefresh();
}
