/*
 * Splits a flat friend list into titled groups and serves them as AmazingAdapter sections.
 * buildGroups fills the groups in a fixed order: up to three frequent contacts, up to three recent
 * ones, one group per run of equal firstCharacter for the remaining type 0 friends, a find-friends
 * group with one built-in entry, and a group of type 1 friends. A position maps to a group by
 * summing group sizes in order, as getFriend and the two section methods do. Rows show
 * section-specific icons and route clicks to the callbacks from the setters, and select mode swaps
 * the icon according to FriendListActivity.currentMode.
 */
package com.pellerex.chat.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.activity.FriendListActivity;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends AmazingAdapter{
	
	private ArrayList<Friend> friends = new ArrayList<Friend>();
	
	/**
	 * Each pair is a section title and its friends, in display order, so section index i is
	 * groups.get(i).
	 */
	private List<Pair<String, List<Friend>>> groups = new ArrayList<Pair<String, List<Friend>>>();
	
	
	private int findFriendSection = -1;	//发现朋友
	private int paoSection = -1;	//泡泡友
	
	private FriendViewHolder holder;
	
	/**
	 * Set once in the constructor; in select mode the add icon gets no listener and the right icon
	 * follows currentMode.
	 */
	private boolean selectMode;

	private LayoutInflater inflater;
	
	PaoClearCallback paoClearListener;
	PaoAddCallback paoAddListener;
	FriendClickCallback friendListener;
	
	
	/**
	 * The group order is fixed, and findFriendSection and paoSection depend on it. This consumes
	 * the friends list: placed friends are removed, and the rest is cleared at the end.
	 */
	private void buildGroups() {
		groups.clear();

		addGroup("最常联系");
		
		for (int i = 0; i < friends.size(); i++) {
			Friend friend = friends.get(i);
			// Only type 0 friends with 5 or more sends qualify, and the group stops at 3; later
			// qualifiers stay in the list for the recent group.
			if (friend.friendType == 0 && friend.sendCount >= 5
					&& groups.get(groups.size() - 1).second.size() < 3) {
				groups.get(groups.size() - 1).second.add(friend);
				// Removing shifts the next friend into index i, so i-- makes the loop look at it.
				friends.remove(i);
				i--;
			}
		}

		addGroup("最近联系人");
		for (int i = 0; i < friends.size(); i++) {
			Friend friend = friends.get(i);
			// Friends with any sends who weren't taken above fill the recent group, again capped
			// at 3.
			if (friend.friendType == 0 && friend.sendCount > 0
					&& groups.get(groups.size() - 1).second.size() < 3) {
				groups.get(groups.size() - 1).second.add(friend);
				friends.remove(i);
				i--;
			}
		}

		for (int i = 0; i < friends.size(); i++) {
			Friend friend = friends.get(i);
			// Friends of other types stay in the list for the type 1 group or the final clear.
			if (friend.friendType != 0)
				continue;
			// A new title starts a group, and i-- retries the same friend, which then joins it.
			// Only adjacent equal characters share a group, so the input needs sorting by
			// firstCharacter; the sequence A, B, A gives three groups.
			if (!groups.get(groups.size() - 1).first.equals(friend.firstCharacter)) {
				addGroup(friend.firstCharacter);
				i--;
			} else {
				groups.get(groups.size() - 1).second.add(friend);
				friends.remove(i);
				i--;
			}
		}

		addGroup("发现朋友");
		
		// A synthetic entry with friendId -111 is the only row of this group.
		Friend fsina = new Friend();
		fsina.userName = "新浪微博";
		fsina.friendId = -111;
		groups.get(groups.size() - 1).second.add(fsina);
	
		addGroup("泡泡友");
		
		for (int i = 0; i < friends.size(); i++) {
			Friend friend = friends.get(i);
			
			if (friend.friendType != 1)
				continue;
			
			groups.get(groups.size() - 1).second.add(friend);

			friends.remove(i);
			i--;
		}
		
		// These indices hold only while these two groups are added last: findFriendSection is
		// "发现朋友" and paoSection is "泡泡友".
		findFriendSection = groups.size() - 2;
		paoSection = findFriendSection + 1;
		
		
		// Every type 0 and type 1 friend has been placed by now, so only friends of other types
		// are dropped here.
		friends.clear();
	}

	private void addGroup(String name) {
		groups.add(new Pair<String, List<Friend>>(name,
				new ArrayList<Friend>()));
	}

	public FriendListAdapter(ArrayList<Friend> friends, boolean select) {
		super();
		// Kept by reference, so buildGroups empties the caller's list as it runs.
		this.friends = friends;
		this.selectMode = select;
		inflater = LayoutInflater.from(ChatApplication.getInstance().getApplicationContext());
		buildGroups();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < groups.size(); i++) {
			count += groups.get(i).second.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getFriend(position);
	}

	/**
	 * Walks the groups with a running offset. With sizes 2, 0 and 3, position 3 passes offset 2
	 * into the third group and returns its index 1. Past the end it returns null.
	 */
	private Friend getFriend(int position) {
		int count = 0;
		for (int i = 0; i < groups.size(); i++) {
			if (position >= count
					&& position < count + groups.get(i).second.size()) {
				return groups.get(i).second.get(position - count);
			}
			count += groups.get(i).second.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String[] getGroupTitles() {
		String[] titles = new String[groups.size()];
		for (int i = 0; i < groups.size(); i++) {
			titles[i] = groups.get(i).first;
		}
		return titles;
	}

	@Override
	public Object[] getSections() {
		return getGroupTitles();
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped: -1 maps to 0, and a section past the end maps to the
		// last group's start. An empty group starts at the same position as the next group.
		if (section < 0)
			section = 0;
		if (section >= groups.size())
			section = groups.size() - 1;
		int count = 0;
		for (int i = 0; i < groups.size(); i++) {
			if (section == i) {
				return count;
			}
			count += groups.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int count = 0;
		for (int i = 0; i < groups.size(); i++) {
			if (position >= count
					&& position < count + groups.get(i).second.size())
				return i;
			count += groups.get(i).second.size();
		}
		return -1;
	}
	
	public final void setPaoAddListener(PaoAddCallback c) {
		paoAddListener = c;
	}
	
	public final void setPaoClearListener(PaoClearCallback c) {
		paoClearListener = c;
	}
	
	public final void setFriendListener(FriendClickCallback c) {
		friendListener = c;
	}
	
	/**
	 * Rebuilds every group from the new list, which is emptied in the process, then redraws.
	 */
	public final void setFriends(ArrayList<Friend> friends) {
		this.friends = friends;
		buildGroups();
		notifyDataSetChanged();
	}

	@Override
	public final View getSectionItemView(int section, int position, View convertView, boolean lastItem) {
		
		final Friend friend = getFriend(position);
		
		holder = null;
		
		View v = convertView;
		
		// Only new views are inflated; a recycled view brings its FriendViewHolder back through
		// its tag.
		if (convertView == null) {
			holder = new FriendViewHolder();
			v = inflater.inflate(R.layout.friend_list_item, null);
			
			holder.nameText = (TextView) v.findViewById(R.id.tvName);
			holder.rightIcon = (ImageView) v.findViewById(R.id.ivRight);
			holder.shadowImage = (ImageView) v.findViewById(R.id.ivShadow);
			holder.lineImage = (ImageView) v.findViewById(R.id.ivLine);
			holder.sinaIcon = (ImageView) v.findViewById(R.id.ivsina);
			v.setTag(holder);
		} else {
			holder = (FriendViewHolder) v.getTag();
		}

		// The name becomes remark(userName) when a remark name is set, then gets the blocked
		// marker if needed; remark R and user U give R(U).
		String name = friend.userName;
		
		if (Utils.isNotEmpty(friend.remarkName))
			name = friend.remarkName + "(" + friend.userName + ")";
		
		if (friend.isBlocked)
			name += "[已屏蔽]";
		
		holder.nameText.setText(name);

		// A recycled row drops the add listener of the row it showed before; only the add section
		// sets it again.
		holder.rightIcon.setOnClickListener(null);
		// setOnClickListener(null) still leaves the icon clickable, so this turns that off and
		// lets taps reach the row.
		holder.rightIcon.setClickable(false);

		// Sections 0 and 1 are the frequent and recent groups, which buildGroups always adds first
		// even when they are empty.
		switch (section) {
		case 0:
			holder.rightIcon.setVisibility(View.VISIBLE);
			holder.sinaIcon.setVisibility(View.GONE);
			holder.rightIcon.setImageResource(R.drawable.star_ico_2x);
			break;
		case 1:
			holder.rightIcon.setVisibility(View.GONE);
			holder.sinaIcon.setVisibility(View.GONE);
			break;
		default:
			if (section == findFriendSection) {
				holder.rightIcon.setVisibility(View.GONE);
				holder.sinaIcon.setVisibility(View.VISIBLE);
			} else if (section == paoSection) {
				holder.rightIcon.setVisibility(View.VISIBLE);
				holder.sinaIcon.setVisibility(View.GONE);
				holder.rightIcon.setImageResource(R.drawable.btn_addpptofriend);
				// Only outside select mode does the add icon get a click listener for this friend.
				if (!selectMode)
					holder.rightIcon.setOnClickListener(new PaoAddClickListener(this, friend));
			} else {
				holder.rightIcon.setVisibility(View.GONE);
				holder.sinaIcon.setVisibility(View.GONE);
			}
			
		}
		
		// lastItem comes from AmazingAdapter.getView; a section's last row gets the shadow instead
		// of the divider.
		if (lastItem) {
			holder.shadowImage.setVisibility(View.VISIBLE);
			holder.lineImage.setVisibility(View.GONE);
		} else {
			holder.shadowImage.setVisibility(View.GONE);
			holder.lineImage.setVisibility(View.VISIBLE);
		}
		
		// Select mode replaces the right icon on every section except the find-friends one.
		// currentMode 0 hides it, 2 shows picked or add, and any other mode leaves it hidden.
		if (selectMode && section != findFriendSection) {

			holder.rightIcon.setVisibility(View.GONE);
			
			// currentMode is a static field read on every bind, so the list has to be redrawn
			// after it changes for rows to follow it.
			switch (FriendListActivity.currentMode) {
			case 0:

				holder.rightIcon.setVisibility(View.GONE);
				break;
			case 2:

				if (friend.selected)
					holder.rightIcon.setImageResource(R.drawable.picked_ico_2x);
				else
					holder.rightIcon.setImageResource(R.drawable.add_ico_2x);

				holder.rightIcon.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
		// Every row, the synthetic find-friends entry included, gets a new listener tied to its
		// friend.
		v.setOnClickListener(new FriendItemClickListener(this, friend));
		
		return v;
	}

	/**
	 * Fills a header view passed in from outside the row for the section of position. Unlike
	 * updateSectionHeader, it gives the clear button a PinnedHeaderClickListener. INVISIBLE keeps
	 * the button's space, so the title doesn't shift.
	 */
	@Override
	public final void bindSectionHeader(View convertView, int position) {

		int section = getSectionForPosition(position);

		View h = convertView;
		
		TextView text = (TextView) h.findViewById(R.id.tvGroup);
		Button buttonRight = (Button) h.findViewById(R.id.btnClearpp);

		
		text.setText(getGroupTitles()[section]);
		
		if (section == paoSection) {
			buttonRight.setVisibility(View.VISIBLE);
			buttonRight.setOnClickListener(new PinnedHeaderClickListener(this));
		} else {
			buttonRight.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	protected final void updateSectionHeader(View convertView, int position, boolean visible) {
		int section = getSectionForPosition(position);
		
		if (visible) {

			// Each row layout embeds its own header, shown only on the first row of a section and
			// removed with GONE on the others.
			View header = convertView.findViewById(R.id.relHeader);
			header.setVisibility(View.VISIBLE);
			
			TextView text = (TextView) convertView.findViewById(R.id.tvGroup);
			Button buttonRight = (Button) convertView.findViewById(R.id.btnClearpp);
			
			if (section == paoSection) {
				buttonRight.setVisibility(View.VISIBLE);
				buttonRight.setOnClickListener(new SectionHeaderClickListener(this));
			} else {
				buttonRight.setVisibility(View.INVISIBLE);
			}
			
			text.setText(getGroupTitles()[section]);
		} else {
			convertView.findViewById(R.id.relHeader).setVisibility(View.GONE);
		}
	}
}
