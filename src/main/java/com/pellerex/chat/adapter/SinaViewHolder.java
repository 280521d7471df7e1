package com.pellerex.chat.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Represents a line in list
 */
final class SinaViewHolder {
	/**
	 * Caches the row views for SinaListAdapter; the fields stay null until the adapter assigns
	 * them.
	 */
	final SinaListAdapter adapter;
	TextView nameText;
	ImageView rightIcon;
	ImageView shadowImage;
	ProgressBar progressBar;
	ImageView lineImage;

	SinaViewHolder(SinaListAdapter adapter) {
		this.adapter = adapter;
	}
}
