/*
 * Runs CameraActivity's UI work on the handler's thread, one message code at a time. Each code is
 * first written to the activity's shared pendingCode field, then the switch reads it back.
 */
package com.pellerex.chat.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.Logger;

/**
 * Camera UI dispatcher. Every code, unknown ones included, is stored in pendingCode before
 * dispatch. Codes: 2 initialize, 3 restart preview, 14 resize surface, 4 clear keep-screen-on, 5
 * apply the pending camera settings, 12/13 show/hide the flash button, 19 unread badge.
 */
final class CameraHandler extends Handler {

    final CameraActivity activity;
    
    CameraHandler(CameraActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(final Message msg) {
        activity.pendingCode = msg.what;
        switch (activity.pendingCode) {
        case 2:
            activity.initializeFirstTime();
            break;
        case 3:
            activity.startPreviewOrFinish();
            break;
        case 14:
            // arg1 and arg2 carry the new width and height. The new FrameLayout params replace
            // whatever layout params the surface view had.
            activity.surfaceView.setLayoutParams(new FrameLayout.LayoutParams(msg.arg1, msg.arg2));
            break;
        case CameraActivity.MAX_IDLE_TIME:
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            break;
        case CameraActivity.DELAYED_CONFIGURE:
            activity.scheduleConfigure(0);
            break;
        case 12:
            activity.flashButton.setVisibility(View.VISIBLE);
            break;
        case 13:
            activity.flashButton.setVisibility(View.GONE);
            break;
        case 19:
            activity.noticeView.setVisibility(View.INVISIBLE);
            // The badge is hidden first, then the unread count is read from ChatDatabase on this
            // thread. For example, 3 unread sets the text "3", starts the rotate animation and
            // shows the badge. A count of zero or less clears the animation and leaves the badge
            // hidden.
            int num = ChatDatabase.getInstance(activity.getApplicationContext()).countUnreadMessages();
            Logger.info("devuser", "not read num:" + num);
            if (num > 0) {
                activity.noticeView.startAnimation(activity.rotateAnim);
                activity.noticeView.setText("" + num);
                activity.noticeView.setVisibility(View.VISIBLE);
            } else {
                activity.noticeView.clearAnimation();
                activity.noticeView.setVisibility(View.INVISIBLE);
            }
            break;
        // Unknown codes still leave their value in pendingCode, but they cause no other effect.
        default:
            break;
        }
    }
}
