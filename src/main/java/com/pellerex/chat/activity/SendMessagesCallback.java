/*
 * Finishes a multi-recipient send from FriendListActivity by pairing each element of the reply's
 * message array, by index, with selectedFriends. Each pair produces an outgoing ChatMessage and a
 * send-count increase saved for that friend, and the messages are inserted together afterwards.
 * Then the selection is cleared, MessageActivity opens, any open PreviewActivity is finished, and
 * this activity finishes.
 */
package com.pellerex.chat.activity;

import android.content.Intent;

import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.ApiCallback;
import com.pellerex.chat.util.AppConfig;
import com.pellerex.chat.util.JsonUtils;
import com.pellerex.chat.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SendMessagesCallback implements ApiCallback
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
    SendMessagesCallback(FriendListActivity activity)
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

        StringUtils.clearDirectory(AppConfig.imageDir + "/temp");

        try
        {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray arrayMessage = jsonObject.getJSONArray("message");
            final int selectedNum = arrayMessage.length();

            ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

            // Element i of the reply is assumed to belong to selectedFriends entry i. The array
            // must not be longer than the selection, because get(i) would then throw, and that
            // error is outside the JSONException handler. A shorter array leaves the remaining
            // friends without a message or a count increase.
            for(int i = 0; i < selectedNum; i++)
            {
                Friend friend = activity.selectedFriends.get(i);

                JSONObject jsonItem = arrayMessage.getJSONObject(i);

                ChatMessage message = new ChatMessage();
                message.direction = 0;
                message.messageId = JsonUtils.getInt(jsonItem, "itemid", 0);
                message.status = 0;
                message.uid = friend.friendId;
                message.userName = friend.userName;

                // Each friend is saved inside the loop, before the batch insert. Example: with 3
                // friends and a bad third element, friends 0 and 1 keep their saved counts, but no
                // message is stored.
                friend.sendCount++;

                ChatDatabase.getInstance(activity.getApplicationContext()).updateFriend(friend);

                chatMessages.add(message);
            }

            ChatDatabase.getInstance(activity.getApplicationContext()).insertMessages(chatMessages);
            activity.selectedFriends.clear();

            activity.startActivity(new Intent(activity.getApplicationContext(), MessageActivity.class));
            
            if(null != PreviewActivity.instance)
            {
                PreviewActivity.instance.finish();
            }
            
            activity.finish();
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
    }
}
