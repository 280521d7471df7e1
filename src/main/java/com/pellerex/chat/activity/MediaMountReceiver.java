/*
 * Calls back into CameraActivity whenever a subscribed broadcast arrives; the intent and its
 * action are ignored, so every broadcast triggers the same check.
 */
package com.pellerex.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by CameraActivity for the media mount broadcasts; each one re-checks the storage.
 */
final class MediaMountReceiver extends BroadcastReceiver {

    final CameraActivity activity;

    MediaMountReceiver(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.checkStorage();
    }
}
