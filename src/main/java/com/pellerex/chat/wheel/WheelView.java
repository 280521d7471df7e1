/*
 * Copies the adapter's labels into NumberPicker's displayed values over the range 0 to count − 1.
 * It also registers itself as the picker's value listener, so each change fans out to every added
 * WheelChangedListener.
 */
package com.pellerex.chat.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A wheel of the adapter's items, built on NumberPicker. Listeners hear of every change the user
 * makes; setCurrentItem tells them nothing.
 */
public class WheelView extends NumberPicker implements NumberPicker.OnValueChangeListener {
	private final ArrayList<WheelChangedListener> listeners = new ArrayList<WheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps the picker's inner text field from taking focus, so a tap does not open the
		// keyboard.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(this);
	}

	public void setAdapter(SecondsWheelAdapter adapter) {
		String[] labels = new String[adapter.getItemsCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = adapter.getItem(i);
		}
		// The old labels are cleared before the range changes, so NumberPicker never pairs a range
		// with a label array that does not match it; the new labels go in last, once the range
		// fits them.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(labels.length - 1);
		setDisplayedValues(labels);
		// No wrapping, so turning past 10s does not jump back to 1s.
		setWrapSelectorWheel(false);
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public void addChangedListener(WheelChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Every listener gets the new value; the old value and the picker are not passed on.
		for (WheelChangedListener listener : listeners) {
			listener.onWheelChanged(newVal);
		}
	}
}
