/*
 * Shows the user's friends in a list with a pinned header and lets the user act on one friend
 * through a popup, search for and add friends, or send the previewed image. The screen is always
 * in one of three modes, kept in the static currentMode and changed only through switchMode.
 * sendPicMode is read once from the launching intent and decides whether the send bars and the
 * group button appear. Friend rows come from ChatDatabase through loadFriends. On a first visit,
 * while the "hasgetfriendlist" preference is false, the list is requested from the server with
 * ApiClient instead. Image sends read the image, timer and send mode from static fields on
 * PreviewActivity, and each request gets a callback object built with this activity.
 */
package com.pellerex.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.sdk.android.a_2;
import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.adapter.FriendListAdapter;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.util.ApiClient;
import com.pellerex.chat.util.AppConfig;
import com.pellerex.chat.util.Utils;
import com.pellerex.chat.view.AmazingListView;

import java.util.ArrayList;

public class FriendListActivity extends BaseActivity  implements View.OnClickListener{
	private AmazingListView listView;
	private Button addButton;
	private Button groupButton;
	private Button backButton;
	private Button searchButton;
	private Button dropButton;
	private EditText usernameInput;
	private RelativeLayout searchLayout;
	private RelativeLayout bottleLayout;
	private RelativeLayout sendLayout;
	private ImageView noticeImage;	
	private TextView sendToText;
	private ImageView sendImage;
	private Button bakNameButton;
	private Button quickSendButton;
	private Button deleteFriendButton;
	Button blockFriendButton;
	private Button cancelButton;
	
	TextView bottomNameText;
	
	/**
	 * loadFriends replaces friends with the database's list and hands it to the adapter.
	 * selectedFriends is read by the ivSend handler to build the list of recipients.
	 */
	ArrayList<Friend> friends = new ArrayList<Friend>();
	ArrayList<Friend> selectedFriends = new ArrayList<Friend>();
	FriendListAdapter adapter;
	
	// 0: normal list, 1: add friend, 2: group send
	public static int currentMode = 0;
	
	/**
	 * One popup is built in onCreate and reused for every friend; showFriendPopup refills it
	 * before each showing.
	 */
	PopupWindow popupWindow;
	EditText bakNameInput;
	TextView nameText;
	boolean sendPicMode;
	
	/**
	 * Set by showFriendPopup. Every popup button handler reads it, so those handlers depend on the
	 * popup having been opened for a friend first.
	 */
	Friend currentFriend;
	
	SoundPool soundPool;
	int dropSoundId;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_activity);
		
		// Defaults to false when the extra is absent, which gives the plain friend-list layout
		// with no send controls.
		sendPicMode = getIntent().getBooleanExtra("extra_sendpic",false);
		
	    listView = (AmazingListView)findViewById(R.id.lv);
		addButton =(Button)findViewById(R.id.btnAdd);
		groupButton=(Button)findViewById(R.id.btnGroup);
		backButton=(Button)findViewById(R.id.btnBack);
		searchButton=(Button)findViewById(R.id.btnSearch);
		dropButton=(Button)findViewById(R.id.btnDrop);
		usernameInput = (EditText)findViewById(R.id.etUsername);
		searchLayout = (RelativeLayout)findViewById(R.id.relSearch);
		bottleLayout=(RelativeLayout)findViewById(R.id.relBottle);
		sendLayout=(RelativeLayout)findViewById(R.id.relSend);
		noticeImage=(ImageView)findViewById(R.id.ivNotice);
		sendToText=(TextView)findViewById(R.id.tvSendTo);
		sendImage =(ImageView)findViewById(R.id.ivSend);
		bottomNameText=(TextView)findViewById(R.id.tvBottomName);
		
		// The popup content is inflated without a parent because the PopupWindow hosts it. Its
		// buttons share this activity's onClick, so one switch handles both the screen's buttons
		// and the popup's buttons.
		View contentView = getLayoutInflater().inflate(R.layout.pop_friend_control, null);
		int width = getResources().getDimensionPixelSize(R.dimen.pop_message_width);
		int height = getResources().getDimensionPixelSize(R.dimen.pop_friend_height);
		
		nameText =(TextView)contentView.findViewById(R.id.tvName);
		bakNameInput=(EditText)contentView.findViewById(R.id.etBakname);
		bakNameButton=(Button)contentView.findViewById(R.id.btnBakname);
		quickSendButton=(Button)contentView.findViewById(R.id.btnQuickSend);
		deleteFriendButton=(Button)contentView.findViewById(R.id.btnDelfriend);
		blockFriendButton=(Button)contentView.findViewById(R.id.btnBlockfriend);
		cancelButton=(Button)contentView.findViewById(R.id.btnCancellong);
		bakNameButton.setOnClickListener(this);
		quickSendButton.setOnClickListener(this);
		deleteFriendButton.setOnClickListener(this);
		blockFriendButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);	
		
		popupWindow = new PopupWindow(contentView, width, height);
	    // Focusable so the remark EditText inside the popup can take typed input.
	    popupWindow.setFocusable(true);
	    popupWindow.setOutsideTouchable(false);
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    popupWindow.setAnimationStyle(-1);
		
		// showDropDialog sets this preference as soon as a sea drop is opened, before the user
		// confirms. The notice icon therefore stays hidden on later visits even if that dialog was
		// cancelled.
		if(ChatApplication.getInstance().getBooleanPreference("com.pellerex.chat.droppaopao")){
			noticeImage.setVisibility(View.GONE);
		}else{
			noticeImage.setVisibility(View.VISIBLE);
		}
		
		if(sendPicMode){
			sendToText.setText("发送给...");
			groupButton.setVisibility(View.VISIBLE);
			bottleLayout.setVisibility(View.VISIBLE);
			// In send mode the list gets a bottom margin, which leaves room at the bottom of the
			// list for the visible bottle bar.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)listView.getLayoutParams();
			param.bottomMargin=getResources().getDimensionPixelSize(R.dimen.friend_listview_margin_botton);
			listView.setLayoutParams(param);
		}else{
			sendToText.setText("好友列表");
			groupButton.setVisibility(View.GONE);
			bottleLayout.setVisibility(View.GONE);
		}
		
		// The pool allows up to 3 streams at once. It is released in onDestroy.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		dropSoundId = soundPool.load(getApplicationContext(), R.raw.drop, 1);
		
		// currentMode is static and outlives earlier instances of this screen, so it is reset
		// here. Without the reset, switchMode's check that turns a repeated mode back to 0 would
		// compare against the mode an old screen left behind.
		currentMode=0;
 		
		// While the preference is unset, the local friend table is emptied before the server list
		// is requested. The adapter is not created on this path.
		if(!ChatApplication.getInstance().getBooleanPreference("com.pellerex.chat.hasgetfriendlist")){
			ChatDatabase.getInstance(getApplicationContext()).deleteAllFriends();
			
			ApiClient.getFriendList(this, new FriendListLoadCallback(this));
		}else{
			
			loadFriends();
		}
		
		addButton.setOnClickListener(this);
		groupButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		dropButton.setOnClickListener(this);
		sendImage.setOnClickListener(this);
		
		
	}
	
	
	
	/**
	 * Modes 0 and 2 call adapter.notifyDataSetChanged() once the adapter exists, which is only after
	 * loadFriends has run; on a first load that happens after the network reply.
	 */
	private void switchMode(int mode){
		// choosing the active mode again goes back to the normal list
		if(currentMode == mode) mode = 0;
		
		// Example: in mode 2, tapping the group button again calls switchMode(2), which becomes
		// mode 0 and brings the bottle bar back. Case 0 restores the send bars only when
		// sendPicMode is true, because those views stay hidden otherwise.
		switch(mode){
		   case 0: // normal list
			   if(sendPicMode){
				   bottleLayout.setVisibility(View.VISIBLE);
				   sendLayout.setVisibility(View.GONE);
				   groupButton.setBackgroundResource(R.drawable.btn_groupsend);
				   sendToText.setText("发送给...");
			   }
			   addButton.setBackgroundResource(R.drawable.btn_add);
			   searchLayout.setVisibility(View.GONE);
			   
			   if (adapter != null) adapter.notifyDataSetChanged();
			   break;
		   case 1: // add friend
			   addButton.setBackgroundResource(R.drawable.add_but_select_2x);
			   searchLayout.setVisibility(View.VISIBLE);
			   break;
		   case 2: // group send
			   bottleLayout.setVisibility(View.INVISIBLE);
			   sendLayout.setVisibility(View.VISIBLE);
			   groupButton.setBackgroundResource(R.drawable.group_send_select_2x);
			   sendToText.setText("选择多个好友");
			   
			   if (adapter != null) adapter.notifyDataSetChanged();
			   break;
		}			
		
		// The mode is stored after the switch, so the toggle check at the top compares against the
		// mode actually on screen.
		currentMode=mode;
	}

	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.btnAdd:
			  switchMode(1);
			  break;
		  case R.id.btnGroup:
			  switchMode(2);			  
			  break;
		  case R.id.btnBack:
			  finish();
			  break;
		  case R.id.btnSearch:
			  String username = usernameInput.getText().toString();
			  // Empty input shows the message through showToast and sends no request.
			  if(!Utils.isNotEmpty(username)){
				  showToast("请正确填写用户名");
				  return;
			  }
			  hideKeyboard();
			  ApiClient.addFriend(getApplicationContext(), username, "", "3", new AddFriendCallback(this));
			  break;
		  case R.id.relSearch:
			  switchMode(0);
			  break;
		  case R.id.btnDrop:
			  showDropDialog(null);
			  break;
		  case R.id.ivSend:
			  // Joins the selected friendIds with commas and leaves no trailing comma: ids 5, 9
			  // and 12 give "5,9,12". An empty selection sends nothing and shows no message.
			  StringBuilder sb = new StringBuilder();
			  int size = selectedFriends.size();
			  if(size > 0){
				  for(int i=0; i<size; i++){
					  if(i==size-1){
						  sb.append(selectedFriends.get(i).friendId);
					  }else{
						  sb.append(selectedFriends.get(i).friendId+",");
					  }
				  }  
				  ApiClient.uploadImageMessage(getApplicationContext(), sb.toString(), PreviewActivity.imageSource, PreviewActivity.timerSeconds, 
						  PreviewActivity.sendMode, new SendMessagesCallback(this));
			  }		  			  
			  break;
		  case R.id.btnBakname:
			  // Each popup action dismisses the popup first and then works on currentFriend.
			  popupWindow.dismiss();
			  String bakname = bakNameInput.getText().toString();
			  if(Utils.isNotEmpty(bakname)){
				  ApiClient.renameFriend(getApplicationContext(), currentFriend.friendId, bakname, new FriendRemarkCallback(this, bakname));
				  
			  }else{
				  showToast("请输入备注名");
			  }			  
			  break;
		  case R.id.btnQuickSend:
			  popupWindow.dismiss();
			  // Hands the chosen friend to PreviewActivity through its static previewTarget, then
			  // closes this screen.
			  PreviewActivity.previewTarget=currentFriend;
			  finish();
			  break;
		  case R.id.btnDelfriend:
			  popupWindow.dismiss();
			  ApiClient.deleteFriend(getApplicationContext(), currentFriend.friendId, new FriendDeleteCallback(this));			  
			  break;
		  case R.id.btnBlockfriend:
			  popupWindow.dismiss();
			  
			  // One button both blocks and unblocks. The choice follows isBlocked, the same flag
			  // showFriendPopup used to pick the button's image.
			  if(currentFriend.isBlocked){
				  ApiClient.unblockFriend(getApplicationContext(), currentFriend.friendId, new FriendUnblockCallback(this));
			  }else{
				  ApiClient.blockFriend(getApplicationContext(), currentFriend.friendId, new FriendBlockCallback(this));
			  }
			  break;
		  case R.id.btnCancellong:
			  popupWindow.dismiss();
			  break;
		}
	}



	/**
	 * Builds the confirmation prompt for a send. A null friend sends to the sea with target id 0
	 * and a fixed nickname. Confirming runs SendImageAction with the friend, id and nickname
	 * chosen here.
	 */
	void showDropDialog(final Friend friend){
		
		final String msg;
		final int targetid;
		final String targetnickname;
		
		
		// no friend means the message is dropped into the sea
		if(friend==null){
			msg="把泡泡信扔进海里？";
			targetid=0;
			targetnickname="（海泡泡）";
			noticeImage.setVisibility(View.GONE);
			ChatApplication.getInstance().putBooleanPreference("com.pellerex.chat.droppaopao", true);
		}else{
			// Example: with userName "abc" and timerSeconds 10, the prompt reads
			// "给abc发送一条10秒的泡泡信？".
			msg="给"+friend.userName+"发送一条"+PreviewActivity.timerSeconds+"秒的泡泡信？";
			targetid=friend.friendId;
			targetnickname=friend.userName;
		}
		
		showConfirmDialog("发送消息", msg, "确定", "取消", new SendImageAction(this, friend, targetid, targetnickname));
	}

	
	
	/**
	 * The single-recipient form of the ivSend path. The target id goes out as a decimal string, so
	 * a sea drop sends "0".
	 */
	void sendImageToFriend(Friend friend, int targetId, String targetName){
		ApiClient.uploadImageMessage(getApplicationContext(), String.valueOf(targetId),
				PreviewActivity.imageSource, PreviewActivity.timerSeconds, PreviewActivity.sendMode,
				new SendItemCallback(this, targetId, targetName, friend));
	}
	
	
	/**
	 * The remark field is cleared so text typed for the previous friend does not carry over. The
	 * popup is anchored at relTop and centred horizontally.
	 */
	void showFriendPopup(Friend friend){
		bakNameInput.setText("");
		nameText.setText(friend.userName);
		currentFriend=friend;
		if(currentFriend.isBlocked){
			blockFriendButton.setBackgroundResource(R.drawable.btn_unblock);
		}else{
			blockFriendButton.setBackgroundResource(R.drawable.btn_block);
		}
		popupWindow.showAtLocation((View)findViewById(R.id.relTop), Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.update();
	}
	
	
	/**
	 * The friend is also given to the callback, so the reply can be tied back to this entry.
	 */
	void confirmFriend(Friend friend){
		ApiClient.addToPao(getApplicationContext(), friend.friendId, new FriendConfirmCallback(this, friend));
	}
	
	
	void showDeleteAllDialog(){
		showConfirmDialog("删除提示", "确定要删除所有泡泡友吗？", "删除", "取消", new PaoDeleteAction(this));
	}
	
	
	/**
	 * The first call creates the pinned header and the adapter. Later calls only swap in the fresh
	 * list. All three listeners are attached again on every call, each as a new object.
	 */
	final void loadFriends(){
		friends=ChatDatabase.getInstance(getApplicationContext()).getAllFriends();
		
		if(adapter==null){
			View header = LayoutInflater.from(this).inflate(R.layout.friend_list_item_header, listView, false);
			listView.setPinnedView(header);			
			adapter = new FriendListAdapter(friends, sendPicMode);
			listView.setAdapter(adapter);
		}else{
			adapter.setFriends(friends);
		}		
		
		
		adapter.setFriendListener(new FriendItemClickListener(this));
		
		adapter.setPaoAddListener(new PaoAddListener(this));
		
		adapter.setPaoClearListener(new PaoClearListener(this));		
	}

	
	
	
	
	/**
	 * Passes the stored Weibo credentials as extras. Request code 333 is matched in
	 * onActivityResult to reload the friends.
	 */
	final void openSinaFriends(){
		Intent intent = new Intent(getApplicationContext(), SinaFriendActivity.class);
		
		intent.putExtra("intent_sina_token", sinaToken);
		intent.putExtra("intent_sina_refreshtoken", sinaRefreshToken);
		intent.putExtra("intent_sina_userid", sinaUserId);
		
		startActivityForResult(intent, 333);
		
	}
	
	
	/**
	 * Static, so the last token read by authorizeSina is shared by every instance of this
	 * activity.
	 */
	public static a_2 sinaAccessToken;
	com.weibo.sdk.android.e weibo;
	com.weibo.sdk.android.b.a ssoHandler;
	String sinaToken;
	String sinaUserId;
	String sinaRefreshToken;
	boolean sinaSessionValid = false;
	
	
	// reuses a stored Weibo session when it is still valid, otherwise starts SSO authorization
	void authorizeSina(){
		// Each Class.forName probe only logs when the class is missing; the flow goes on either
		// way.
		weibo = com.weibo.sdk.android.e.a("YOUR_WEIBO_APP_KEY", "http://www.chatapp.example");
		try{
			Class.forName("com.weibo.sdk.android.b.a");
		}catch(ClassNotFoundException e){
			Log.i("sinasdk", "com.weibo.sdk.android.sso.SsoHandler not found");
		}
		
		a_2 token = new a_2();
		// Rebuilds the token from the stored "token" and "expiresTime" values, which default to ""
		// and 0.
		SharedPreferences preferences = getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		token.c(preferences.getString("token", ""));
		token.a(preferences.getLong("expiresTime", 0L));
		sinaAccessToken = token;
		
		// The result of token.a() alone decides whether the stored session is reused.
		if(token.a()){
			sinaSessionValid = true;
			com.weibo.sdk.android.e.e = com.weibo.sdk.android.c.a.a(this);
			try{
				Class.forName("com.weibo.sdk.android.a.a");
			}catch(ClassNotFoundException e){
				Log.i("sinasdk", "com.weibo.sdk.android.api.WeiboAPI not found");
			}
		}else{
			sinaSessionValid = false;
		}
		
		sinaUserId = ChatApplication.getInstance().getStringPreference("com.pellerex.chat.sinauid", "");
		// Opening the friend screen directly needs both a reusable session and a stored Weibo uid.
		// Otherwise SSO starts, and onActivityResult later forwards results to ssoHandler.
		if(sinaSessionValid && sinaUserId.length() > 0){
			sinaToken = sinaAccessToken.b();
			sinaRefreshToken = sinaAccessToken.c();
			sinaRefreshToken = Utils.isNotEmpty(sinaRefreshToken) ? sinaRefreshToken : "";
			openSinaFriends();
		}else{
			ssoHandler = new com.weibo.sdk.android.b.a(this, weibo);
			ssoHandler.a(new WeiboAuthListener(this));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 333 with RESULT_OK reloads from the database. Any other result, including
		// 333 when cancelled, goes to ssoHandler once SSO has been started.
		if(333 == requestCode && RESULT_OK == resultCode){
			loadFriends(); 
		}else if(ssoHandler != null){
			ssoHandler.a(requestCode, resultCode, data);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool is freed before the temp directory under AppConfig.imageDir is deleted.
		soundPool.release();
		
		// Leaving the screen removes the temp item under AppConfig.imageDir.
		Utils.deleteDirectory(AppConfig.imageDir + "/temp");
	}
		
}
