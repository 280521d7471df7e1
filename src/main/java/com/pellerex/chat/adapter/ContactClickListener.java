/*
 * Forwards a click on one contact row to the owning adapter's selection listener.
 */
package com.pellerex.chat.adapter;

import android.view.View;

import com.pellerex.chat.model.Contact;

final class ContactClickListener implements View.OnClickListener {

	private final Contact contact;

	final AddContactsFriendListAdapter owner;
	ContactClickListener(
			AddContactsFriendListAdapter adapter,
			Contact c) {
		owner = adapter;
		contact = c;
	}

	@Override
	public final void onClick(View v) {
		// The listener is read at click time; a null contact or an unset listener makes the click
		// do nothing.
		if (contact != null && owner.listener != null)
			owner.listener.onContactSelected(contact);
	}

}
