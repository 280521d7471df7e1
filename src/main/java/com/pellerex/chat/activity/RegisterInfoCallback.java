/*
 * Handles a registration reply that carries the account record. It copies the six fields that
 * login saves (uid, nickname, email, token, mobile, sex) into preferences, then switches
 * LoginActivity to panel 1. Unlike login, it does no nickname check, registers no push token and
 * does not leave the activity. Progress is shown on start and dismissed on every outcome.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.util.ApiCallback;
import com.pellerex.chat.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class RegisterInfoCallback implements ApiCallback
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
    RegisterInfoCallback(LoginActivity activity)
    {
        this.activity = activity;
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
        try
        {
            // Progress is dismissed before parsing, so a malformed reply leaves no dialog open. It
            // only prints the error and shows no toast, and the activity stays on its current
            // panel.
            activity.dismissProgress();
            JSONObject jsonObject = new JSONObject(response);
            jsonObject = jsonObject.getJSONObject("message");

            // A field missing from the reply is stored as an empty string, overwriting any earlier
            // value.
            ChatApplication.getInstance().putStringPreference("com.pellerex.chat.uid",
                    JsonUtils.getString(jsonObject, "uid", ""));
            ChatApplication.getInstance().putStringPreference("com.pellerex.chat.nickname",
                    JsonUtils.getString(jsonObject, "nickname", ""));
            ChatApplication.getInstance().putStringPreference("com.pellerex.chat.email",
                    JsonUtils.getString(jsonObject, "email", ""));
            ChatApplication.getInstance().putStringPreference("com.pellerex.chat.usertoken",
                    JsonUtils.getString(jsonObject, "token", ""));
            ChatApplication.getInstance().putStringPreference("com.pellerex.chat.usermobile",
                    JsonUtils.getString(jsonObject, "mobile", ""));
            ChatApplication.getInstance().putStringPreference("com.pellerex.chat.usersex",
                    JsonUtils.getString(jsonObject, "sex", ""));

            // Reached only when every preference above has been written without a parse error.
            activity.showPanel(1);
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }

    }
}
