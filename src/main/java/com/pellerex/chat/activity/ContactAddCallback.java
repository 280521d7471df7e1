/*
 * Updates one address-book contact while its friend-add request runs, and on a reply stores the
 * new friend in the local database. Every callback writes contact.status first and then redraws
 * through AddContactsFriendActivity.refreshList, so the row always shows the latest state.
 */
package com.pellerex.chat.activity;

import org.json.JSONException;
import org.json.JSONObject;

import com.pellerex.chat.model.Contact;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.HttpCallback;
import com.pellerex.chat.util.JsonUtils;
import com.pellerex.chat.util.StringUtils;

/**
 * Drives a contact's status through a friend-add request. It is 2 while pending and after a
 * message or failure, and 1 once a response arrives.
 */
final class ContactAddCallback implements HttpCallback {
    
    final AddContactsFriendActivity activity;
    
    private final Contact contact;
    
    ContactAddCallback(AddContactsFriendActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }
    
    @Override
    public final void onStart() {
        contact.status = 2;
        AddContactsFriendActivity.refreshList(activity);
    }
    
    @Override
    public final void onFailure(String msg) {
        contact.status = 2;
        AddContactsFriendActivity.refreshList(activity);
    }
    
    @Override
    public final void onError() {
        contact.status = 2;
        AddContactsFriendActivity.refreshList(activity);
    }
    
    /**
     * Status becomes 1 before parsing, so it stays 1 even when the body is malformed and nothing
     * is inserted. A "status" of 1 marks the friend blocked; any other value leaves it unblocked.
     * The list is refreshed in both cases.
     */
    @Override
    public final void onSuccess(String response) {
        contact.status = 1;
        JSONObject json;
        try {
            json = new JSONObject(response);
            // The friend fields sit under the "message" object; if the body or that key is
            // missing, the exception is caught and logged and nothing is stored.
            JSONObject data = json.getJSONObject("message");
            Friend friend = new Friend();
            // Missing keys fall back to the defaults given here, so a reply without fuid stores a
            // friend with id 0.
            friend.friendId = JsonUtils.getInt(data, "fuid", 0);
            friend.isBlocked = JsonUtils.getInt(data, "status", 0) == 1;
            friend.userName = JsonUtils.getString(data, "nickname", "");
            // The group key is derived from the nickname just read, so this must follow the
            // userName assignment.
            friend.firstCharacter = StringUtils.toPinyin(friend.userName);
            // The database is reached through its shared instance with the application context
            // rather than the activity.
            ChatDatabase.getInstance(activity.getApplicationContext()).insertFriend(friend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AddContactsFriendActivity.refreshList(activity);
    }
}
