package com.pellerex.chat.view;

/**
 * Receives a ShutterButton's clicks and its pressed and released transitions.
 */
public interface ShutterListener {
	void onShutterClick(ShutterButton button);
	void onPressStateChanged(ShutterButton button, boolean pressed);
}
