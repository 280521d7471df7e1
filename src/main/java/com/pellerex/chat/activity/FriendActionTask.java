package com.pellerex.chat.activity;

import com.pellerex.chat.model.Friend;

/**
 * Holds friend, mode and remark from when the dialog was built, so a later confirm applies exactly
 * these values.
 */
final class FriendActionTask implements Action {
    
    final FriendListActivity activity;
    
    private final Friend friend;
    private final int mode;
    private final String remark;
    
    FriendActionTask(FriendListActivity activity, Friend friend, int mode, String remark) {
        this.activity = activity;
        this.friend = friend;
        this.mode = mode;
        this.remark = remark;
    }

    @Override
    public final void execute() {
        activity.sendImageToFriend(friend, mode, remark);
    }
}
