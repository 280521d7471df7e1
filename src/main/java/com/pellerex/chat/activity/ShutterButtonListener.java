/*
 * Routes shutter-button events to CameraActivity: a press change drives focus and a click takes a
 * snapshot. Both are ignored while paused, and clicks also need a running preview. Events from
 * views other than shutter_button fall to the default branch and do nothing.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.R;
import com.pellerex.chat.view.ShutterButton;
import com.pellerex.chat.view.ShutterListener;

final class ShutterButtonListener implements ShutterListener {
    
    final CameraActivity activity;
    
    ShutterButtonListener(CameraActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onShutterClick(ShutterButton button) {
        if (!activity.paused && activity.previewing) {
            switch (button.getId()) {
            case R.id.shutter_button:
                activity.doSnap();
                break;
            default:
                break;
            }
        }
    }
    
    @Override
    public final void onPressStateChanged(ShutterButton button, boolean pressed) {
        if (!activity.paused) {
            switch (button.getId()) {
            case R.id.shutter_button:
                // pressed is passed straight through, so this one call handles both pressing and
                // releasing the button.
                activity.triggerFocus(pressed);
                break;
            default:
                break;
            }
        }
    }
}
