/*
 * Lets a listener receive the friend bound to a clicked list row.
 */
package com.pellerex.chat.adapter;

import com.pellerex.chat.model.Friend;

public interface FriendClickCallback {
	void onFriendClick(Friend bean);
}
