/*
 * Shows chat messages, inflating a new left or right layout by message direction on every getView
 * call. Incoming messages (direction 1) go through bindMessageStatus, which picks the background,
 * icon and status text from the message status. It may also start a download and change that
 * status. Outgoing messages (direction 0) show only a sent or read line.
 */
package com.pellerex.chat.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.util.MessageDownloader;
import com.pellerex.chat.util.Utils;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	
	private LayoutInflater inflater;
	
	public MessageListAdapter(ArrayList<ChatMessage> messages) {
		super();
		this.messages = messages;
		
		inflater = LayoutInflater.from(ChatApplication.getInstance().getApplicationContext());
	}
	
	private void bindMessageStatus(ChatMessage m, View v) {
		// The loop runs once for every status except 0, which rewrites the status and binds again;
		// the return ends it.
		while (true) {
			TextView timeText = (TextView) v.findViewById(R.id.tvTimeAndStatus);
			TextView durationText = (TextView) v.findViewById(R.id.tvDuration);
			RelativeLayout container = (RelativeLayout) v.findViewById(R.id.relMessage);
			ImageView statusIcon = (ImageView) v.findViewById(R.id.ivStatus);
			// The duration text is set for every status, but statuses 3 and 1 hide it.
			durationText.setText(m.timeDuration + "秒");
			switch (m.status) {
			case 3:
				durationText.setVisibility(View.GONE);
				timeText.setText(m.addTime + " - 已回复");
				container.setBackgroundResource(R.drawable.listbg_gray_2x);
				statusIcon.setImageResource(R.drawable.status_opened_ico_gray_2x);
				break;
				
			case 1:
				
				durationText.setVisibility(View.GONE);
				
				timeText.setText(m.addTime + " - 已阅");
				if (m.isBottle)
					container.setBackgroundResource(R.drawable.listbg_ppx_bg_2x);
				else 
					container.setBackgroundResource(R.drawable.listbg_gray_2x);
				statusIcon.setImageResource(R.drawable.status_opened_ico_gray_2x);
				break;
				
			// Only bottle messages get the loading look; other messages keep the layout defaults.
			case 8:
				
				if (m.isBottle) {
					container.setBackgroundResource(R.drawable.listbg_blue_2x);
					statusIcon.setImageResource(R.drawable.status_paopao_ico_2x);
					timeText.setText(m.addTime + " - 加载中...");
				}
				
				break;
				
				
			case 7:
				if (m.isBottle) {
					container.setBackgroundResource(R.drawable.listbg_blue_2x);
					statusIcon.setImageResource(R.drawable.status_paopao_ico_2x);
				}
				timeText.setText(m.addTime + " - 按住查看");
				break;

			// Status 0 becomes 7 when a local path exists. Otherwise a MessageDownloader starts
			// and the status becomes 8, so a new message with no path shows the loading text on
			// the second pass. The model itself is changed, so later binds skip this case.
			case 0:
				if (Utils.isNotEmpty(m.localPath))
					m.status = 7;
				else {
					new MessageDownloader(m, this).start();
					m.status = 8;
				}
				// bind again with the new status
				continue;
				
			case 6:
				if (m.isBottle) {
					container.setBackgroundResource(R.drawable.listbg_blue_2x);
					statusIcon.setImageResource(R.drawable.status_paopao_ico_2x);
				}
				timeText.setText(m.addTime + " - 点击重新下载");
				break;
				
			case 11:
				if (m.isBottle) {
					container.setBackgroundResource(R.drawable.listbg_blue_2x);
					statusIcon.setImageResource(R.drawable.status_paopao_ico_2x);
				}
				timeText.setText(m.addTime + " - 按住查看");
				// Status 11 is the only case that colours the duration red; since each bind
				// inflates a new view, the colour doesn't carry over to other rows.
				durationText.setTextColor(Color.RED);
				break;
			}
			return;
		}
	}
	

	/**
	 * Swaps the list without notifying, so callers need notifyDataSetChanged for the list to
	 * redraw.
	 */
	public final void setMessages(ArrayList<ChatMessage> messages) {
		this.messages = messages;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the ChatMessage.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ChatMessage m = messages.get(position);

		switch (m.direction) {
		
		case 1:
			
			v = inflater.inflate(R.layout.message_list_left_item, null, false);
			
			TextView nameText = (TextView) v.findViewById(R.id.tvName);
			nameText.setText(m.userName);
			
			bindMessageStatus(m, v);
			break;
			
		case 0:
			
			v = inflater.inflate(R.layout.message_list_right_item, null, false);
			TextView nameText2 = (TextView) v.findViewById(R.id.tvName);
			TextView timeText2 = (TextView) v.findViewById(R.id.tvTimeAndStatus);
			ImageView statusIcon2 = (ImageView) v.findViewById(R.id.ivStatus);
			
			
			nameText2.setText(m.userName);
			
			// Read messages show updateTime and sent ones addTime; other statuses keep the
			// layout's default text and icon.
			switch(m.status) {
			case 1:
				timeText2.setText(m.updateTime +" - 对方已阅");
				statusIcon2.setImageResource(R.drawable.status_opened_ico_gray_2x);
				break;
				
			case 0:
				timeText2.setText(m.addTime +" - 已发送");
				statusIcon2.setImageResource(R.drawable.status_received_ico_gray_2x);
				break;
			}
			break;
		}
		
		return v;
	}

}
