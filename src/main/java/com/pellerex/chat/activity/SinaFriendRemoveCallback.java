/*
 * Handles a remove-friend request from SinaFriendActivity's list, setting the row's loading flag
 * around it and, on a reply, deleting that friend from the local database.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.model.Friend;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.HttpCallback;

/**
 * Tracks one friend's in-flight request for the list. Every callback sets or clears loading
 * before redrawing, so the flag never outlives the request.
 */
final class SinaFriendRemoveCallback implements HttpCallback {

    final SinaFriendActivity activity;
    
    private final Friend friend;
    
    SinaFriendRemoveCallback(SinaFriendActivity activity, Friend friend) {
        this.activity = activity;
        this.friend = friend;
    }
    
    @Override
    public final void onStart() {
        friend.loading = true;
        activity.sendUpdateMessage();
    }

    @Override
    public final void onFailure(String msg) {
        // A failure only clears loading and redraws; the database is not touched.
        friend.loading = false;
        activity.sendUpdateMessage();
    }

    @Override
    public final void onError() {
        friend.loading = false;
        activity.sendUpdateMessage();
    }

    /**
     * On a response the friend row is deleted locally, and the friend list is marked to reload on
     * return before the redraw.
     */
    @Override
    public final void onSuccess(String response) {
        // loading is cleared before the delete, so the redraw at the end never shows the row as
        // running.
        friend.loading = false;
        // deleteFriend receives the list's own Friend object, not one built from the reply.
        ChatDatabase.getInstance(activity.getApplicationContext()).deleteFriend(friend);
        activity.markFriendsChanged();
        activity.sendUpdateMessage();
    }
}
