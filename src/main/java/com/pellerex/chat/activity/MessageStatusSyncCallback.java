/*
 * Applies status changes from the server to stored messages and then reloads the list. Failures
 * and network errors are ignored silently.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.HttpCallback;
import com.pellerex.chat.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageStatusSyncCallback implements HttpCallback {
	final MessageActivity activity;
	
	MessageStatusSyncCallback(MessageActivity msgActivity) {
		this.activity = msgActivity;
	}
	
	@Override
	public void onStart() {
	}
	
	@Override
	public void onFailure(String message) {
	}
	@Override
	public void onError() {
	}
	
	@Override
	public void onSuccess(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray array = jsonObject.getJSONArray("message");
			int length = array.length();
			for(int i = 0; i < length; i ++) {
				JSONObject item = array.getJSONObject(i);
				// Missing fields fall back to 0 or an empty string, and the row is then updated
				// with those values.
				int mid = JsonUtils.getInt(item, "id", 0);
				int status = JsonUtils.getInt(item, "status", 0);
				int face = JsonUtils.getInt(item, "reply", 0);
				int snapshotCount = JsonUtils.getInt(item, "snapnum", 0);
				String lastUpdate = JsonUtils.getString(item, "updatetime", "");
				ChatDatabase.getInstance(activity.getApplicationContext()).updateMessageStatus(mid, status, face, snapshotCount, lastUpdate);
				// Only the first item's updatetime is saved as the last-update marker. An empty
				// array leaves the marker untouched, although the list is still reloaded.
				if(i == 0) {
					ChatApplication application = ChatApplication.getInstance();
					application.putStringPreference("com.pellerex.chat.messagestatelastupdate", lastUpdate);
				}
			}
			activity.reloadMessages();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
