/*
 * Called by DrawView on a touch-down while drawing is disabled.
 */
package com.pellerex.chat.view;

/**
 * 点按事件侦听器
 */
public interface TapListener {
	
	public void onTap();//点按事件处理回调函数
}
