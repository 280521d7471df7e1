/*
 * Each execute sends a new deletePao request with a new PaoDeleteCallback, so it may run more than
 * once.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.util.ApiClient;

/**
 * Sends deletePao; PaoDeleteCallback handles the outcome through this action's activity.
 */
final class PaoDeleteAction implements Action {

    final FriendListActivity activity;
    
    PaoDeleteAction(FriendListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void execute() {
        ApiClient.deletePao(activity.getApplicationContext(), new PaoDeleteCallback(this));
    }
}
