package com.pellerex.chat.activity;

import com.pellerex.chat.adapter.FooterClickCallback;

/**
 * Clicking the button on the pao friends header makes the activity ask to delete them all.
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
        activity.showDeleteAllDialog();
    }
}
