/*
 * Decides what a tap on a friend row does in FriendListActivity. The sentinel id -111 starts Sina
 * authorization whatever the mode. Outside picture-send mode, other rows open the friend popup. In
 * picture-send mode, the static currentMode chooses: 0 opens a drop dialog for one friend, 2
 * toggles the friend in a multi-selection, and any other mode ignores the tap.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.model.Friend;
import com.pellerex.chat.adapter.FriendClickCallback;

/**
 * Routes a click on a list entry according to the entry and the activity's current mode.
 */
final class FriendItemClickListener implements FriendClickCallback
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
    FriendItemClickListener(FriendListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onFriendClick(Friend friend)
    {
        // This test comes before the sendPicMode and currentMode checks, so a row with id -111
        // always triggers authorization.
        if(-111 == friend.friendId)
        {
            activity.authorizeSina();
        }
        else
        {
            if(activity.sendPicMode)
            {
                switch(FriendListActivity.currentMode)
                {
                case 0:
                    activity.showDropDialog(friend);
                    break;
                case 2:
                    // The list is updated before the selected flag flips, so the flag read here is
                    // the old state. The list and the flag stay in step only while every change
                    // goes through this toggle.
                    if(friend.selected)
                    {
                        activity.selectedFriends.remove(friend);
                    }
                    else
                    {
                        activity.selectedFriends.add(friend);
                    }

                    friend.selected = !friend.selected;

                    // The label is rebuilt from scratch in selection order, each name followed by
                    // a space: selecting A then B gives "A B ".
                    final int selectedNum = activity.selectedFriends.size();
                    StringBuilder stringBuilder = new StringBuilder();

                    for(int i = 0; i < selectedNum; i++)
                    {
                        stringBuilder.append(activity.selectedFriends.get(i).userName + " ");
                    }

                    activity.bottomNameText.setText(stringBuilder.toString());
                    // Redraws the rows so they reflect the flipped selected flags.
                    activity.adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }
            }
            else
            {
                activity.showFriendPopup(friend);
            }
        }
    }
}
