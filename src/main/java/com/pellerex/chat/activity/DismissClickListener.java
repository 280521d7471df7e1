package com.pellerex.chat.activity;

import android.content.DialogInterface;

/**
 * Listener for buttons that need no action; it does nothing on click.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;
    
    DismissClickListener(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
    
}
