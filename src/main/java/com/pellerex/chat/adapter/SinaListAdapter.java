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

/**
 * Lists friends with an add or picked marker. The list is held by reference.
 */
public class SinaListAdapter extends BaseAdapter {

	private Context context;
	
	private ArrayList<Friend> friends = new ArrayList<Friend>();
	
	private LayoutInflater inflater;
	
	
	private SinaViewHolder holder;
	
	public SinaListAdapter(Context c, ArrayList<Friend> sinaFriends) {
		super();
		this.context = c;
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
		
		if (v == null) {
			v = inflater.inflate(R.layout.sina_friend_list_item, null, false);
			holder = new SinaViewHolder(this);
			holder.nameText = (TextView) v.findViewById(R.id.tvName);
			holder.avatar = (ImageView) v.findViewById(R.id.ivRight);
			holder.progressBar = (ProgressBar) v.findViewById(R.id.pb);
			holder.vipIcon = (ImageView) v.findViewById(R.id.ivShadow);
			holder.statusIcon = (ImageView) v.findViewById(R.id.ivLine);
			v.setTag(holder);
		} else {
			holder = (SinaViewHolder) v.getTag();
		}
		
		Friend friend = getFriend(position);

		holder.nameText.setText(friend.userName);
		
		// While a friend is loading, the progress bar takes the avatar's place.
		if (friend.loading) {
			holder.avatar.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {

			holder.progressBar.setVisibility(View.GONE);
			holder.avatar.setVisibility(View.VISIBLE);
			
			// Runs a database lookup on every bind. The picked icon shows when a friend with this
			// id is already stored.
			if (ChatDatabase.getInstance(context).getFriendById(friend.friendId) != null)
				holder.avatar.setImageResource(R.drawable.picked_ico_2x);
			else
				holder.avatar.setImageResource(R.drawable.add_ico_2x);
		}
		
		// The last row gets the other divider variant.
		if (position == friends.size() - 1) {
			holder.statusIcon.setVisibility(View.GONE);
			holder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setVisibility(View.GONE);
		}
		
		return v;
	}

}
