/*
 * Shows the user's received messages, refreshes them from the server and the local database, shows
 * one message at a time in a full-screen overlay, and handles a reply popup. onCreate fills the
 * list from ChatDatabase and then calls loadMessages(true), which sends server requests whose
 * callbacks receive this activity. reloadMessages rereads the database into the adapter.
 * showMessage fills the overlay and starts one countdown per message, raising pendingCount; while
 * pendingCount is above zero, both loadMessages and the get button return early. Every key and
 * touch event that reaches the activity closes the overlay through hideOverlay and is consumed.
 */
package com.pellerex.chat.activity;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.adapter.MessageListAdapter;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.ApiClient;
import com.pellerex.chat.util.AppConfig;
import com.pellerex.chat.util.Logger;
import com.pellerex.chat.util.StringUtils;
import com.pellerex.chat.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Message list will be displayed here.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * faceNames and faceIcons are matched by index: showMessage replaces faceNames[i] with
	 * faceIcons[i], and face1 to face5 append faceNames[0] to faceNames[4]. The string array
	 * resource must hold at least five names, or both uses throw. It is read through the
	 * application instance when the class is first initialised.
	 */
	static String[] faceNames = ChatApplication.getInstance().getApplicationContext().getResources()
			.getStringArray(R.array.faces);
	static int[] faceIcons = new int[] { R.drawable.face_happy_ico_2x, R.drawable.face_suprise_ico_2x,
			R.drawable.face_awkward_ico_2x, R.drawable.face_cry_ico_2x, R.drawable.face_hungry_ico_2x, };
	private ImageView faceView5;

	EditText replyEdit;
	private Button deleteButton;
	private Button backButton;
	private TextView nameText;
	PullToRefreshListView listView;

	/**
	 * onCreate and reloadMessages replace this list with a fresh one from the database rather than
	 * editing it in place.
	 */
	ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	MessageListAdapter adapter;

	// image related
	RelativeLayout imageLayout;
	ImageView contentImage;
	TextView countdownText;
	TextView wordsText;
	/**
	 * onClick reads this without a null check for btnTextSend and btnQuickSend, so it must be set
	 * before the reply popup's buttons are used. hideOverlay also closes the overlay only through
	 * this field.
	 */
	ChatMessage selectedMessage;

	// used when get paopao from server.
	private Button getButton;
	LinearLayout loadingLayout;
	private ImageView noticeImage;

	SoundPool soundPool;
	int soundId;

	private Button textSendButton;
	private Button quickSendButton;
	private ImageView faceView1;
	private ImageView faceView2;
	private ImageView faceView3;
	private ImageView faceView4;
	PopupWindow replyPopup;
	private Button cancelButton;

	Handler handler = new MessageHandler(this);
	float faceSize;

	/**
	 * Counts the countdowns started by showMessage. While it is above zero, server syncs and
	 * fetches are refused.
	 */
	int pendingCount = 0;

	/**
	 * The src values this getter receives are drawable resource ids written as decimal text by
	 * showMessage.
	 */
	Html.ImageGetter imageGetter = new FaceImageGetter(this);

	void addFriend(String account) {
		ApiClient.addFriend(getApplicationContext(), account, "", "5", new FriendSyncCallback(this));
	}

	/**
	 * Loads list of pending messages.
	 */
	void loadMessages(boolean renewNeeded) {

		// The refresh indicator is still finished here so that a pull during a countdown doesn't
		// leave it spinning.
		if (pendingCount > 0) {
			listView.finishRefresh();
			return;
		}

		// Both requests are sent one after the other. Only the message callback receives
		// renewNeeded.
		ApiClient.getMessages(this, new MessageSyncCallback(this, renewNeeded));
		ApiClient.getMessageStatus(getApplicationContext(), new MessageStatusSyncCallback(this));

		// The time is saved when the requests are sent, not when they succeed.
		ChatApplication.getInstance().putStringPreference("com.pellerex.chat.lastupdatetime",
				StringUtils.formatTime(System.currentTimeMillis()));
	}

	/**
	 * Shows the content of the given message and starts its countdown.
	 */
	void showMessage(ChatMessage message) {
		// hideOverlay sets this back to false.
		message.displayed = true;

		// Integer.parseInt throws NumberFormatException if content is not a plain integer.
		if (message.uid == -123) {
			// the image field holds a drawable id
			contentImage.setVisibility(View.VISIBLE);
			wordsText.setVisibility(View.GONE);
			contentImage.setImageResource(Integer.parseInt(message.content));
		}
		else if (StringUtils.isNotBlank(message.content)) {
			// Only the shown text gets the nickname prefix; message.content stays as received. A
			// null nickname becomes "null".
			String source = String.valueOf(message.userName) + " 说: " + message.content;
			contentImage.setVisibility(View.GONE);
			wordsText.setVisibility(View.VISIBLE);

			Logger.debug("chatdev", "source:" + source);

			// replace face names with image tags
			boolean hasFace = false;
			// Example: if faceNames[0] appears twice, both occurrences become <img src='N'/>,
			// where N is the integer value of faceIcons[0].
			for (int i = 0; i < faceIcons.length; i++) {
				if (source.contains(faceNames[i])) {
					source = source.replace(faceNames[i], "<img src='" + faceIcons[i] + "'/>");
					hasFace = true;
				}
			}

			Logger.debug("chatdev", "result:" + source);
			// Text without any face name is set as plain text, so its characters are never read as
			// HTML.
			wordsText.setText(hasFace ? Html.fromHtml(source, imageGetter, null) : source);
		}
		else {
			contentImage.setVisibility(View.VISIBLE);
			wordsText.setVisibility(View.GONE);

			// Neither -123 nor text: the image file is named by the server message id.
			String path = AppConfig.imageDir + "/" + message.messageId;

			// read the bounds first to scale the image down to the screen width
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode pass only fills outWidth and outHeight, so no pixels are loaded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int width = options.outWidth;
			options.inJustDecodeBounds = false;
			// Integer division: a width of 1440 on a 720-pixel screen gives a sample size of 2. A
			// width of 1000 gives 1, and any image narrower than the screen gives 0, which becomes
			// 1.
			options.inSampleSize = width / ChatApplication.screenWidth > 1 ? width / ChatApplication.screenWidth : 1;
			contentImage.setImageBitmap(BitmapFactory.decodeFile(path, options));
		}

		imageLayout.setVisibility(View.VISIBLE);
		// Pull-to-refresh stays off while the overlay is visible. hideOverlay turns it back on.
		listView.setRefreshEnabled(false);
		message.status = 11;

		// A timer is created only once per message. Showing the same message again reuses the
		// running countdown and doesn't raise pendingCount again. timeDuration is in seconds, so 5
		// becomes 5000 ms.
		if (message.timer == null) {
			pendingCount++;
			message.timer = new MessageCountDownTimer(this, message.timeDuration * 1000, message).start();
		}
	}

	/**
	 * The refresh indicator is finished even when no message is selected, so this also serves as a
	 * plain refresh reset.
	 */
	final void hideOverlay() {

		if (selectedMessage != null) {
			selectedMessage.displayed = false;
			imageLayout.setVisibility(View.GONE);
			listView.setRefreshEnabled(true);
		}

		listView.finishRefresh();
	}

	/**
	 * Closes any progress dialog and the refresh indicator, then rereads every stored message. An
	 * adapter is created only if none exists yet.
	 */
	void reloadMessages() {
		dismissProgress();
		listView.finishRefresh();

		this.messages = ChatDatabase.getInstance(getApplicationContext()).getAllMessages();

		if (adapter == null) {
			this.adapter = new MessageListAdapter(messages);
			listView.setListAdapter(adapter);
		}
		else {
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

		// Handles the activity's buttons and the popup's buttons alike, because onCreate registers
		// this listener on both.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnGet:

			// Fetching is refused while a countdown is running, the same rule loadMessages
			// applies.
			if (pendingCount > 0) {
				return;
			}

			noticeImage.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			// Records that a fetch was made; from then on, onCreate keeps noticeImage hidden.
			ChatApplication.getInstance().putBooleanPreference("com.pellerex.chat.getpaopao", true);
			ApiClient.getBottleMessages(getApplicationContext(), new MessageReceiveCallback(this));
			break;
		case R.id.btnDelete:
			showConfirmDialog("清空所有泡泡信吗？", "", "确定", "取消", new ClearMessagesAction(this));
			break;
		case R.id.btnQuickSend:
			// Requires selectedMessage to be set. Its sender's uid is looked up as a friend id.
			PreviewActivity.previewTarget = ChatDatabase.getInstance(getApplicationContext()).getFriendById(
					selectedMessage.uid);
			finish();
			break;
		case R.id.btnCancel:
			if (replyPopup != null && replyPopup.isShowing()) {
				replyPopup.dismiss();
			}

			return;
		case R.id.btnTextSend:
			int toUid = selectedMessage.uid;
			int parentId = selectedMessage.messageId;
			String message = replyEdit.getText().toString();

			// Both an empty reply and a whitespace-only reply are rejected with a toast, and the
			// popup stays open.
			if (!StringUtils.isNotBlank(message)) {
				showToast("请填写回复信息");
				return;
			}

			ApiClient.sendMessage(getApplicationContext(), toUid, parentId, message, new ReplyCallback(this));
			// The popup closes as soon as the request is sent. The outcome is left to
			// ReplyCallback.
			replyPopup.dismiss();

			break;
		case R.id.face1:
			// Face names are appended as plain text. showMessage turns such names back into images
			// when a message is shown.
			replyEdit.append(faceNames[0]);
			break;
		case R.id.face2:
			replyEdit.append(faceNames[1]);
			break;
		case R.id.face3:
			replyEdit.append(faceNames[2]);
			break;
		case R.id.face4:
			replyEdit.append(faceNames[3]);
			break;
		case R.id.face5:
			replyEdit.append(faceNames[4]);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps the window out of screenshots and non-secure displays.
		if (StringUtils.shouldBlockScreenshots()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		setContentView(R.layout.message_activity);

		this.listView = (PullToRefreshListView) findViewById(R.id.lv);
		this.nameText = (TextView) findViewById(R.id.tvName);
		this.deleteButton = (Button) findViewById(R.id.btnDelete);
		this.backButton = (Button) findViewById(R.id.btnBack);
		this.contentImage = (ImageView) findViewById(R.id.iv);
		this.imageLayout = (RelativeLayout) findViewById(R.id.relImage);
		this.countdownText = (TextView) findViewById(R.id.tvCountdown);
		this.wordsText = (TextView) findViewById(R.id.tvWords);
		this.getButton = (Button) findViewById(R.id.btnGet);
		this.noticeImage = (ImageView) findViewById(R.id.ivNotice);
		this.loadingLayout = (LinearLayout) findViewById(R.id.linLoading);

		// The notice image stays visible until the first fetch sets this preference.
		if (ChatApplication.getInstance().getBooleanPreference("com.pellerex.chat.getpaopao")) {
			this.noticeImage.setVisibility(View.GONE);
		}
		else {
			this.noticeImage.setVisibility(View.VISIBLE);
		}

		// init reply dialog
		View popReplyView = getLayoutInflater().inflate(R.layout.pop_message_reply, null);

		int width = getResources().getDimensionPixelSize(R.dimen.pop_message_width);
		int height = getResources().getDimensionPixelSize(R.dimen.pop_message_height);

		this.cancelButton = (Button) popReplyView.findViewById(R.id.btnCancel);
		this.textSendButton = (Button) popReplyView.findViewById(R.id.btnTextSend);
		this.quickSendButton = (Button) popReplyView.findViewById(R.id.btnQuickSend);
		this.replyEdit = (EditText) popReplyView.findViewById(R.id.etReply);
		this.faceView1 = (ImageView) popReplyView.findViewById(R.id.face1);
		this.faceView2 = (ImageView) popReplyView.findViewById(R.id.face2);
		this.faceView3 = (ImageView) popReplyView.findViewById(R.id.face3);
		this.faceView4 = (ImageView) popReplyView.findViewById(R.id.face4);
		this.faceView5 = (ImageView) popReplyView.findViewById(R.id.face5);

		faceView1.setOnClickListener(this);
		faceView2.setOnClickListener(this);
		faceView3.setOnClickListener(this);
		faceView4.setOnClickListener(this);
		faceView5.setOnClickListener(this);

		this.cancelButton.setOnClickListener(this);
		this.textSendButton.setOnClickListener(this);
		this.quickSendButton.setOnClickListener(this);

		// The popup is built once here but shown elsewhere. Being focusable lets replyEdit receive
		// keyboard input. An animation style of -1 selects the platform default.
		replyPopup = new PopupWindow(popReplyView, width, height);
		replyPopup.setFocusable(true);
		replyPopup.setOutsideTouchable(false);
		replyPopup.setBackgroundDrawable(new BitmapDrawable());
		replyPopup.setAnimationStyle(-1);

		// init sound pool before loading messages.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(getApplicationContext(), R.raw.received, 1);
		this.nameText.setText(ChatApplication.getInstance().getStringPreference("com.pellerex.chat.nickname", ""));

		// load all messages immediately for first loading.
		this.messages = ChatDatabase.getInstance(getApplicationContext()).getAllMessages();
		// get face image size
		faceSize = getResources().getDimension(R.dimen.pop_message_face_size);
		this.adapter = new MessageListAdapter(messages);
		listView.setListAdapter(adapter);

		// pendingCount is still 0 here, so the first sync always sends its requests.
		loadMessages(true);

		this.deleteButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.getButton.setOnClickListener(this);

		listView.setOnRefreshListener(new MessageRefreshListener(this));
		listView.setOnItemClickListener(new MessageItemClickListener(this));
		listView.setOnReleaseListener(new MessageReleaseListener(this));
		listView.setOnItemLongClickListener(new MessageItemLongClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// None of the four key callbacks calls super, and all of them return true. The default
		// Activity key handling, the back key included, therefore never runs here, and btnBack is
		// the way out.
		hideOverlay();

		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		hideOverlay();

		return true;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {

		hideOverlay();

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		hideOverlay();

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The extra stays on the same intent, so every resume repeats the load. Because run() is
		// called directly, the load runs on the calling main thread.
		if (getIntent().getBooleanExtra("renew", false)) {
			new LoadMessagesThread(this).run();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches that no child view consumes close the overlay.
		hideOverlay();

		return true;
	}

}
