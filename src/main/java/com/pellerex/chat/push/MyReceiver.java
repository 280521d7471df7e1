package com.pellerex.chat.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.activity.FriendListActivity;
import com.pellerex.chat.activity.MessageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("MyReceiver", "onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

		// Only the registration broadcast stores anything. Its ID is saved under the
		// "com.pellerex.chat.pushtoken" preference, and each new registration overwrites the last one.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			ChatApplication.getInstance().putStringPreference("com.pellerex.chat.pushtoken", regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d("MyReceiver", "接受到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d("MyReceiver", "接受到推送下来的通知");

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d("MyReceiver", "用户点击打开了通知");

			Class jump = MessageActivity.class;
			try {
				// Missing, malformed or key-less extras throw JSONException, which falls back to
				// MessageActivity, as an unknown "custom" value does; getString also throws when
				// "custom" is absent.
				JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, ""));
				String jumpKey = jsonObject.getString("custom"); 
				if (jumpKey.equals("newmessage")) {
					jump = MessageActivity.class;
				}
				else if (jumpKey.equals("recommend")) {
					jump = FriendListActivity.class;
				}
			} catch (JSONException e) {
				jump = MessageActivity.class;
			}
			
			//打开自定义的Activity
			Intent i = new Intent(context, jump);
			// A receiver's context is not an activity, so the activity has to be started in a new
			// task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		else {
			Log.d("MyReceiver", "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// Every value is read as a String; a non-String value in the bundle is logged as null.
			sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
		}
		return sb.toString();
	}
}
