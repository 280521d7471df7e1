package com.pellerex.chat.activity;

import com.pellerex.chat.R;
import com.pellerex.chat.model.Contact;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.adapter.ContactSelectListener;
import com.pellerex.chat.database.ChatDatabase;

final class ContactItemClickListener implements ContactSelectListener {

    final AddContactsFriendActivity activity;
    
    ContactItemClickListener(AddContactsFriendActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Registered contacts get a friend request, or are removed as friends when a local row
     * exists for their userId, which must parse as an int. Unregistered contacts toggle in and out
     * of selectedContacts. The back button shows invite while any are selected and done when none
     * are.
     */
    @Override
    public final void onContactSelected(Contact contact) {
        if (contact.registered) {
            Friend friend = ChatDatabase.getInstance(activity.getApplicationContext()).getFriendById(Integer.parseInt(contact.userId));
            if (friend == null) {
                AddContactsFriendActivity.addFriend(activity, contact);
            } else {
                AddContactsFriendActivity.removeFriend(activity, contact);
            }
        } else {
            contact.selected = !contact.selected;
            if (contact.selected) {
                activity.selectedContacts.add(contact);
            } else {
                activity.selectedContacts.remove(contact);
            }
            if (activity.selectedContacts.size() > 0) {
                activity.backButton.setBackgroundResource(R.drawable.btn_invite);
            } else {
                activity.backButton.setBackgroundResource(R.drawable.btn_done);
            }
        }
        // Runs on both branches so the rows reflect the new selection or state.
        activity.adapter.notifyDataSetChanged();
    }
}
