/*
 * Handles the server reply to an add-friend request made from FriendListActivity. onStart shows a
 * progress dialog, and every other callback dismisses it. onSuccess turns the returned record into
 * a Friend, inserts it through ChatDatabase and reloads the list; failures and network errors only
 * show a toast, with no retry.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.model.Friend;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.ApiCallback;
import com.pellerex.chat.util.JsonUtils;
import com.pellerex.chat.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AddFriendCallback implements ApiCallback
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
    AddFriendCallback(FriendListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onStart()
    {
        activity.showProgress("正在添加...");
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
            JSONObject jsonItem = jsonObject.getJSONObject("message");

            Friend friend = new Friend();
            friend.friendId = JsonUtils.getInt(jsonItem, "fuid", 0);
            // online is true only when status is exactly 1, so a missing status (default 0) or any
            // other value counts as offline.
            friend.online = JsonUtils.getInt(jsonItem, "status", 0) == 1;
            friend.userName = JsonUtils.getString(jsonItem, "nickname", "");
            friend.firstCharacter = StringUtils.toPinyin(friend.userName);

            // The insert result decides the outcome: -1 is treated as an existing friend and only
            // shows a toast, while any other value reloads the list through loadFriends.
            long status = ChatDatabase.getInstance(activity.getApplicationContext()).insertFriend(friend);

            if(-1 == status)
            {
                activity.showToast("好友已存在");
            }
            else
            {
                activity.loadFriends();
            }
        }
        catch(JSONException ex)
        {
            // Progress was already dismissed above, so a malformed reply leaves no dialog open,
            // but the user gets no message and the list is not reloaded.
            ex.printStackTrace();
        }
    }
}
