/*
 * Reaches FriendListActivity through owner.activity, so the action and its callback share one
 * activity reference; progress is shown on start and dismissed first on every outcome.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.HttpCallback;

final class PaoDeleteCallback implements HttpCallback {
    
    final PaoDeleteAction owner;
    
    PaoDeleteCallback(PaoDeleteAction owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onStart() {
        owner.activity.showProgress("删除中...");
    }

    @Override
    public final void onFailure(String msg) {
        owner.activity.dismissProgress();
        owner.activity.showToast(msg);
    }

    @Override
    public final void onError() {
        owner.activity.dismissProgress();
        // A network error gets a fixed toast, while a server failure shows the server's own
        // message.
        owner.activity.showToast("网络异常");
    }

    /**
     * Local rows are removed through deletePaoFriends only after a response, then friends
     * reload. The message and failure paths leave the database untouched.
     */
    @Override
    public final void onSuccess(String response) {
        owner.activity.dismissProgress();
        // deletePaoFriends takes no argument and clears every pao friend at once.
        ChatDatabase.getInstance(owner.activity.getApplicationContext()).deletePaoFriends();
        owner.activity.loadFriends();
    }
}
