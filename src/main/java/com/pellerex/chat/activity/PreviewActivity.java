/*
 * Shows a photo for marking up and sending. The photo comes either from
 * CameraActivity.lastPhotoData, rotated 90 degrees, or from a system picker through
 * onActivityResult. initDrawView then places it as the background of a DrawView scaled to the
 * screen width. switchMode moves among four modes: mode 0 turns every tool off, mode 1 opens the
 * seconds wheel, mode 2 turns drawing on, and mode 3 shows the text field. Static fields carry the
 * target friend, the image source, the timer and the send mode between screens, and onDestroy
 * resets the shared ones and frees the bitmap.
 */
package com.pellerex.chat.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.util.ApiClient;
import com.pellerex.chat.util.AppConfig;
import com.pellerex.chat.util.StringUtils;
import com.pellerex.chat.view.DrawView;
import com.pellerex.chat.wheel.SecondsWheelAdapter;
import com.pellerex.chat.wheel.WheelView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Photo previewing is handled here, including text input, drawing, wheel setting and so on.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static state outlives the activity. MessageActivity sets this target, and onDestroy clears
	 * it.
	 */
	public static Friend previewTarget;
	/**
	 * onCreate sets this to 0 for a camera photo and to 1 for a picked image. sendImage uploads
	 * whatever it holds.
	 */
	public static int imageSource = 0;
	/**
	 * Read once from the preferences when the class is first loaded. onCreate selects wheel item
	 * timerSeconds - 1, so a value of 5 selects item 4.
	 */
	public static int timerSeconds = ChatApplication.getInstance().getIntPreference("com.pellerex.chat.preview.seconds");
	public static int sendMode = 0;
	public static PreviewActivity instance = null;

	private ImageView timerIcon;
	private ImageView drawIcon;
	private ImageView sendIcon;
	private ImageView colorIcon;
	ImageView downloadIcon;
	private ImageView undoIcon;
	private ImageView closeIcon;
	ImageView colorBarIcon;
	private RelativeLayout timerLayout;
	RelativeLayout imageLayout;
	private WheelView secondWheel;
	TextView timerText;
	TextView saveStateText;

	Bitmap image;
	DrawView drawView;
	EditText textInput;

	/**
	 * Holds the active mode, from 0 to 3, as set at the end of switchMode.
	 */
	private int currentMode = 0;
	boolean textMoved = false;
	int dragOffset;
	boolean saved = false;
	private View.OnTouchListener touchListener = new PreviewDragTouchListener(this);
	Handler handler = new PreviewHandler(this);

	String formatFileName(long time) {
		Date date = new Date(time);
		// The pattern comes from a string resource and is formatted in the default locale.
		return new SimpleDateFormat(getString(R.string.image_file_name_format)).format(date);
	}

	private void switchMode(int targetMode) {

		// selecting the current mode again switches back to mode 0
		if (targetMode != 0 && currentMode == targetMode) {
			targetMode = 0;
		}

		switch (targetMode) {
		case 0:

			timerIcon.setImageResource(R.drawable.btn_timer);
			timerLayout.setVisibility(View.GONE);

			colorIcon.setVisibility(View.GONE);
			drawIcon.setImageResource(R.drawable.btn_draw_off);
			undoIcon.setVisibility(View.GONE);
			colorBarIcon.setVisibility(View.GONE);

			if (drawView != null) {
				drawView.disableDrawing();
			}

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			textInput.setCursorVisible(false);
			imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);

			// toString never returns null, so only the empty check matters. Text the user has
			// typed stays visible after leaving mode 3.
			if (textInput.getText().toString() == null || textInput.getText().toString().length() == 0) {
				textInput.setVisibility(View.GONE);
			}

			break;
		case 1:

			// Modes 1 to 3 first reset every control through mode 0. The nested call sets
			// currentMode to 0 before this call sets it to the target.
			switchMode(0);

			timerIcon.setImageResource(R.drawable.timer_but_select_2x);
			timerLayout.setVisibility(View.VISIBLE);

			break;
		case 2:

			switchMode(0);

			drawIcon.setImageResource(R.drawable.text_hover_2x);
			undoIcon.setVisibility(View.VISIBLE);
			colorBarIcon.setVisibility(View.VISIBLE);
			colorIcon.setVisibility(View.VISIBLE);
			// Entering draw mode always resets the pen to ChatApplication.colorRed.
			setDrawColor(ChatApplication.colorRed);

			if (drawView != null) {
				drawView.enableDrawing();
			}

			break;
		case 3:

			switchMode(0);

			textInput.setVisibility(View.VISIBLE);
			textInput.requestFocus();

			break;
		}

		currentMode = targetMode;
	}

	void sendImage(Friend friend) {
		// Sends the static imageSource, timerSeconds and sendMode as they stand at call time, with
		// friendId converted to text.
		ApiClient.uploadImageMessage(getApplicationContext(), String.valueOf(friend.friendId), imageSource, timerSeconds, sendMode,
				new SendPictureCallback(this, friend));
	}

	void setDrawColor(int color) {
		setPenColor(color);
		colorIcon.setBackgroundColor(color);
	}

	/**
	 * Requires image to be set and draw_view to be in the layout, or it throws. The height keeps
	 * the aspect ratio: a 1000×1500 image on a 720-pixel screen gets 1500 * 720 / 1000 = 1080.
	 */
	private void initDrawView() {

		this.drawView = (DrawView) findViewById(R.id.draw_view);

		if (drawView == null) {

			throw new IllegalArgumentException();
		}

		drawView.setBackgroundDrawable(StringUtils.toDrawable(this.image));

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawView
				.getLayoutParams();
		params.width = ChatApplication.screenWidth;
		params.height = this.image.getHeight() * ChatApplication.screenWidth / this.image.getWidth();

		// A new ARGB_8888 bitmap starts fully transparent, so it is a clear layer the size of the
		// view over the photo background.
		Bitmap contentPreview = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
		drawView.loadBitmap(contentPreview);

		drawView.setLayoutParams(params);
		drawView.redrawPaths();
		setPenColor(Color.RED);
		// Drawing stays off until mode 2 turns it on.
		this.drawView.disableDrawing();
		drawView.setTapListener(new PreviewTapListener(this));
	}

	private void setPenColor(int color) {
		drawView.setColor(color);
	}

	void markSaved() {
		saved = true;
	}

	void showTextInput() {
		switchMode(3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// 111 matches the picker request made in onCreate. Cancelling closes the activity.
			if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();

				ContentResolver cr = this.getContentResolver();
				InputStream inputStream = cr.openInputStream(uri);
				byte[] imageBytes = StringUtils.readStream(inputStream);
				this.image = StringUtils.toBitmap(imageBytes);

				initDrawView();
			}
			else {
				finish();
			}
		}
		catch (Exception ex) {
			showToast("数据错误");
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivTimer:
			switchMode(1);
			break;

		case R.id.ivDraw:
			switchMode(2);
			break;
		case R.id.draw_view:
			switchMode(3);
			break;
		case R.id.ivSend:
			new SavePreviewTask(this).execute();
			break;
		case R.id.ivUndo:
			if (drawView != null) {
				drawView.undo();
			}
			break;
		case R.id.ivClose:
			onBackPressed();
			break;
		case R.id.ivDl:
			// markSaved sets this flag, so a second tap on download shows a toast instead of
			// saving again.
			if (!saved) {
				new SaveImageTask(this).execute();
			}
			else {
				showToast("图片已保存");
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_activity);

		this.timerIcon = (ImageView) findViewById(R.id.ivTimer);
		this.timerText = (TextView) findViewById(R.id.tvTimer);
		this.drawIcon = (ImageView) findViewById(R.id.ivDraw);
		this.sendIcon = (ImageView) findViewById(R.id.ivSend);
		this.colorIcon = (ImageView) findViewById(R.id.ivColor);
		this.downloadIcon = (ImageView) findViewById(R.id.ivDl);
		this.undoIcon = (ImageView) findViewById(R.id.ivUndo);
		this.closeIcon = (ImageView) findViewById(R.id.ivClose);
		this.timerLayout = (RelativeLayout) findViewById(R.id.relTimerWheel);
		this.imageLayout = (RelativeLayout) findViewById(R.id.relImage);
		this.secondWheel = (WheelView) findViewById(R.id.wheelSecond);
		this.textInput = (EditText) findViewById(R.id.et);
		this.colorBarIcon = (ImageView) findViewById(R.id.ivColorBar);
		this.saveStateText = (TextView) findViewById(R.id.tvSaveState);

		if (CameraActivity.lastPhotoData != null) {
			imageSource = 0;
			this.image = StringUtils.toBitmap(CameraActivity.lastPhotoData);

			// The front camera photo is rotated -90 degrees and any other photo 90 degrees.
			int degrees = CameraActivity.useFrontCamera ? -90 : 90;
			this.image = StringUtils.rotateBitmap(this.image, degrees);

			initDrawView();
		}
		else {
			imageSource = 1;
			// Here the image arrives later, in onActivityResult, so drawView stays null until
			// then. The undo and switchMode code checks for that.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 111);
		}

		secondWheel.setAdapter(new SecondsWheelAdapter(getApplicationContext()));
		secondWheel.setCurrentItem(timerSeconds - 1);

		timerText.setText(String.valueOf(timerSeconds) + "s");

		this.timerIcon.setOnClickListener(this);
		this.drawIcon.setOnClickListener(this);
		this.sendIcon.setOnClickListener(this);
		this.colorIcon.setOnClickListener(this);
		this.downloadIcon.setOnClickListener(this);
		this.undoIcon.setOnClickListener(this);
		this.closeIcon.setOnClickListener(this);
		this.textInput.setOnTouchListener(touchListener);

		// attach a listener to check every scroll change
		secondWheel.addChangedListener(new PreviewWheelListener(this));

		// attach listeners to the color picker
		colorBarIcon.setOnTouchListener(new ColorPickerTouchListener(this));

		// Other classes can reach the running preview through this field until onDestroy clears
		// it.
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// release previous selected friend
		previewTarget = null;

		File tempFile = new File(AppConfig.imageDir + "/temp");

		if (tempFile.exists()) {
			tempFile.delete();
		}

		if (image != null) {
			image.recycle();
			image = null;
		}

		// Clearing the camera data means that the next preview opened without a new photo goes to
		// the picker.
		CameraActivity.lastPhotoData = null;

		instance = null;
	}

}
