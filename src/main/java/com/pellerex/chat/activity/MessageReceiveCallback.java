/*
 * Handles one incoming message for MessageActivity. It parses the reply into a ChatMessage marked
 * as a received bottle, stores it, and adds the sender as a friend when the reply asks for that.
 * It then reloads the message list and plays a sound. Every outcome, including failures, network
 * errors and parse errors, ends by sending empty message 1 to the activity's handler; onStart does
 * nothing.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.ApiCallback;
import com.pellerex.chat.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageReceiveCallback implements ApiCallback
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
    MessageReceiveCallback(MessageActivity activity)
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
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public final void onNetworkError()
    {
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public final void onSuccess(String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonItem = jsonObject.getJSONObject("message");

            ChatMessage chatMessage = new ChatMessage();
            chatMessage.messageId = JsonUtils.getInt(jsonItem, "id", 0);
            chatMessage.uid = JsonUtils.getInt(jsonItem, "uid", 0);
            chatMessage.photoPath = JsonUtils.getString(jsonItem, "pic", "");
            chatMessage.content = JsonUtils.getString(jsonItem, "content", "");
            chatMessage.timeDuration = JsonUtils.getInt(jsonItem, "seconds", 0);
            chatMessage.addTime = JsonUtils.getString(jsonItem, "addtime", "");
            chatMessage.userName = JsonUtils.getString(jsonItem, "nickname", "");
            // These fixed values mark the message: status 0 and isBottle true, and direction 1,
            // where the send callbacks use 0 for outgoing messages.
            chatMessage.status = 0;
            chatMessage.isBottle = true;
            chatMessage.direction = 1;

            ChatDatabase.getInstance(activity.getApplicationContext()).insertMessage(chatMessage);

            // The friend is added only when isadd is exactly 1, and this happens before the
            // reload.
            if(1 == JsonUtils.getInt(jsonItem, "isadd", 0))
            {
                // 有好友添加了你
                activity.addFriend(chatMessage.userName);
            }

            activity.reloadMessages();

            // Played only after a successful parse: full left and right volume, priority 0, no
            // loop, normal rate.
            activity.soundPool.play(activity.soundId, 1, 1, 0, 0, 1);
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }

        // This call sits after the try/catch, so the handler is notified even when parsing fails.
        activity.handler.sendEmptyMessage(1);
    }
}
