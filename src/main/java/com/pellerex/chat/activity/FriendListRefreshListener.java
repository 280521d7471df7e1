package com.pellerex.chat.activity;

import com.pellerex.chat.adapter.FooterClickCallback;

/**
 * Clicking the list footer makes the activity refresh the friend list.
 */
final class FriendListRefreshListener implements FooterClickCallback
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
    FriendListRefreshListener(FriendListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onFooterClick()
    {
        activity.refreshFriends();
    }
}
