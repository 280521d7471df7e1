package com.pellerex.chat.activity;

import android.view.View;
import android.widget.AdapterView;

final class MessageItemLongClickListener implements
		AdapterView.OnItemLongClickListener {
	final MessageActivity activity;
	
	MessageItemLongClickListener(MessageActivity msgActivity) {
		this.activity = msgActivity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The header takes position 0, hence position - 1; a press on it selects nothing.
		if (position == 0)
			return false;
		activity.selectedMessage = activity.messages.get(position - 1);
		if (activity.selectedMessage.status == 7
				|| activity.selectedMessage.status == 11) {
			activity.showMessage(activity.selectedMessage);
		}
		// Returning false leaves the long click unconsumed. The message is shown only for status 7
		// or 11, and the release hides it again.
		return false;
	}

}
