/*
 * Stores newly received messages from the server and then reloads the message list. showDialog
 * decides whether a progress dialog appears while the request runs. On failure or error the user
 * sees a toast, the dialog closes, and handler message 0 stops the pull-to-refresh animation.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.util.HttpCallback;
import com.pellerex.chat.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageSyncCallback implements HttpCallback {
	final MessageActivity activity;
	private final boolean showDialog;
	
	MessageSyncCallback(MessageActivity msgActivity, boolean showDialog) {
		this.activity = msgActivity;
		this.showDialog = showDialog;
	}
	
	@Override
	public void onStart() {
		if(showDialog) {
			activity.showProgress("加载中...");
		}
	}
	@Override
	public void onFailure(String message) {
		activity.showToast(message);
		activity.dismissProgress();
		// Without this the pull-to-refresh header would keep spinning after a failed request.
		activity.handler.sendEmptyMessage(0);
	}
	@Override
	public void onError() {
		activity.showToast("网络错误");
		activity.dismissProgress();
		activity.handler.sendEmptyMessage(0);
	}
	
	@Override
	public void onSuccess(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray array = jsonObject.getJSONArray("message");
			int length = array.length();
			for(int i = 0; i < length; i ++) {
				JSONObject item = array.getJSONObject(i);
				ChatMessage message = new ChatMessage();
				// Missing fields fall back to 0 or an empty string.
				message.messageId = JsonUtils.getInt(item, "id", 0);
				message.uid = JsonUtils.getInt(item, "uid", 0);
				message.photoPath = JsonUtils.getString(item, "pic", "");
				message.content = JsonUtils.getString(item, "content", "");
				message.timeDuration = JsonUtils.getInt(item, "seconds", 0);
				message.snapshotCount = JsonUtils.getInt(item, "snapnum", 0);
				message.status = JsonUtils.getInt(item, "status", 0);
				message.face = JsonUtils.getInt(item, "reply", 0);
				message.addTime = JsonUtils.getString(item, "addtime", "");
				message.updateTime = JsonUtils.getString(item, "updatetime", "");
				message.userName = JsonUtils.getString(item, "nickname", "");
				// Everything in this reply is stored as received (direction 1), which is the only
				// direction the click listener responds to.
				message.direction = 1;
				ChatDatabase.getInstance(activity.getApplicationContext()).insertMessage(message);
				// The id of the last array item is saved as the newest message id. An empty array
				// leaves the stored id unchanged.
				if(i == length - 1) {
					ChatApplication application = ChatApplication.getInstance();
					application.putStringPreference("com.pellerex.chat.lastmessageid", message.messageId + "");
				}
			}
			// On a JSONException the list is not reloaded, and rows already inserted stay stored.
			activity.reloadMessages();
		} catch (JSONException e) {
			e.printStackTrace();
			onError();
		}
	}
}
