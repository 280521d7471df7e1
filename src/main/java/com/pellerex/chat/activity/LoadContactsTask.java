/*
 * Reads the device address book off the UI thread into activity.contactMaps, then matches the
 * contacts on the UI thread once the read has finished.
 */
package com.pellerex.chat.activity;

import android.os.AsyncTask;

import com.pellerex.chat.util.StringUtils;

final class LoadContactsTask extends AsyncTask<Object, Void, Void> {
	final AddContactsFriendActivity activity;

	LoadContactsTask(AddContactsFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Void doInBackground(Object... params) {
		// loads contacts from address book.
		activity.contactMaps = StringUtils.readContacts(activity.getApplicationContext());
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs only after doInBackground has stored contactMaps, so the match sees the loaded map.
		AddContactsFriendActivity.matchContacts(activity);
	}

	@Override
	protected final void onPreExecute() {
		// Runs on the UI thread before doInBackground starts.
		activity.showProgress("获取好友信息...");
	}
}
