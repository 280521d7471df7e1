/*
 * Notified by AutoFocusHandler when autofocus finishes on a locked rectangle.
 */
package com.pellerex.chat.view;

/**
 * 聚焦回调接口
 */
public interface FocusCallback {

	public void onFocusDone();
}
