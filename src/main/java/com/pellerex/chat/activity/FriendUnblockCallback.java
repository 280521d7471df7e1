/*
 * Handles the reply to an unblock request for whichever friend activity.currentFriend holds,
 * showing progress while it runs and a toast when it fails.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.ApiCallback;

final class FriendUnblockCallback implements ApiCallback {
	final FriendListActivity activity;

	FriendUnblockCallback(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStart() {
		activity.showProgress("正在通信...");
	}

	@Override
	public final void onFailure(String message) {
		// Every outcome dismisses the progress shown in onStart.
		activity.dismissProgress();
		activity.showToast(message);
	}

	@Override
	public final void onNetworkError() {
		activity.dismissProgress();
		activity.showToast("网络异常");
	}

	@Override
	public final void onSuccess(String message) {
		activity.dismissProgress();
		// The friend is unblocked and saved locally before loadFriends runs.
		activity.currentFriend.isBlocked = false;
		// currentFriend is read when the reply arrives, not when the request started, so it must
		// still name the same friend by then.
		ChatDatabase.getInstance(activity.getApplicationContext()).updateFriend(activity.currentFriend);
		activity.loadFriends();
	}
}
