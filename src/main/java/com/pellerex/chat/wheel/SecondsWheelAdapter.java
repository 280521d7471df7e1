/*
 * Gives WheelView ten labels, each being its index plus one followed by "s".
 */
package com.pellerex.chat.wheel;

import android.content.Context;

/**
 * The items of the seconds wheel: item 0 is "1s", item 9 is "10s".
 */
public class SecondsWheelAdapter {

	public SecondsWheelAdapter(Context context) {
	}

	public int getItemsCount() {
		return 10;
	}

	public String getItem(int index) {
		return (index + 1) + "s";
	}
}
