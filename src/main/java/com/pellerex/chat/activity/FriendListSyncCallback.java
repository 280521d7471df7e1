package com.pellerex.chat.activity;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.ApiCallback;

final class FriendListSyncCallback implements ApiCallback {
	final FriendListActivity activity;

	FriendListSyncCallback(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void showSending() {
		activity.showProgress("正在通信...");
	}

	@Override
	public final void onSent(String message) {
		// Every outcome dismisses the progress shown in showSending.
		activity.dismissProgress();
		activity.showToast(message);
	}

	@Override
	public final void onNetworkError() {
		activity.dismissProgress();
		activity.showToast("网络异常");
	}

	@Override
	public final void onSaved(String message) {
		activity.dismissProgress();
		// The friend is unblocked and saved locally before loadFriends runs.
		activity.currentFriend.blocked = false;
		ChatDatabase.getInstance(activity.getApplicationContext()).updateFriend(activity.currentFriend);
		activity.loadFriends();
	}
}
