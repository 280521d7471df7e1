package com.pellerex.chat.activity;

import com.pellerex.chat.model.Friend;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.HttpCallback;

/**
 * Tracks one friend's in-flight request for the list. Every callback sets or clears requesting
 * before redrawing, so the flag never outlives the request.
 */
final class SinaFriendCallback2 implements HttpCallback {

    final SinaFriendActivity activity;
    
    private final Friend friend;
    
    SinaFriendCallback2(SinaFriendActivity activity, Friend friend) {
        this.activity = activity;
        this.friend = friend;
    }
    
    @Override
    public final void onStart() {
        friend.requesting = true;
        SinaFriendActivity.refreshList(activity);
    }

    @Override
    public final void onSuccess(String msg) {
        friend.requesting = false;
        SinaFriendActivity.refreshList(activity);
    }

    @Override
    public final void onFailure() {
        friend.requesting = false;
        SinaFriendActivity.refreshList(activity);
    }

    /**
     * On a response the friend row is deleted locally. Friends are reloaded before the redraw so
     * the list no longer shows it.
     */
    @Override
    public final void onResponse(String response) {
        friend.requesting = false;
        ChatDatabase.getInstance(activity.getApplicationContext()).deleteFriend(friend);
        SinaFriendActivity.reloadFriends(activity);
        SinaFriendActivity.refreshList(activity);
    }
}
