/*
 * Completes login for LoginActivity by copying uid, nickname, email, token, mobile and sex from
 * the reply's message object into app preferences. A non-empty stored nickname is what sends the
 * user onward. In that case the push token is registered with the server and with JPush, and
 * CameraActivity replaces the login screen. Otherwise the activity shows panel 4. A malformed
 * reply is routed to the network-error path.
 */
package com.pellerex.chat.activity;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.util.ApiCallback;
import com.pellerex.chat.util.ApiClient;
import com.pellerex.chat.util.JsonUtils;
import com.pellerex.chat.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginSuccessCallback implements ApiCallback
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
    LoginSuccessCallback(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onStart()
    {
        // Drops any progress dialog left from an earlier step before showing this one.
        activity.dismissProgress();
        activity.showProgress("正在登陆...");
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
            activity.dismissProgress();
            JSONObject jsonObject = new JSONObject(response);
            jsonObject = jsonObject.getJSONObject("message");

            // A field missing from the reply is stored as an empty string, which overwrites any
            // value saved earlier.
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

            // The check reads back the preference written just above, so a missing or empty
            // nickname in the reply leads to panel 4 instead of the camera.
            if(StringUtils.isNotEmpty(ChatApplication.getInstance().getStringPreference("com.pellerex.chat.nickname",
                    null)))
            {
                activity.showToast("登陆成功！");
                String deviceToken = ChatApplication.getInstance().getStringPreference("com.pellerex.chat.pushtoken",
                        null);
                // Push registration is skipped when no push token has been stored, but login still
                // proceeds to CameraActivity.
                if(deviceToken != null)
                {
                    // The stored token is sent with the "_ANDROID_" prefix in front.
                    ApiClient.updateNoticeToken(activity.getApplicationContext(), "_ANDROID_" + deviceToken);
                    Set<String> sets = new HashSet<String>();
                    // The uid saved above becomes the single tag, and null is passed as the alias.
                    sets.add(ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", null));
                    JPushInterface.setAliasAndTags(activity.getApplicationContext(), null, sets);
                }

                activity.startActivity(new Intent(activity.getApplicationContext(), CameraActivity.class));
                // Finishing after the start removes the login screen from the back stack.
                activity.finish();
            }
            else
            {
                activity.showPanel(4);
            }
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
            // Parse errors reuse the network-error handling, so the user sees the network error
            // toast; dismissProgress was already called on entry.
            onNetworkError();
        }
    }

}
