/*
 * Finishes a send to a single target from FriendListActivity. On success it clears the temp image
 * directory and makes one outgoing ChatMessage per element of the reply's message array, all
 * addressed to targetId and nickname. It inserts them in one batch, then either raises the
 * friend's send count or plays the drop sound. Finally it clears the selection, opens
 * MessageActivity, finishes PreviewActivity if one is open, and finishes itself.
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

final class SendItemCallback implements ApiCallback
{
    /**
     * The Activity
     */
    final FriendListActivity activity;

    /**
     * The uid set on each sent message
     */
    private final int targetId;

    /**
     * The nickname set on each sent message
     */
    private final String nickname;

    /**
     * The friend to update, or null
     */
    private final Friend friend;

    /**
     * Constructor
     * 
     * @param activity the activity
     */
    SendItemCallback(FriendListActivity activity, int targetId, String nickname, Friend friend)
    {
        this.activity = activity;
        this.targetId = targetId;
        this.nickname = nickname;
        this.friend = friend;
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

        // Cleared before parsing, so the temp files are removed even when the reply is malformed.
        StringUtils.clearDirectory(AppConfig.imageDir + "/temp");

        try
        {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray arrayMessage = jsonObject.getJSONArray("message");
            final int selectedNum = arrayMessage.length();

            ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

            for(int i = 0; i < selectedNum; i++)
            {
                JSONObject jsonItem = arrayMessage.getJSONObject(i);

                ChatMessage message = new ChatMessage();
                // direction 0 marks the message as outgoing, the opposite of the 1 set on received
                // messages.
                message.direction = 0;
                message.messageId = JsonUtils.getInt(jsonItem, "itemid", 0);
                message.status = 0;
                // targetId goes into the uid field unchanged.
                message.uid = targetId;
                message.userName = nickname;

                chatMessages.add(message);
            }

            // The batch insert runs only after every element has parsed; a parse error stores
            // nothing.
            ChatDatabase.getInstance(activity.getApplicationContext()).insertMessages(chatMessages);

            // With a friend, its send counter rises by one per reply, not once per message;
            // without one, a sound plays instead.
            if(null != friend)
            {
                friend.sendCount++;

                ChatDatabase.getInstance(activity.getApplicationContext()).updateFriend(friend);
            }
            else
            {
                activity.soundPool.play(activity.dropSoundId, 1, 1, 0, 0, 1);
            }
            
            // The selection is cleared even though this path never reads it.
            activity.selectedFriends.clear();

            activity.startActivity(new Intent(activity.getApplicationContext(), MessageActivity.class));
            
            // instance is a static field, so it is checked for null in case no preview screen
            // exists.
            if(null != PreviewActivity.instance)
            {
                PreviewActivity.instance.finish();
            }
            
            activity.finish();
        }
        catch(JSONException ex)
        {
            // On a parse error the activity stays open with its selection intact and nothing
            // stored, though the temp files are already gone.
            ex.printStackTrace();
        }
    }
}
