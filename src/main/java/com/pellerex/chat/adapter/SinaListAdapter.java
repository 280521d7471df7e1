/*
 * Lists friends one per row, with the right icon showing whether each friend is already stored
 * locally. A row shows a progress bar while its friend is loading. Otherwise it shows a picked
 * icon if ChatDatabase has the friendId, or an add icon if not. The last row swaps its divider for
 * a shadow.
 */
package com.pellerex.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellerex.chat.R;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.Friend;

import java.util.ArrayList;

public class SinaListAdapter extends BaseAdapter {

	private Context context;
	
	private ArrayList<Friend> friends = new ArrayList<Friend>();
	
	private LayoutInflater inflater;
	
	
	private SinaViewHolder holder;
	
	public SinaListAdapter(Context c, ArrayList<Friend> sinaFriends) {
		super();
		this.context = c;
		// Kept by reference; positions index it directly, so getItem past the end throws.
		this.friends = sinaFriends;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return friends.size();
	}
	
	private Friend getFriend(int position) {
		return friends.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getFriend(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		holder = null;
		
		// Only new views are inflated; recycled views bring their SinaViewHolder back through the
		// tag.
		if (v == null) {
			v = inflater.inflate(R.layout.sina_friend_list_item, null, false);
			holder = new SinaViewHolder();
			holder.nameText = (TextView) v.findViewById(R.id.tvName);
			holder.rightIcon = (ImageView) v.findViewById(R.id.ivRight);
			holder.progressBar = (ProgressBar) v.findViewById(R.id.pb);
			holder.shadowImage = (ImageView) v.findViewById(R.id.ivShadow);
			holder.lineImage = (ImageView) v.findViewById(R.id.ivLine);
			v.setTag(holder);
		} else {
			holder = (SinaViewHolder) v.getTag();
		}
		
		Friend friend = getFriend(position);

		holder.nameText.setText(friend.userName);
		
		// While a friend is loading, the progress bar takes the right icon's place.
		if (friend.loading) {
			holder.rightIcon.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {

			holder.progressBar.setVisibility(View.GONE);
			holder.rightIcon.setVisibility(View.VISIBLE);
			
			// The database is queried on each bind of a non-loading row, so a friend stored there
			// shows as picked on the next redraw.
			if (ChatDatabase.getInstance(context).getFriendById(friend.friendId) != null)
				holder.rightIcon.setImageResource(R.drawable.picked_ico_2x);
			else
				holder.rightIcon.setImageResource(R.drawable.add_ico_2x);
		}
		
		// With 4 friends, position 3 gets the shadow and no divider.
		if (position == friends.size() - 1) {
			holder.lineImage.setVisibility(View.GONE);
			holder.shadowImage.setVisibility(View.VISIBLE);
		} else {
			holder.lineImage.setVisibility(View.VISIBLE);
			holder.shadowImage.setVisibility(View.GONE);
		}
		
		return v;
	}

}
