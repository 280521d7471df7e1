/*
 * Toggles friendship for a tapped entry, based only on whether the local database knows its
 * friendId.
 */
package com.pellerex.chat.activity;

import android.view.View;
import android.widget.AdapterView;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.Friend;

final class SinaFriendItemClickListener implements AdapterView.OnItemClickListener {
	final SinaFriendActivity activity;
	
	SinaFriendItemClickListener(SinaFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used directly as the index, because this list has no header row, unlike
		// the message list.
		Friend friend = activity.friends.get(position);
		// unknown users are added first, known friends are removed
		if(ChatDatabase.getInstance(activity.getApplicationContext()).getFriendById(friend.friendId) == null) {
			activity.addFriend(friend);
		} else {
			activity.removeFriend(friend);
		}
	}
}
