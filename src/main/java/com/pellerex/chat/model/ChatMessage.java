/*
 * Carries one chat message between the database, the server code and the message screen; every
 * field is public and callers set it directly.
 */
package com.pellerex.chat.model;

import android.os.CountDownTimer;

/**
 * One row of the message table, plus the countdown and download state kept in memory.
 */
public class ChatMessage {
	/** The local row id (_id). */
	public int id;
	/** The server item id. */
	public int messageId;
	/** The other party's user id; -123 marks the official messages. */
	public int uid;
	/**
	 * userName, content, photoPath, addTime and updateTime start as empty strings, so reading them
	 * gives null only if null is assigned.
	 */
	public String userName = "";
	public String content = "";
	public int face;
	/** The remote path of the picture. */
	public String photoPath = "";
	public String addTime = "";
	public String updateTime = "";
	/** 1 received, 0 sent. */
	public int direction;
	public boolean isDeleted;
	public boolean isOpen;
	public boolean isReply;
	/** Came from the sea (海泡泡). */
	public boolean isBottle;
	public int snapshotCount;
	public int status;
	/**
	 * Viewing time in seconds; the countdown lowers it in memory. Messages built without one (the
	 * welcome messages) get the 10 s that ApiClient.sendMessage gives a reply.
	 */
	public int timeDuration = 10;
	/**
	 * timer and localPath have no initial value, so they are null until assigned.
	 */
	public CountDownTimer timer;
	/** The message is on screen now. */
	public boolean displayed;
	/** The downloaded picture on this device. */
	public String localPath;
}
