/*
 * Mirrors the add flow for removal: each callback writes contact.status and redraws through
 * AddContactsFriendActivity.refreshList, and a reply also deletes the local friend row keyed by
 * the contact's user id.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.model.Contact;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.HttpCallback;

/**
 * Removes the friend for a contact. Status is 2 while the request runs or after a message or
 * failure, and 0 after a response.
 */
final class ContactRemoveCallback implements HttpCallback {
    
    final AddContactsFriendActivity activity;
    
    private final Contact contact;
    
    ContactRemoveCallback(AddContactsFriendActivity activity, Contact contact) {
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
     * Only friendId is set on the Friend passed to deleteFriend. If contact.userId does not parse as an
     * int, NumberFormatException is thrown before status changes.
     */
    @Override
    public final void onSuccess(String response) {
        Friend friend = new Friend();
        // contact.userId is decimal text, so "42" becomes friendId 42.
        friend.friendId = Integer.parseInt(contact.userId);
        // Status drops to 0 before the delete, so the row offers adding again once refreshList
        // redraws it.
        contact.status = 0;
        ChatDatabase.getInstance(activity.getApplicationContext()).deleteFriend(friend);
        AddContactsFriendActivity.refreshList(activity);
    }
}
