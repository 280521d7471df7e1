package com.pellerex.chat.adapter;

import com.pellerex.chat.model.Friend;

/**
 * Receives the friend captured when the row's listener was made; FriendItemLongClickListener calls
 * it.
 */
public interface FriendClickCallback {
	void onFriendClick(Friend bean);
}
