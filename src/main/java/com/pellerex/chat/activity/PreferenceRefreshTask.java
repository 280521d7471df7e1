/*
 * Posted task that asks the camera activity, reached through the listener's reference, to update
 * the flash state.
 */
package com.pellerex.chat.activity;

final class PreferenceRefreshTask implements Runnable {
    
    final PreferenceChangeListener owner;
    
    PreferenceRefreshTask(PreferenceChangeListener owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.activity.requestFlashUpdate();
    }
}
