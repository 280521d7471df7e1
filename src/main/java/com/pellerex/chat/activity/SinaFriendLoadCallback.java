package com.pellerex.chat.activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pellerex.chat.model.Friend;
import com.pellerex.chat.util.HttpCallback;
import com.pellerex.chat.util.JsonUtils;

/**
 * Fills activity.friends from the "message" array and reports through the activity handler. The
 * message and failure paths close the activity.
 */
final class SinaFriendLoadCallback implements HttpCallback {

    final SinaFriendActivity activity;
    
    SinaFriendLoadCallback(SinaFriendActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onStart() {
        activity.showProgress("获取中...");
    }

    @Override
    public final void onFailure(String msg) {
        activity.dismissProgress();
        activity.showToast(msg);
        activity.finish();
    }

    @Override
    public final void onError() {
        activity.dismissProgress();
        activity.showToast("网络异常");
        activity.finish();
    }

    /**
     * Entries are appended to the existing list, which is not cleared first; 0 and "" are passed
     * as defaults for uid and nickname. Handler code 0 means no entries and 2 means at least one.
     * A malformed body ends as a network error.
     */
    @Override
    public final void onSuccess(String response) {
        JSONObject json = null;
        try {
            activity.dismissProgress();
            json = new JSONObject(response);
            JSONArray data = json.getJSONArray("message");
            final int length = data.length();
            for (int i = 0; i < length; i++) {
                json = data.getJSONObject(i);
                Friend friend = new Friend();
                friend.friendId = JsonUtils.getInt(json, "uid", 0);
                friend.userName = JsonUtils.getString(json, "nickname", "");
                activity.friends.add(friend);
            }
            if (length == 0) {
                activity.handler.sendEmptyMessage(0);
            } else {
                activity.handler.sendEmptyMessage(2);
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            onError();
        }
    }
}
