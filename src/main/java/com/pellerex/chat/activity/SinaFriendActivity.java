/*
 * Lists the Sina Weibo friends of an account and lets the user add or remove them. onCreate reads
 * the tokens and the user id from the intent and passes them to bindThirdParty, whose callback
 * receives this activity. Add and remove requests go through ApiClient with callbacks that hold
 * the friend concerned. Leaving returns RESULT_OK only after markFriendsChanged has been called.
 */
package com.pellerex.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.chat.R;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.adapter.SinaListAdapter;
import com.pellerex.chat.util.ApiClient;

import java.util.ArrayList;

/**
 * Lists the Sina Weibo friends of the bound account.
 */
public class SinaFriendActivity extends BaseActivity implements View.OnClickListener {

	ListView friendList;

	SinaListAdapter adapter;

	ArrayList<Friend> friends = new ArrayList<Friend>();

	private Button backButton;
	private Button completeButton;

	private String accessToken;
	private String refreshToken;
	private String userId;

	/**
	 * Set through markFriendsChanged. It decides whether leaving returns RESULT_OK.
	 */
	boolean friendsChanged;

	Handler handler = new SinaFriendHandler(this);

	TextView emptyText;

	void addFriend(Friend friend) {
		// Adding sends the friend's userName, while removeFriend sends friendId.
		ApiClient.addFriend(getApplicationContext(), friend.userName, "", "2", new SinaFriendAddCallback(this, friend));
	}

	void removeFriend(Friend friend) {
		ApiClient.deleteFriend(getApplicationContext(), friend.friendId, new SinaFriendRemoveCallback(this, friend));
	}

	void sendUpdateMessage() {
		// Posts message code 2 to SinaFriendHandler.
		this.handler.sendEmptyMessage(2);
	}

	void markFriendsChanged() {
		this.friendsChanged = true;
	}

	@Override
	public void onBackPressed() {

		// Without a change, no result is set, so the caller receives the default RESULT_CANCELED.
		if (this.friendsChanged) {
			this.setResult(Activity.RESULT_OK);
		}

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
		// Both buttons leave through onBackPressed, so they set the result the same way.
		case R.id.btnComplete:
			onBackPressed();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_friend_list_activity);

		this.backButton = (Button) findViewById(R.id.btnBack);
		this.completeButton = (Button) findViewById(R.id.btnComplete);
		this.friendList = (ListView) findViewById(R.id.lv);
		this.emptyText = (TextView) findViewById(R.id.tvNo);

		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, and such nulls are passed to
		// bindThirdParty unchanged.
		this.accessToken = intent.getStringExtra("intent_sina_token");
		this.refreshToken = intent.getStringExtra("intent_sina_refreshtoken");
		this.userId = intent.getStringExtra("intent_sina_userid");

		ApiClient.bindThirdParty(getApplicationContext(), userId, accessToken, refreshToken,
				new SinaFriendLoadCallback(this));

		this.backButton.setOnClickListener(this);
		this.completeButton.setOnClickListener(this);
		this.friendList.setOnItemClickListener(new SinaFriendItemClickListener(this));
	}

}
