/*
 * Stores one friend from a server reply into ChatDatabase on behalf of MessageActivity, with no
 * visible feedback. onStart, onFailure and onNetworkError are empty, and a parse error is only
 * printed.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.model.Friend;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.ApiCallback;
import com.pellerex.chat.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class FriendSyncCallback implements ApiCallback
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
    FriendSyncCallback(MessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onStart()
    {
    }

    @Override
    public final void onFailure(String message)
    {
    }

    @Override
    public final void onNetworkError()
    {
    }

    @Override
    public final void onSuccess(String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonItem = jsonObject.getJSONObject("message");

            Friend friend = new Friend();
            friend.friendId = JsonUtils.getInt(jsonItem, "fuid", 0);
            // online requires status exactly 1; a missing status defaults to 0, so offline.
            friend.online = JsonUtils.getInt(jsonItem, "status", 0) == 1;
            friend.userName = JsonUtils.getString(jsonItem, "nickname", "");
            // friendType is set to 1, as for comefrom 5 in the full list load.
            friend.friendType = 1;

            // The insert result is ignored, so a duplicate is not reported. firstCharacter is not
            // set here, unlike the add and list-load paths, so it keeps the Friend default.
            ChatDatabase.getInstance(activity.getApplicationContext()).insertFriend(friend);
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
    }
}
