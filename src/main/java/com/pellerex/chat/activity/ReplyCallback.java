/*
 * Tracks a reply request for the message selected in MessageActivity. It shows progress while the
 * request runs and a toast on failure. On success it sets the selected message's status to 3,
 * saves it and refreshes the adapter.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.ApiCallback;

final class ReplyCallback implements ApiCallback
{
    /**
     * The Activity
     */
    final MessageActivity activity;

    /**
     * Constructor
     * 
     * @param activity the activity
     */
    ReplyCallback(MessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onStart()
    {
        activity.showProgress("正在回复...");
    }

    @Override
    public final void onFailure(String message)
    {
        activity.dismissProgress();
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
        // selectedMessage is read when the reply arrives, not when the request was sent. If the
        // selection changes in between, the newly selected message is the one updated.
        activity.selectedMessage.status = 3;

        ChatDatabase.getInstance(activity.getApplicationContext()).updateMessage(activity.selectedMessage);
        activity.adapter.notifyDataSetChanged();
    }
}
