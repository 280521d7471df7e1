/*
 * Adds press and click reporting to RotateImageView for a single ShutterListener.
 * drawableStateChanged spots press changes by comparing with the last seen state. A press is
 * reported immediately, while a release is posted through PressRunnable and reported after the
 * current state change completes. performClick forwards each click to the listener.
 */
package com.pellerex.chat.view;

import android.content.Context;
import android.util.AttributeSet;

public class ShutterButton extends RotateImageView {
    
	private ShutterListener shutterListener;
    
	private boolean wasPressed;

    public ShutterButton(Context context) {
        super(context);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void notifyPressed(boolean pressed) {
        if (this.shutterListener != null) {
        	this.shutterListener.onPressStateChanged(this, pressed);
        }
    }

    /**
     * 快门监听器
     * @param listener ShutterListener
     */
    public final void setShutterListener(ShutterListener listener) {
    	this.shutterListener = listener;
    }

    @Override
    /**
     * 画状态改变
     */
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        // Only real transitions notify; repeated state changes with the same pressed value are
        // ignored.
        if (pressed != wasPressed) {
            if (!pressed) {
                post(new PressRunnable(this, pressed));
            } else {
                notifyPressed(pressed);
            }
            wasPressed = pressed;
        }
    }

    @Override
    public boolean performClick() {
        // The listener runs after the normal click handling, and super's return value is kept.
        boolean returnValue = super.performClick();
        if (this.shutterListener != null) {
        	this.shutterListener.onShutterClick(this);
        }
        return returnValue;
    }
}
