package com.pellerex.chat.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Represents a line in list
 * <p>
 * Caches the views of one row for FriendListAdapter; the view fields are null until assigned.
 */
final class FriendViewHolder {
	TextView nameText;
	ImageView sinaIcon;
	ImageView shadowImage;
	ImageView lineImage;
	ImageView rightIcon;
}
