/*
 * Handles the HTTP result of blocking FriendListActivity.currentFriend. A progress dialog covers
 * the request, and failures or network errors close it with a toast. Success marks the friend
 * blocked, saves it to ChatDatabase and reloads the list.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.HttpCallback;

final class FriendBlockCallback implements HttpCallback {
    
    final FriendListActivity activity;
    
    FriendBlockCallback(FriendListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onStart() {
        activity.showProgress("正在通信...");
    }

    @Override
    public final void onFailure(String msg) {
        activity.dismissProgress();
        activity.showToast(msg);
    }

    @Override
    public final void onError() {
        activity.dismissProgress();
        activity.showToast("网络异常");
    }

    @Override
    public final void onSuccess(String response) {
        activity.dismissProgress();
        // currentFriend is read only when the response arrives, so it must still be the friend the
        // request was sent for.
        activity.currentFriend.isBlocked = true;
        ChatDatabase.getInstance(activity.getApplicationContext()).updateFriend(activity.currentFriend);
        activity.loadFriends();
    }
}
