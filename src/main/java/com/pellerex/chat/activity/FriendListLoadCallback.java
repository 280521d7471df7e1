/*
 * Fills FriendListActivity.friends from a server reply carrying the whole friend list, then stores
 * that list in ChatDatabase. It records in a preference that the list has been fetched, and then
 * calls loadFriends. Progress is shown on start and dismissed on every outcome, and failures show
 * a toast.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.ApiCallback;
import com.pellerex.chat.util.JsonUtils;
import com.pellerex.chat.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FriendListLoadCallback implements ApiCallback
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
    FriendListLoadCallback(FriendListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onStart()
    {
        activity.showProgress("获取好友信息");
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

        try
        {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray arrayMessage = jsonObject.getJSONArray("message");
            int num = arrayMessage.length();

            for(int i = 0; i < num; i++)
            {
                JSONObject jsonItem = arrayMessage.getJSONObject(i);
                Friend friend = new Friend();
                friend.friendId = JsonUtils.getInt(jsonItem, "fuid", 0);
                friend.userName = JsonUtils.getString(jsonItem, "nickname", "");
                // Here any non-zero status means online, while the add and sync callbacks require
                // exactly 1.
                friend.online = JsonUtils.getInt(jsonItem, "status", 0) != 0;
                // comefrom 5 maps to friendType 1; any other value, or a missing one (default 3), maps
                // to 0.
                friend.friendType = JsonUtils.getInt(jsonItem, "comefrom", 3) == 5 ? 1 : 0;
                friend.firstCharacter = StringUtils.toPinyin(friend.userName);

                // Parsed friends are appended to the activity's existing list rather than
                // replacing it. Entries already in the list stay there and are passed to
                // insertFriends again.
                activity.friends.add(friend);
            }

            // The database insert runs only after every element has parsed. A JSONException
            // part-way through leaves the earlier friends in activity.friends but unsaved.
            ChatDatabase.getInstance(activity.getApplicationContext()).insertFriends(activity.friends);

            // Set only when parsing and the insert both succeed; a JSONException skips this step,
            // so the flag stays unset.
            ChatApplication.getInstance().putBooleanPreference("com.pellerex.chat.hasgetfriendlist", true);

            activity.loadFriends();
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
    }
}
