/*
 * Handles the reply to sending a picture. On success it stores one outgoing message per returned
 * item id, counts the send on the friend, and switches to the message screen. The temp image and
 * previewTarget are cleared before the reply is parsed, so bad JSON still leaves them cleared.
 */
package com.pellerex.chat.activity;

import android.content.Intent;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.util.AppConfig;
import com.pellerex.chat.util.HttpCallback;
import com.pellerex.chat.util.JsonUtils;
import com.pellerex.chat.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SendPictureCallback implements HttpCallback {
	final PreviewActivity activity;
	private final Friend target;
	
	SendPictureCallback(PreviewActivity activity, Friend target) {
		this.activity = activity;
		this.target = target;
	}
	
	@Override
	public void onStart() {
		activity.showProgress("正在发送...");
	}
	
	@Override
	public void onFailure(String message) {
		activity.dismissProgress();
		activity.showToast(message);
	}

	@Override
	public void onError() {
		activity.dismissProgress();
		activity.showToast("网络错误");
	}

	@Override
	public void onSuccess(String response) {
		activity.dismissProgress();
		//delete temp image
		StringUtils.deleteFile(AppConfig.imageDir + "/temp");
		PreviewActivity.previewTarget = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray array = jsonObject.getJSONArray("message");
			int length = array.length();
			// All rows are collected first and then inserted in one call.
			ArrayList<ChatMessage> tempMessages = new ArrayList<ChatMessage>();
			for(int i = 0; i < length; i ++) {
				JSONObject item = array.getJSONObject(i);
				int id = JsonUtils.getInt(item, "itemid", 0);
				ChatMessage message = new ChatMessage();
				// Direction 0 marks the message as sent by us, and status 0 is its starting state.
				message.direction = 0;
				message.messageId = id;
				message.status = 0;
				message.uid = target.friendId;
				message.userName = target.userName;
				tempMessages.add(message);
			}
			ChatDatabase.getInstance(activity.getApplicationContext()).insertMessages(tempMessages);
			if (target != null) {
				// sendCount grows by one per successful send, however many items the reply holds.
				target.sendCount ++;
				ChatDatabase.getInstance(activity.getApplicationContext()).updateFriend(target);
			}	
			Intent i = new Intent(activity.getApplicationContext(), MessageActivity.class);
			activity.startActivity(i);
			// The static instance lets the preview screen close from this callback, so back
			// navigation does not return to it.
			if (PreviewActivity.instance != null) {
				PreviewActivity.instance.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError();
		}
	}
}
