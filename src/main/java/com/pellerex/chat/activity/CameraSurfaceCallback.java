/*
 * Follows the preview surface's lifecycle for CameraActivity. A changed surface is stored as
 * previewHolder, then the preview is re-attached or restarted and the camera initialized or
 * reinitialized. A destroyed surface stops the preview and drops the holder. surfaceCreated does
 * nothing, so all setup waits for surfaceChanged.
 */
package com.pellerex.chat.activity;

import android.os.Build;
import android.view.SurfaceHolder;

import com.pellerex.chat.util.Logger;

final class CameraSurfaceCallback implements SurfaceHolder.Callback {

    final CameraActivity activity;
    
    CameraSurfaceCallback(CameraActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        // The holder is stored before the camera, paused and finishing checks, so it is kept even
        // when one of those checks returns early.
        activity.previewHolder = holder;
        if (activity.camera == null || activity.paused) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        // A preview that is already running on a surface still being created only needs the new
        // holder attached. Every other case restarts the preview.
        if (activity.previewing && holder.isCreating()) {
            Logger.debug("surfaceChanged===1");
            // On these models the preview is restarted instead of re-attached to the new holder
            if (Build.MODEL.indexOf("GT-I9100G") != -1 || Build.MODEL.indexOf("ZTE-T U880") != -1) {
                activity.startPreviewOrFinish();
            } else {
                activity.setPreviewHolder(holder);
            }
        } else {
            Logger.debug("surfaceChanged===2");
            activity.startPreviewOrFinish();
        }
        // Until storageChecked is set, setup goes through handler code 2, which runs
        // initializeFirstTime. After that, reinitialize is called directly.
        if (activity.storageChecked) {
            activity.reinitialize();
        } else {
            activity.handler.sendEmptyMessage(2);
        }
    }
    
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    }
    
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        activity.stopPreview();
        // Cleared after stopping, so the next preview start has to wait for a new holder from
        // surfaceChanged.
        activity.previewHolder = null;
    }
}
