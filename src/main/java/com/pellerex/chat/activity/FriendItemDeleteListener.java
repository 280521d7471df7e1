package com.pellerex.chat.activity;

import com.pellerex.chat.model.Friend;
import com.pellerex.chat.adapter.FriendClickCallback;

/**
 * A click asks the activity to confirm this pao friend as a friend; nothing is changed here.
 */
final class FriendItemDeleteListener implements FriendClickCallback
{
    /**
     * The Activity
     */
    final FriendListActivity activity;

    /**
     * Constructor
     * 
     * @param activity the activity
     */
    FriendItemDeleteListener(FriendListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onFriendClick(Friend friend)
    {
        activity.confirmFriend(friend);
    }
}
