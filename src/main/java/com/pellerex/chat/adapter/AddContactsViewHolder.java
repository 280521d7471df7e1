package com.pellerex.chat.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Represents a line in list
 * <p>
 * Holds the views of one row so the adapter can rebind them without looking them up again. The
 * view fields stay null until the adapter assigns them.
 */
final class AddContactsViewHolder {
	TextView nameText;
	ImageView shadowImage;
	ImageView rightIcon;
	ProgressBar progressBar;
	RelativeLayout container;
	ImageView lineImage;
}
