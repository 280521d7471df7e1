package com.pellerex.chat.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Represents a line in list
 * <p>
 * Caches the row views for SinaListAdapter; the fields stay null until the adapter assigns
 * them.
 */
final class SinaViewHolder {
	TextView nameText;
	ImageView rightIcon;
	ImageView shadowImage;
	ProgressBar progressBar;
	ImageView lineImage;
}
