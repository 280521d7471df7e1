/*
 * Reports a stored pressed flag to a ShutterButton's listener when run, so the report can be
 * posted for later.
 */
package com.pellerex.chat.view;

final class PressRunnable implements Runnable {
	final ShutterButton button;
	private final boolean pressed;

	PressRunnable(ShutterButton button, boolean pressed) {
		this.button = button;
		this.pressed = pressed;
	}
	
	@Override
	public final void run() {
		button.notifyPressed(pressed);
	}
}
