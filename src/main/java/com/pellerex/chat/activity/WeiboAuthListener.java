/*
 * Receives Weibo authorization results for FriendListActivity. The Bundle callback saves the Weibo
 * uid to preferences and to the activity, then builds the static
 * FriendListActivity.sinaAccessToken from the access token and expiry. When that object's a()
 * returns true, it writes b() and d() into the "com_weibo_sdk_android" preferences, copies b() and
 * c() onto the activity, and calls openSinaFriends. The other three callbacks do nothing.
 */
package com.pellerex.chat.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.g;
import com.weibo.sdk.android.k;
import com.weibo.sdk.android.l;
import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.util.Logger;
import com.pellerex.chat.util.StringUtils;

final class WeiboAuthListener implements g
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
    WeiboAuthListener(FriendListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void a(Bundle value)
    {
        String token = value.getString("access_token");
        String expires_in = value.getString("expires_in");
        String userId = value.getString("uid");

        Logger.debug("tester", "sina=====uid:" + userId);
        // The uid is saved before the a() check, so it is stored even when nothing else is.
        ChatApplication.getInstance().putStringPreference("com.pellerex.chat.sinauid", userId);
        activity.sinaUserId = userId;

        // This field is static, so it is shared by every FriendListActivity instance.
        FriendListActivity.sinaAccessToken = new a_2(token, expires_in);

        if(FriendListActivity.sinaAccessToken.a())
        {
            try
            {
                Class.forName("com.weibo.sdk.android.a.a");
            }
            catch(ClassNotFoundException ex)
            {
                Log.i("sinasdk", "com.weibo.sdk.android.api.WeiboAPI not found");
            }

            Context context = activity;
            a_2 accessToken = FriendListActivity.sinaAccessToken;

            SharedPreferences.Editor editor = context.getSharedPreferences("com_weibo_sdk_android",
                    Context.MODE_APPEND).edit();
            editor.putString("token", accessToken.b());
            editor.putLong("expiresTime", accessToken.d());
            // commit writes synchronously, so both values are saved before the activity fields
            // below are set.
            editor.commit();

            activity.sinaToken = FriendListActivity.sinaAccessToken.b();
            activity.sinaRefreshToken = FriendListActivity.sinaAccessToken.c();
            // A refresh token that isNotEmpty rejects is replaced with "", so the field is never
            // left null.
            activity.sinaRefreshToken = StringUtils.isNotEmpty(activity.sinaRefreshToken) ? activity.sinaRefreshToken
                    : "";

            // Reached only when a() returned true; otherwise the friend list is not opened.
            activity.openSinaFriends();
        }
    }

    @Override
    public final void a()
    {
    }

    @Override
    public final void a(k error)
    {
    }

    @Override
    public final void a(l failure)
    {
    }
}
