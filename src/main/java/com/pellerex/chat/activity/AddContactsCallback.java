/*
 * Parses the server's reply of registered users and sorts the phone book into the activity's two
 * lists, then redraws the screen once at the end. Failure, network error and bad JSON all close
 * the progress dialog and show a toast.
 */
package com.pellerex.chat.activity;

import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.Contact;
import com.pellerex.chat.util.HttpCallback;
import com.pellerex.chat.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sorts phone contacts using the server's list of registered users. Registered users who are not
 * yet friends go to registeredContacts, and unmatched contactMaps entries go to phoneContacts.
 */
final class AddContactsCallback implements HttpCallback {
	final AddContactsFriendActivity activity;
	
	AddContactsCallback(AddContactsFriendActivity addactivity) {
		this.activity = addactivity;
	}
	
	@Override
	public void onStart() {
	}
	
	
	@Override
	public void onFailure(String message) {
		activity.dismissProgress();
		activity.showToast(message);
	}
	@Override
	public void onError() {
		activity.dismissProgress();
		activity.showToast("网络异常");
	}
	
	@Override
	public void onSuccess(String response) {
		activity.dismissProgress();
		try {
			JSONObject jsonObject = new JSONObject(response);
			// The reply must hold a "message" array. A missing key or malformed JSON goes to the
			// catch block and is reported the same way as a network error.
			JSONArray array = jsonObject.getJSONArray("message");
			int arraysize = array.length() ;
			for (int i = 0; i < arraysize; i++) {
				JSONObject item = array.getJSONObject(i);
				Contact user = new Contact();
				user.cid = JsonUtils.getString(item, "id", "");
				user.userId = JsonUtils.getString(item, "uid", "");
				user.nickname = item.getString("nickname");
				user.registered = true;
				// The user is listed only when the local friend table has no row for the parsed
				// uid.
				if (ChatDatabase.getInstance(activity.getApplicationContext()).getFriendById(Integer.parseInt(user.userId))==null) {

					activity.registeredContacts.add(user);
					
				}
				// Every contactMaps entry with this cid is dropped. j-- steps back so the entry
				// that slides into slot j is still checked: with entries A, B, B, removing index 1
				// moves the second B to index 1, and it is checked next.
				for (int j = 0; j < activity.contactMaps .size(); j++) {
					String cid = activity.contactMaps.get(j).get("cid");
					if (user.cid.equals(cid)) {
						activity.contactMaps.remove(j--);
					}
				}
			}
			// This runs only after every server user has been matched, so only phone entries left
			// unmatched become phoneContacts.
			for (int i = 0; i < activity.contactMaps .size(); i++) {
				Contact contact = new Contact();
				contact.cid = activity.contactMaps.get(i).get("cid");
				contact.name = activity.contactMaps.get(i).get("name");
				contact.phone = activity.contactMaps.get(i).get("tel");
				activity.phoneContacts.add(contact);
			}
			AddContactsFriendActivity.refreshList(activity);
		} catch (JSONException e) {
			e.printStackTrace();
			onError();
		}
	}

}
