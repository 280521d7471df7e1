/*
 * Tries to start the camera preview and records the outcome in the activity's finishRequested
 * flag. The flag is cleared before the attempt and set when a CameraException escapes.
 */
package com.pellerex.chat.activity;

import android.os.Build;

import com.pellerex.chat.util.CameraException;

final class CameraStartTask implements Runnable {
    
    final CameraActivity activity;
    
    CameraStartTask(CameraActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        try {
            activity.finishRequested = false;
            activity.startPreview();
        } catch (final CameraException e) {
            // Engineering builds, where Build.TYPE is "eng", rethrow the failure unchecked so it
            // crashes instead of only setting the flag.
            if ("eng".equals(Build.TYPE)) {
                throw new RuntimeException(e);
            }
            activity.finishRequested = true;
        }
    }
}
