/*
 * Connects the adapter's PaoClearCallback to FriendListActivity; a header clear tap only opens the
 * delete-all dialog, and no data changes here.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.adapter.PaoClearCallback;

/**
 * Clicking the button on the pao friends header makes the activity ask to delete them all.
 */
final class PaoClearListener implements PaoClearCallback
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
    PaoClearListener(FriendListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPaoClear()
    {
        activity.showDeleteAllDialog();
    }
}
