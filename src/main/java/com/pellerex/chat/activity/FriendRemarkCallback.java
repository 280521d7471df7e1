/*
 * Applies a new remark name to FriendListActivity.currentFriend once the server call succeeds,
 * then saves it to ChatDatabase and reloads the list. A progress dialog is shown while the call
 * runs. Failures or network errors close it with a toast and leave the friend unchanged.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.HttpCallback;

final class FriendRemarkCallback implements HttpCallback {
    
    final FriendListActivity activity;
    
    /**
     * The remark passed at construction. It is copied onto currentFriend only in onSuccess.
     */
    private final String remark;
    
    FriendRemarkCallback(FriendListActivity activity, String remark) {
        this.activity = activity;
        this.remark = remark;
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
        activity.currentFriend.remarkName = remark;
        ChatDatabase.getInstance(activity.getApplicationContext()).updateFriend(activity.currentFriend);
        activity.loadFriends();
    }
}
