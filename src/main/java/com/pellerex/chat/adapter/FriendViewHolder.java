package com.pellerex.chat.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Represents a line in list
 */
final class FriendViewHolder {
	/**
	 * Caches the views of one row for FriendListAdapter; the view fields are null until assigned.
	 */
	final FriendListAdapter adapter;
	TextView nameText;
	ImageView sinaIcon;
	ImageView shadowImage;
	ImageView lineImage;
	ImageView rightIcon;

	FriendViewHolder(FriendListAdapter adapter) {
		this.adapter = adapter;
	}
}
