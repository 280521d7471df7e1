/*
 * WheelView calls this with the picker's new value on each change.
 */
package com.pellerex.chat.wheel;

/**
 * Told the zero-based index of the item the user turned the wheel to.
 */
public interface WheelChangedListener {
	void onWheelChanged(int currentItem);
}
