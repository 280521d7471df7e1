/*
 * Mutable holder for one friend; callbacks set its fields directly, for example
 * FriendConfirmCallback writes friendType 0. String fields start empty, so they read "" rather
 * than null before they are filled.
 */
package com.pellerex.chat.model;

/**
 * One row of the friend table, plus two flags the lists keep in memory and two fields that are
 * written from the server's status and never read.
 */
public class Friend {
	/** The friend's server user id (fuid). */
	public int friendId;
	/** The friend's nickname, which is also the server login name. */
	public String userName = "";
	/** The local remark (bakname). */
	public String remarkName = "";
	public boolean isBlocked;
	public boolean isDeleted;
	/** How many times the user has sent to this friend. */
	public int sendCount;
	/** 0 for a friend, 1 for a 泡泡友. */
	public int friendType;
	/** The one-letter group key. */
	public String firstCharacter = "";
	public String updateTime = "";
	/** Picked in group-send mode; not stored. */
	public boolean selected;
	/** A request for this row is running; not stored. */
	public boolean loading;
	public boolean online;
	public boolean isFriend;
}
