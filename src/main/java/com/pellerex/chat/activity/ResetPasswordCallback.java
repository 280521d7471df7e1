/*
 * Drives LoginActivity's panels for a password-reset send: progress during the request, then panel
 * 5 on success and panel 6 on any failure.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.util.ApiCallback;

/**
 * Any failed send, including a network error, shows the reset-failed panel; the server message is not
 * shown.
 */
final class ResetPasswordCallback implements ApiCallback
{
    /**
     * The Activity
     */
    final LoginActivity activity;

    /**
     * Constructor
     * 
     * @param activity the activity
     */
    ResetPasswordCallback(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onStart()
    {
        activity.showProgress("正在发送...");
    }

    @Override
    public final void onFailure(String message)
    {
        activity.dismissProgress();
        activity.showPanel(6);
    }

    @Override
    public final void onNetworkError()
    {
        activity.dismissProgress();
        activity.showPanel(6);
    }

    @Override
    public final void onSuccess(String response)
    {
        // Progress is dismissed before the panel switch on all three outcomes.
        activity.dismissProgress();
        activity.showPanel(5);
    }
}
