/*
 * Fetches a message's picture on its own thread and hands the outcome to the main thread, where
 * the message's state is changed and saved and the list is redrawn. The worker only reads the
 * message; every write to it happens in handleMessage, so the adapter sees changes only on the
 * main looper. After start() there is exactly one posted Message: its what is the new status and
 * its obj is the file path.
 */
package com.pellerex.chat.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.adapter.MessageListAdapter;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.model.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Downloads the picture of a received message into AppConfig.imageDir, named by its server id. On
 * the main thread the message then becomes 7 (按住查看) with its localPath, or 6 (点击重新下载). A text
 * message, which has no picture, becomes 7 at once.
 */
public class MessageDownloader extends Thread implements Handler.Callback {
	private final ChatMessage message;
	private final MessageListAdapter adapter;

	public MessageDownloader(ChatMessage message, MessageListAdapter adapter) {
		this.message = message;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		// The server id makes the file name, so a second download of the same message overwrites
		// the first file.
		File file = new File(AppConfig.imageDir, String.valueOf(message.messageId));
		// Stays 7 unless the fetch below fails.
		int status = 7;
		// A text message has no picture to fetch, so it can be held at once.
		if (Utils.isNotEmpty(message.photoPath)) {
			try {
				byte[] data = StringUtils.readStream(new URL(message.photoPath).openStream());
				// The picture folder may not exist yet; mkdirs does nothing when it already does.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Any failure in fetching or writing makes the status 6, and the path sent along
				// is then ignored.
				status = 6;
			}
		}
		// A Handler on the main looper, with this object as its callback, makes handleMessage run
		// on the main thread, where the adapter may be touched.
		new Handler(Looper.getMainLooper(), this).obtainMessage(status, file.getPath()).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what carries the status chosen in run, either 7 or 6.
		message.status = msg.what;
		if (msg.what == 7) {
			message.localPath = (String) msg.obj;
		}
		// The message is saved first, and then the adapter redraws the list with the message's new
		// state.
		ChatDatabase.getInstance(ChatApplication.getInstance().getApplicationContext()).updateMessage(message);
		adapter.notifyDataSetChanged();
		return true;
	}
}
