/*
 * Backs an add-contacts list with two titled tag rows: position 0 heads the top contacts, and
 * position topContacts.size()+1 heads the other contacts. getContact maps every other position
 * into one of the two lists. getView picks the tag layout or the contact layout using the same
 * position test that isEnabled uses. Each contact row's click area gets a ContactClickListener
 * that forwards to the listener set through setListener. Both lists are read on every call, so
 * changes to them show once the adapter is notified.
 */
package com.pellerex.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.model.Contact;

import java.util.ArrayList;

public class AddContactsFriendListAdapter extends BaseAdapter {

	private ArrayList<Contact> contacts = new ArrayList<Contact>(); 
	private ArrayList<Contact> topContacts = new ArrayList<Contact>();
	
	private ArrayList<String> tagTitles = new ArrayList<String>();
	
	private AddContactsViewHolder itemHolder;
	private TagViewHolder tagHolder;
	
	private LayoutInflater inflater;
	
	/**
	 * Package-private so ContactClickListener can read it at click time; it stays null until
	 * setListener is called.
	 */
	ContactSelectListener listener;
	
	/**
	 * Returns null for the two tag rows and for positions past the end. With 2 top contacts,
	 * positions 1 and 2 read topContacts 0 and 1, and position 5 reads contacts.get(1).
	 */
	private Contact getContact(int position) {
		Contact c = null;
		if (position > 0 && position <= topContacts.size())
			c = topContacts.get(position - 1);
		else if (position > topContacts.size() + 1 && position <= (topContacts.size() + contacts.size() + 1))
			c = contacts.get(position - topContacts.size() - 2);
		return c;
	}
	
	/**
	 * Both lists are kept by reference and must not be null, since getCount and getContact call
	 * size() on them.
	 */
	public AddContactsFriendListAdapter(ArrayList<Contact> content, ArrayList<Contact> topContent) {
		super();
		this.contacts = content;
		this.topContacts = topContent;
		inflater = LayoutInflater.from(ChatApplication.getInstance().getApplicationContext());
		tagTitles.add("好友");
		tagTitles.add("通讯录");
	}
	
	public final void setListener(ContactSelectListener l) {
		listener = l;
	}

	@Override
	public int getCount() {
		// One row per contact plus the two tag rows; for example, 2 top and 3 other contacts give
		// 7 rows.
		return contacts.size() + topContacts.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Tag rows are disabled so the list treats them as non-selectable separators; every other
		// row defers to BaseAdapter, which enables all rows.
		return !(position == 0 || position == topContacts.size() + 1) && super.isEnabled(position);
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		// These are the same two positions that isEnabled disables.
		if (position == 0 || position == topContacts.size() + 1) {
			
			tagHolder = null;

			if (v == null || v.getTag(1) == null) {
				
				v = inflater.inflate(R.layout.contact_list_tag_item, null, false);
				tagHolder = new TagViewHolder();
				tagHolder.label = (TextView) v.findViewById(R.id.tvTag);

				// The holder is stored under the tvTag id key, while contact rows use the tv id,
				// so each kind of row carries its own holder.
				v.setTag(R.id.tvTag, tagHolder);
			} else {
				tagHolder = (TagViewHolder) v.getTag(R.id.tvTag);
			}
			
			if (position == 0) {
				
				tagHolder.label.setText("好友");

			} else {
				
				tagHolder.label.setText("通讯录");
			}

			
		} else {
			final Contact c = getContact(position);

			itemHolder = null;

			if (v == null || v.getTag(2) == null) {
				
				v = inflater.inflate(R.layout.contact_list_item, null, false);
				itemHolder = new AddContactsViewHolder();
				itemHolder.nameText = (TextView) v.findViewById(R.id.tv);
				itemHolder.shadowImage = (ImageView) v.findViewById(R.id.ivShadow);
				itemHolder.lineImage = (ImageView) v.findViewById(R.id.ivLine);
				itemHolder.rightIcon = (ImageView) v.findViewById(R.id.ivRight);
				itemHolder.container = (RelativeLayout) v.findViewById(R.id.relClick);
				itemHolder.progressBar = (ProgressBar) v.findViewById(R.id.pb);

				v.setTag(R.id.tv, itemHolder);
			} else {
				itemHolder = (AddContactsViewHolder) v.getTag(R.id.tv);

			}

			if (c != null) {
				
				// A non-empty nickname wins over the name. The nickname must not be null.
				itemHolder.nameText.setText(c.nickname.length() > 0 ? c.nickname : c.name);
				
				// For registered contacts, status 0 shows the add icon, 1 the picked icon,
				// and 2 the progress bar instead. Other values leave the recycled view as it was.
				if (c.registered)
					switch (c.status) {
					case 0:
						itemHolder.rightIcon.setBackgroundResource(R.drawable.add_ico_2x);

						itemHolder.progressBar.setVisibility(View.GONE);
						break;
					case 1:
						itemHolder.rightIcon.setBackgroundResource(R.drawable.picked_ico_2x);

						itemHolder.progressBar.setVisibility(View.GONE);
						break;
					case 2:
						itemHolder.rightIcon.setVisibility(View.GONE);
						itemHolder.progressBar.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
				else {
					// For unregistered contacts the icon is a checkbox that follows selected.
					if (c.selected)
						itemHolder.rightIcon.setBackgroundResource(R.drawable.checkbox_2x);
					else
						itemHolder.rightIcon.setBackgroundResource(R.drawable.uncheckbox_2x);
				}
			}

			// The last top contact (position topContacts.size()) and the last contact overall show
			// the shadow instead of the divider; with 2 top and 3 other contacts, positions 2 and
			// 6 do.
			if (position == topContacts.size() || position == (topContacts.size() + contacts.size() + 1)) {
				itemHolder.shadowImage.setVisibility(View.VISIBLE);
				itemHolder.lineImage.setVisibility(View.GONE);
			} else {
				itemHolder.shadowImage.setVisibility(View.GONE);
				itemHolder.lineImage.setVisibility(View.VISIBLE);
			}
			
			// A new listener on each bind ties the click area to this row's contact and replaces
			// the one a recycled view held.
			itemHolder.container.setOnClickListener(new ContactClickListener(this, c));
		}
		return v;
	}

}
