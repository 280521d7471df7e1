/*
 * Lists phone contacts so the user can add friends or invite them. onCreate starts
 * LoadContactsTask. The static helpers act on the activity they are given: matchContacts uploads
 * contactMaps, addFriend and removeFriend call the API with callbacks that carry the contact, and
 * refreshList binds the adapter over phoneContacts and registeredContacts. The back button also
 * serves as the invite action. With contacts selected it opens an SMS composer addressed to them;
 * otherwise it goes to the camera screen after registration, or to the friend list.
 */
package com.pellerex.chat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.adapter.AddContactsFriendListAdapter;
import com.pellerex.chat.model.Contact;
import com.pellerex.chat.util.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

public class AddContactsFriendActivity extends BaseActivity implements
		View.OnClickListener {

	Button backButton;
	ListView listView;
	ArrayList<HashMap<String, String>> contactMaps = new ArrayList<HashMap<String, String>>();
	ArrayList<Contact> registeredContacts = new ArrayList<Contact>();
	ArrayList<Contact> phoneContacts = new ArrayList<Contact>();
	ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
	AddContactsFriendListAdapter adapter;
	private boolean fromRegistration;

	// Sends the loaded phone contacts to the server.
	static void matchContacts(AddContactsFriendActivity activity) {
		ApiClient.uploadContacts(activity, activity.contactMaps,
				new AddContactsCallback(activity));
	}

	static void addFriend(AddContactsFriendActivity activity, Contact contact) {
		// Sends the contact's nickname and name, along with the literal "1".
		ApiClient.addFriend(activity.getApplicationContext(), contact.nickname,
				contact.name, "1", new ContactAddCallback(activity, contact));
	}

	static void removeFriend(AddContactsFriendActivity activity, Contact contact) {
		// userId must parse as an int, or Integer.parseInt throws NumberFormatException before any
		// request is made.
		ApiClient.deleteFriend(activity.getApplicationContext(),
				Integer.parseInt(contact.userId),
				new ContactRemoveCallback(activity, contact));
	}

	// Creates the list adapter on first use, otherwise refreshes it.
	static void refreshList(AddContactsFriendActivity activity) {
		// The adapter keeps the same two lists, so a refresh only needs notifyDataSetChanged once
		// they have been changed in place.
		if (activity.adapter == null) {
			activity.adapter = new AddContactsFriendListAdapter(
					activity.phoneContacts, activity.registeredContacts);
			activity.listView.setAdapter(activity.adapter);
		} else {
			activity.adapter.notifyDataSetChanged();
		}
		// A new listener is attached on every call, whether the adapter was just created or only
		// refreshed.
		activity.adapter.setListener(new ContactItemClickListener(activity));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcontactsfriend_activity);

		this.backButton = (Button) findViewById(R.id.btnBack);
		this.listView = (ListView) findViewById(R.id.lv);

		// When the extra is absent this is false, and back then leads to the friend list instead
		// of the camera screen.
		this.fromRegistration = getIntent()
				.getBooleanExtra("isFromReg", false);

		new LoadContactsTask(AddContactsFriendActivity.this)
				.execute();

		this.backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.btnBack:
			// Phones are joined with commas and no comma follows the last one; numbers A and B
			// give "smsto:A,B".
			if (this.selectedContacts.size() > 0) {
				int mSize = this.selectedContacts.size();
				String smsTo = "smsto:";
				for (int i = 0; i < mSize; i++) {
					Contact contact = this.selectedContacts.get(i);
					if (i == mSize - 1) {
						smsTo = smsTo + contact.phone;
					} else {
						smsTo = smsTo + contact.phone + ",";
					}
				}
				Uri smsToUri = Uri.parse(smsTo);
				// "[name]" becomes the stored nickname, or an empty string if none is stored.
				String replace = getString(R.string.sms_words).replace(
						"[name]",
						ChatApplication.getInstance().getStringPreference(
								"com.pellerex.chat.nickname", ""));
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", replace);
				// The activity stays open and selectedContacts is not cleared, so pressing back
				// again opens the same SMS.
				startActivity(intent);
			} else if (this.fromRegistration) {
				startActivity(new Intent(getApplicationContext(),
						CameraActivity.class));
				finish();
			} else {
				startActivity(new Intent(getApplicationContext(),
						FriendListActivity.class));
				finish();
			}
			break;
		}
	}
}
