/*
 * Wraps one call to FriendListActivity.sendImageToFriend as an Action, storing its three arguments
 * so execute needs none.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.model.Friend;

/**
 * Holds friend, target id and target name from when the dialog was built, so a later confirm
 * applies exactly these values.
 */
final class SendImageAction implements Action {
    
    final FriendListActivity activity;
    
    /**
     * friend is held by reference, so changes made to that object before execute are still seen.
     */
    private final Friend friend;
    private final int targetId;
    private final String targetName;
    
    SendImageAction(FriendListActivity activity, Friend friend, int targetId, String targetName) {
        this.activity = activity;
        this.friend = friend;
        this.targetId = targetId;
        this.targetName = targetName;
    }

    @Override
    public final void execute() {
        activity.sendImageToFriend(friend, targetId, targetName);
    }
}
