/*
 * Receives the contact picked in the add-contacts list when its row is clicked.
 */
package com.pellerex.chat.adapter;

import com.pellerex.chat.model.Contact;

public interface ContactSelectListener {
	void onContactSelected(Contact contact);
}
