/*
 * Dialog button listener that ignores the click, for buttons that need no action.
 */
package com.pellerex.chat.activity;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
    
}
