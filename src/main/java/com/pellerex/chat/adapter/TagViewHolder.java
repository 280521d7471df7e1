/*
 * Caches the label of a tag row and is stored on the row view as a tag.
 */
package com.pellerex.chat.adapter;

import android.widget.TextView;

final class TagViewHolder {
	TextView  label;
}
