/*
 * At the shutter moment, resets the focus rectangle and freezes the preview by using the surface
 * view's cached drawing as its background. It then sends code 10 to the camera handler.
 */
package com.pellerex.chat.activity;

import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;

final class ShutterSoundCallback implements Camera.ShutterCallback {

    final CameraActivity activity;
    
    ShutterSoundCallback(CameraActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onShutter() {
        activity.focusRectangle.reset();
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), activity.surfaceView.getDrawingCache());
        activity.surfaceView.setBackgroundDrawable(drawable);
        activity.handler.sendEmptyMessage(10);
    }
}
