package com.pellerex.chat.activity;

import android.hardware.Camera;

import com.pellerex.chat.util.Logger;

final class PictureTakenCallback implements Camera.PictureCallback {
    
    final CameraActivity activity;
    
    public PictureTakenCallback(CameraActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Data that arrives while paused is dropped. Otherwise it is kept in the static lastPhotoData
     * before openGallery runs.
     */
    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        Logger.debug("devuser", "camera data:" + data.length);
        if (!activity.paused) {
            CameraActivity.lastPhotoData = data;
            activity.openGallery();
        }
    }
}
