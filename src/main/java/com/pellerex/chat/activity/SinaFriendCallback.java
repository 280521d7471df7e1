package com.pellerex.chat.activity;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.util.HttpCallback;
import com.pellerex.chat.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks one add-friend request. isAdding is true while the request runs and is reset on every
 * outcome.
 */
final class SinaFriendCallback implements HttpCallback {
	final SinaFriendActivity activity;
	private final Friend friend;
	
	SinaFriendCallback(SinaFriendActivity activity, Friend friend) {
		this.activity = activity;
		this.friend = friend;
	}
	
	@Override
	public void onStart() {
		friend.isAdding = true;
		activity.notifyListChanged();
	}
	@Override
	public void onFailure(String message) {
		friend.isAdding = false;
		activity.notifyListChanged();
	}
	@Override
	public void onError() {
		friend.isAdding = false;
		activity.notifyListChanged();
	}
	@Override
	public void onSuccess(String response) {
		friend.isAdding = false;
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject item = jsonObject.getJSONObject("message");
			Friend addFriend = new Friend();
			// The reply gives fuid as the uid. Status 1 means already a friend.
			addFriend.uid  = JsonUtils.getInt(item, "fuid", 0);
			addFriend.isFriend  = JsonUtils.getInt(item, "status", 0) == 1;
			addFriend.nickname  = JsonUtils.getString(item, "nickname", "");
			ChatDatabase.getInstance(activity.getApplicationContext()).insertFriend(addFriend);
			//refresh list data
			activity.refreshFriendList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so the cleared isAdding is always shown.
		activity.notifyListChanged();
	}
}
