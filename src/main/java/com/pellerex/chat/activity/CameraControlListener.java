/*
 * Takes the picture as soon as the preview view reports that focusing is done, by calling back
 * into CameraActivity.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.view.FocusCallback;

final class CameraControlListener implements FocusCallback {
    
    final CameraActivity activity;
    
    CameraControlListener(CameraActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onFocusDone() {
        activity.takePicture();
    }
}
