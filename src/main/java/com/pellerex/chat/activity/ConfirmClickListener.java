/*
 * Dialog button listener that runs the Action given at construction when clicked. With a null
 * Action, the click has no effect.
 */
package com.pellerex.chat.activity;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    
    private final Action action;
    
    ConfirmClickListener(Action action) {
        this.action = action;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (action != null) {
            action.execute();
        }
    }
}
