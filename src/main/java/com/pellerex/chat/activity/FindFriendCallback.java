package com.pellerex.chat.activity;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.util.HttpCallback;

/**
 * On a response the searched mobile is saved under the usermobile preference before the
 * add-contacts screen opens and this one finishes. The message and failure paths keep the activity
 * open.
 */
final class FindFriendCallback implements HttpCallback {

    final FindFriendActivity activity;
    
    private final String mobile;
    
    FindFriendCallback(FindFriendActivity activity, String mobile) {
        this.activity = activity;
        this.mobile = mobile;
    }
    
    @Override
    public final void onStart() {
        activity.showProgress("正在加载...");
    }

    @Override
    public final void onFailure(String msg) {
        activity.dismissProgress();
        activity.showToast(msg);
    }

    @Override
    public final void onError() {
        activity.dismissProgress();
        activity.showToast("网络异常");
    }

    @Override
    public final void onSuccess(String response) {
        activity.dismissProgress();
        ChatApplication.getInstance().putStringPreference("com.pellerex.chat.usermobile", mobile);
        activity.openAddContacts();
        activity.finish();
    }
}
