/*
 * Finishes a registration step for LoginActivity. On success it saves the nickname passed at
 * construction and the activity's gender into preferences. It then opens FindFriendActivity with
 * isFromReg set and finishes LoginActivity. The response body is never read.
 */
package com.pellerex.chat.activity;

import android.content.Intent;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.util.ApiCallback;

final class RegisterCallback implements ApiCallback
{
    /**
     * The Activity
     */
    final LoginActivity activity;

    /**
     * The Nickname
     */
    private final String nickname;

    /**
     * Constructor
     * 
     * @param activity the activity
     */
    RegisterCallback(LoginActivity activity, String nickname)
    {
        this.activity = activity;
        this.nickname = nickname;
    }

    @Override
    public final void onStart()
    {
        activity.showProgress("正在注册...");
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
        activity.showToast("网络错误");
    }

    @Override
    public final void onSuccess(String response)
    {
        activity.dismissProgress();
        ChatApplication.getInstance().putStringPreference("com.pellerex.chat.nickname", nickname);
        // usersex is written here as an int, while the login and register-info callbacks write the
        // same key as a string.
        ChatApplication.getInstance().putIntPreference("com.pellerex.chat.usersex", activity.gender);

        Intent intent = new Intent(activity.getApplicationContext(), FindFriendActivity.class);
        intent.putExtra("isFromReg", true);
        activity.startActivity(intent);
        activity.finish();
    }
}
