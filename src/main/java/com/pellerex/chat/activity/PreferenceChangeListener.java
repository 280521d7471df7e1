/*
 * Reacts to every shared-preference change, whatever its key, by posting a PreferenceRefreshTask
 * to the camera handler. The flash update then runs on the handler's thread instead of inside this
 * callback.
 */
package com.pellerex.chat.activity;

import android.content.SharedPreferences;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final CameraActivity activity;
    
    PreferenceChangeListener(CameraActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        activity.handler.post(new PreferenceRefreshTask(this));
    }
}
