/*
 * Shows progress dialogs and toasts for a BaseActivity on the handler's thread, chosen by message
 * code. Code 0 toasts msg.obj, code 1 shows the progress dialog with msg.obj as its text, and code
 * 2 dismisses it. For codes 0 and 1, msg.obj must be a String.
 */
package com.pellerex.chat.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class BaseActivityHandler extends Handler {
    
    final BaseActivity activity;
    
    BaseActivityHandler(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 2:
            activity.progressDialog.dismiss();
            break;
        case 1:
            activity.progressDialog.setMessage((String) msg.obj);
            activity.progressDialog.show();
            break;
            
        case 0:
            String content = (String) msg.obj;
            // One Toast is made on first use and kept on the activity. Later messages reuse it
            // with new text instead of creating another toast.
            if (activity.toast == null) {
                activity.toast = Toast.makeText(activity, content, Toast.LENGTH_SHORT);
            }
            activity.toast.setText(content);
            activity.toast.show();
            break;
            
        default:
            break;
        }
    }
}
