/*
 * Handles an add-friend request from SinaFriendActivity's list. The row's loading flag is set and
 * cleared around the request, and each change is redrawn through sendUpdateMessage. A reply also
 * stores the new friend locally and marks the friend list as changed.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.util.HttpCallback;
import com.pellerex.chat.util.JsonUtils;
import com.pellerex.chat.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks one add-friend request. loading is true while the request runs and is reset on every
 * outcome.
 */
final class SinaFriendAddCallback implements HttpCallback {
	final SinaFriendActivity activity;
	private final Friend friend;
	
	SinaFriendAddCallback(SinaFriendActivity activity, Friend friend) {
		this.activity = activity;
		this.friend = friend;
	}
	
	@Override
	public void onStart() {
		friend.loading = true;
		activity.sendUpdateMessage();
	}
	@Override
	public void onFailure(String message) {
		friend.loading = false;
		activity.sendUpdateMessage();
	}
	@Override
	public void onError() {
		friend.loading = false;
		activity.sendUpdateMessage();
	}
	@Override
	public void onSuccess(String response) {
		friend.loading = false;
		try {
			JSONObject jsonObject = new JSONObject(response);
			// If the body or its "message" object is malformed, the catch logs it and neither the
			// insert nor markFriendsChanged runs.
			JSONObject item = jsonObject.getJSONObject("message");
			// A new Friend is built from the reply; the list's own friend object only has loading
			// changed.
			Friend addFriend = new Friend();
			// The reply gives fuid as the uid. Status 1 means already a friend.
			addFriend.friendId  = JsonUtils.getInt(item, "fuid", 0);
			addFriend.isFriend  = JsonUtils.getInt(item, "status", 0) == 1;
			// Missing keys give the defaults: fuid 0 and an empty nickname.
			addFriend.userName  = JsonUtils.getString(item, "nickname", "");
			addFriend.firstCharacter = StringUtils.toPinyin(addFriend.userName);
			ChatDatabase.getInstance(activity.getApplicationContext()).insertFriend(addFriend);
			//refresh list data
			activity.markFriendsChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so the cleared loading is always shown.
		activity.sendUpdateMessage();
	}
}
