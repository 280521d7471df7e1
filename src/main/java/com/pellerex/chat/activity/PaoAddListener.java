/*
 * Receives add taps that the friend list adapter reports with the row's friend, and forwards that
 * friend unchanged to FriendListActivity.confirmFriend.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.model.Friend;
import com.pellerex.chat.adapter.PaoAddCallback;

/**
 * A click asks the activity to confirm this pao friend as a friend; nothing is changed here.
 */
final class PaoAddListener implements PaoAddCallback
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
    PaoAddListener(FriendListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPaoAdd(Friend friend)
    {
        activity.confirmFriend(friend);
    }
}
