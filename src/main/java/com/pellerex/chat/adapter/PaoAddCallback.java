/*
 * Lets the friend list adapter report an add tap without knowing the activity.
 */
package com.pellerex.chat.adapter;

import com.pellerex.chat.model.Friend;

/**
 * Receives the friend captured when the row's listener was made; PaoAddClickListener calls
 * it.
 */
public interface PaoAddCallback {
	void onPaoAdd(Friend bean);
}
