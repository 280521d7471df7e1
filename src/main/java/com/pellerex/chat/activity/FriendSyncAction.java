package com.pellerex.chat.activity;

import com.pellerex.chat.util.ApiClient;

/**
 * Sends deletePao; FriendSyncCallback2 handles the outcome through this action's activity.
 */
final class FriendSyncAction implements Action {

    final FriendListActivity activity;
    
    FriendSyncAction(FriendListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void execute() {
        ApiClient.deletePao(activity.getApplicationContext(), new FriendSyncCallback2(this));
    }
}
