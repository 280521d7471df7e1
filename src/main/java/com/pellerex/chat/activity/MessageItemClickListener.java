package com.pellerex.chat.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.pellerex.chat.R;

final class MessageItemClickListener implements AdapterView.OnItemClickListener {
	final MessageActivity activity;
	
	MessageItemClickListener(MessageActivity msgActivity) {
		this.activity = msgActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ignore clicks on the header and while a countdown is running
		if(position > 0 && activity.pendingCount <= 0) {
			// Position 0 is the header, so list position n maps to messages index n - 1.
			activity.selectedMessage = activity.messages.get(position - 1);
			// Only received messages respond to clicks, and the official sender -123 is excluded as well.
			if(activity.selectedMessage.direction != 1 || activity.selectedMessage.uid == -123) {
				return;
			}
			switch(activity.selectedMessage.status) {
			case 1:
			case 3:
				// Opens the reply popup with empty text, and only if it is not already showing.
				if(!activity.replyPopup.isShowing()) {
					activity.replyEdit.setText("");
					activity.replyPopup.showAtLocation(
							(View) activity.findViewById(R.id.relTop), Gravity.CENTER_HORIZONTAL,
							0, 0);
					activity.replyPopup.update();
				}
				break;
			case 6:
				// Status 6 is reset to 0 in memory only. The database is not updated here.
				activity.selectedMessage.status = 0;
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
	
}
