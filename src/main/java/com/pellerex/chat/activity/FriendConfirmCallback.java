/*
 * Reports a friend-confirm request on FriendListActivity: onStart shows a progress dialog, and
 * every outcome dismisses it before showing a toast or, on success, saving the friend and
 * reloading the list.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.model.Friend;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.ApiCallback;

/**
 * Handles the reply to a status submission for one friend.
 */
final class FriendConfirmCallback implements ApiCallback
{
    /**
     * The Activity
     */
    final FriendListActivity activity;

    /**
     * The Friend
     */
    private final Friend friend;

    /**
     * Constructor
     * 
     * @param activity the activity
     * @param friend the Friend
     */
    FriendConfirmCallback(FriendListActivity activity, Friend friend)
    {
        this.activity = activity;
        this.friend = friend;
    }

    @Override
    public final void onStart()
    {
        activity.showProgress("正在提交...");
    }

    @Override
    public final void onFailure(String message)
    {
        // Dismissing comes first on every path, so the dialog from onStart never stays up.
        activity.dismissProgress();
        // The server's message text is shown as it arrived.
        activity.showToast(message);
    }

    @Override
    public final void onNetworkError()
    {
        activity.dismissProgress();
        activity.showToast("网络异常");
    }

    @Override
    public final void onSuccess(String response)
    {
        activity.dismissProgress();

        // Only a success resets the friend's friendType to 0; it is saved and the list is reloaded so
        // the entry shows the new state. A failure leaves the friend untouched.
        friend.friendType = 0;
        // updateFriend writes the friend as it now stands, with friendType 0.
        ChatDatabase.getInstance(activity.getApplicationContext()).updateFriend(friend);

        activity.loadFriends();
    }
}
