/*
 * Handles the HTTP result of deleting FriendListActivity.currentFriend. A progress dialog covers
 * the request, and failures or network errors close it with a toast. Success shows a toast,
 * removes the friend's ChatDatabase row and reloads the list.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.HttpCallback;

final class FriendDeleteCallback implements HttpCallback {
    
    final FriendListActivity activity;
    
    FriendDeleteCallback(FriendListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onStart() {
        activity.showProgress("删除中...");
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
        activity.showToast("删除成功!");
        // The local row is removed only after the server reports success, so a failed request
        // leaves the stored friend in place.
        ChatDatabase.getInstance(activity.getApplicationContext()).deleteFriend(activity.currentFriend);
        activity.loadFriends();
    }
}
