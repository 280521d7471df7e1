/*
 * Base class for the app's screens. It initialises JPush on each create, reports pause and resume
 * to Umeng analytics, and owns one progress dialog and an optional confirm dialog. Toast and
 * progress requests are not applied directly; they are posted as coded messages to
 * BaseActivityHandler, which handles them in queue order. onDestroy dismisses both dialogs.
 */
package com.pellerex.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.pellerex.chat.util.StringUtils;

public class BaseActivity extends Activity {

	ProgressDialog progressDialog;
	Toast toast;
	/**
	 * showToast sends code 0, showProgress 1 and dismissProgress 2, each with its text in obj.
	 */
	private Handler messageHandler = new BaseActivityHandler(this);
	private AlertDialog dialog;

	protected final void dismissProgress() {
		// This only queues code 2, so a showProgress posted earlier is handled first.
		this.messageHandler.sendEmptyMessage(2);
	}

	protected final void showProgress(String string) {
		Message message = new Message();
		message.obj = string;
		message.what = 1;
		this.messageHandler.sendMessage(message);
	}
	
	protected final void showToast(String string) {
		Message message = new Message();
		message.obj = string;
		message.what = 0;
		this.messageHandler.sendMessage(message);
	}

	public final void showConfirmDialog(String title, String msg, String okButton, String cancelButton, Action action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (StringUtils.isNotEmpty(title)) {
			builder.setTitle(title);
		}
		if (StringUtils.isNotEmpty(msg)) {
			builder.setMessage(msg);
		}
		// Empty or missing labels fall back to the Chinese words for OK and Cancel.
		builder.setPositiveButton(!StringUtils.isNotEmpty(okButton) ? "确定" : okButton, new ConfirmClickListener(action));
		builder.setNegativeButton(!StringUtils.isNotEmpty(cancelButton) ? "取消" : cancelButton, new DismissClickListener());
		// The reference is kept so onDestroy can dismiss the dialog; a second call replaces it,
		// and only the newest dialog is then dismissed.
		this.dialog = builder.show();
	}

	public final void hideKeyboard() {
		// peekDecorView returns null before the window has a decor view, and then nothing is
		// hidden.
		View localView = getWindow().peekDecorView();
		if (localView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JPushInterface.init(getApplicationContext());
		progressDialog = new ProgressDialog(this);
		// Back cannot close this dialog, so a matching dismissProgress is required.
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs still showing would leak this activity's window.
		progressDialog.dismiss();
		if (dialog != null) dialog.dismiss();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false stops the search key from opening the search UI on any screen.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
