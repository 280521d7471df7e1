/*
 * Shows the landing layout, then after two seconds hands SplashHandler a code: 0 when
 * StringUtils.isNotEmpty rejects the stored uid or the stored nickname, and 1 when it accepts
 * both.
 */
package com.pellerex.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pellerex.chat.activity.BaseActivity;
import com.pellerex.chat.util.StringUtils;

public class ChatActivity extends BaseActivity {

	private Handler handler = new SplashHandler(this);
	private int delayMillis = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing);
		
		Message message = new Message();
		String uid = ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", null);
		String name = ChatApplication.getInstance().getStringPreference("com.pellerex.chat.nickname", null);
		if (!StringUtils.isNotEmpty(uid) || !StringUtils.isNotEmpty(name)) {
			message.what = 0;
		} else {
			message.what = 1;
		}
		// The delay is the time the landing layout stays on screen.
		handler.sendMessageDelayed(message, delayMillis);
	}
}
