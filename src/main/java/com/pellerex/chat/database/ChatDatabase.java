/*
 * Stores friends and chat messages in a per-user SQLite database and maps rows to and from Friend
 * and ChatMessage objects. getInstance keeps one shared object, rebuilds the file name from the
 * stored uid preference on every call and opens a writable handle, letting ChatDatabaseHelper
 * create the tables for a new file. Each public operation works through the shared database and
 * cursor fields and ends with closeResources, so a caller must get the object from getInstance
 * again before every operation. insertFriend reopens the handle itself, because its lookup through
 * getFriendById closes it first.
 */
package com.pellerex.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.model.Friend;
import com.pellerex.chat.util.Logger;
import com.pellerex.chat.util.StringUtils;

import java.util.ArrayList;

public final class ChatDatabase {

	/**
	 * Kept only to build a ChatDatabaseHelper on each open; it is the context from the first
	 * getInstance call.
	 */
	private Context context;

	/**
	 * Created once; later getInstance calls reuse it and ignore their context argument.
	 */
	private static ChatDatabase instance = null;
	/**
	 * Read by the ChatDatabaseHelper constructor, so it must be set before openDatabase runs; it
	 * stays empty until the first getInstance call.
	 */
	public static String databaseName = "";
	/**
	 * Replaced on every open and closed by closeResources at the end of each operation.
	 */
	private SQLiteDatabase database;
	/**
	 * Shared by every query method; it keeps the most recent query's cursor so closeResources can
	 * close it.
	 */
	private Cursor cursor = null;

	private ChatDatabase(Context context) {
		this.context = context;
	}

	/**
	 * The name is rebuilt on every call, so a changed uid switches files: uid "42" gives
	 * "42xxsdchat.db", and a missing preference gives "0xxsdchat.db".
	 */
	public static synchronized ChatDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ChatDatabase(context);
		}
		String uid = ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid",
				"0");
		databaseName = uid + "xxsdchat.db";
		return instance.openDatabase();

	}

	private ChatDatabase openDatabase() {
		// getWritableDatabase runs ChatDatabaseHelper.onCreate when the named file has no tables
		// yet.
		database = new ChatDatabaseHelper(context).getWritableDatabase();
		return instance;
	}

	/**
	 * Each close is guarded, so calling this again after everything is closed does nothing.
	 */
	private void closeResources() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * 插入好友
	 * 
	 * @param friend
	 *            好友信息
	 * @return 插入成功返回行ID，否则-1
	 */
	public long insertFriend(Friend friend) {
		// The -1 is also returned when a friend with the same friendId already exists, so callers
		// cannot tell a duplicate from a failed insert.
		long result = -1;

		// This lookup closes the database and cursor before returning.
		Friend bean = this.getFriendById(friend.friendId);
		if (bean == null) {
			// getFriendById closes the database, so reopen it before inserting
			if (!database.isOpen()) {
				this.openDatabase();
			}

			ContentValues values = toFriendValues(new ContentValues(), friend);

			// SQLiteDatabase.insert returns -1 when the row cannot be written.
			result = database.insert("friend", null, values);
			Logger.debug("chatdb", "insert friend row id:" + result);
			this.closeResources();
		}
		return result;
	}

	/**
	 * 插入消息
	 * 
	 * @param message
	 *            消息内容
	 * @return 插入成功返回行ID，否则-1
	 */
	public long insertMessage(ChatMessage message) {
		// message.addTime must not be null, because toMessageValues calls length() on it.
		ContentValues values = toMessageValues(new ContentValues(), message);
		long result = database.insert("message", null, values);
		Logger.debug("chatdb", "insert message row id:" + result);
		this.closeResources();
		return result;
	}

	/**
	 * 获取好友详情,根据好友ID
	 * 
	 * @param friendId
	 *            好友ID
	 * @return 成功返回好友信息 ， 否则null
	 */
	public Friend getFriendById(int friendId) {
		// Stays null when no row matches; if several rows share the friendid, the loop keeps the
		// last one.
		Friend bean = null;
		String selection = "friendid=?";
		String[] selectionArgs = { friendId + "" };
		cursor = database.query("friend", null, // The array of columns to return (pass null to get all)
				selection,// 查询条件
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				null);// The sort order
		while (cursor.moveToNext()) {
			bean = new Friend();
			// Column names must match the schema exactly, including the spelling "firstcharactor".
			bean.updateTime = cursor.getString(cursor.getColumnIndex("updatetime"));
			bean.friendId = cursor.getInt(cursor.getColumnIndex("friendid"));
			// Flags are stored as ints; any nonzero value reads as true.
			bean.isDeleted = cursor.getInt(cursor.getColumnIndex("isdel")) != 0;
			bean.isBlocked = cursor.getInt(cursor.getColumnIndex("isblock")) != 0;
			bean.remarkName = cursor.getString(cursor.getColumnIndex("remarkname"));
			bean.sendCount = cursor.getInt(cursor.getColumnIndex("sendcount"));
			bean.userName = cursor.getString(cursor.getColumnIndex("username"));
			bean.friendType = cursor.getInt(cursor.getColumnIndex("friendtype"));
			bean.firstCharacter = cursor.getString(cursor.getColumnIndex("firstcharactor"));
		}
		this.closeResources();
		return bean;

	}

	/**
	 * 获取所有消息
	 * 
	 * @return 消息列表
	 */
	public ArrayList<ChatMessage> getAllMessages() {
		ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();

		// Sorted by _id descending, so the most recently inserted message comes first.
		cursor = database.query("message", null, // The array of columns to return (pass null to get all)
				null,// 查询条件
				null, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				"_id desc");// The sort order

		while (cursor.moveToNext()) {
			ChatMessage bean = new ChatMessage();
			bean.id = cursor.getInt(cursor.getColumnIndex("_id"));
			bean.addTime = cursor.getString(cursor.getColumnIndex("addtime"));
			bean.content = cursor.getString(cursor.getColumnIndex("content"));
			bean.face = cursor.getInt(cursor.getColumnIndex("face"));
			bean.photoPath = cursor.getString(cursor.getColumnIndex("photopath"));
			bean.updateTime = cursor.getString(cursor.getColumnIndex("updatetime"));
			bean.userName = cursor.getString(cursor.getColumnIndex("username"));
			bean.direction = cursor.getInt(cursor.getColumnIndex("direction"));
			bean.isDeleted = cursor.getInt(cursor.getColumnIndex("isdel")) != 0;
			bean.isOpen = cursor.getInt(cursor.getColumnIndex("isopen")) != 0;
			bean.isReply = cursor.getInt(cursor.getColumnIndex("isreply")) != 0;
			bean.messageId = cursor.getInt(cursor.getColumnIndex("messageid"));
			bean.snapshotCount = cursor.getInt(cursor.getColumnIndex("snapshotcount"));
			bean.status = cursor.getInt(cursor.getColumnIndex("status"));
			bean.timeDuration = cursor.getInt(cursor.getColumnIndex("timeduration"));
			// This column is named in upper case in the schema, unlike the others.
			bean.uid = cursor.getInt(cursor.getColumnIndex("UID"));
			bean.isBottle = cursor.getInt(cursor.getColumnIndex("isbottle")) != 0;
			messageList.add(bean);
		}
		this.closeResources();

		return messageList;
	}

	/**
	 * 修改消息状态
	 * 
	 * @param messageId
	 *            消息ID
	 * @param status
	 *            消息状态
	 * @param face
	 *            消息表情
	 * @param snapshotCount
	 *            消息快照长度
	 * @param updateTime
	 *            更新时间
	 */
	public void updateMessageStatus(int messageId, int status, int face,
									int snapshotCount, String updateTime) {
		ContentValues values = new ContentValues();
		values.put("face", face);
		values.put("snapshotcount", snapshotCount);
		values.put("status", status);
		values.put("updatetime", updateTime);

		// Matches on messageid, not _id, so every row with that messageid changes, and none change
		// when it is absent.
		String whereClause = "messageid=?";
		String[] whereArgs = { messageId + "" };
		database.update("message", values, whereClause, whereArgs);
		this.closeResources();
	}

	/**
	 * 批量插入消息
	 * 
	 * @param messageList
	 *            消息列表
	 */
	public void insertMessages(ArrayList<ChatMessage> messageList) {
		// Rows are inserted one by one and their results are not checked; an empty list only
		// closes the database.
		int len = messageList.size();
		for (int i = 0; i < len; i++) {
			ChatMessage message = messageList.get(i);
			ContentValues values = toMessageValues(new ContentValues(), message);
			database.insert("message", null, values);
		}
		this.closeResources();
	}

	/**
	 * Matches on _id, so bean.id must come from a stored row such as one read by getAllMessages;
	 * username, direction, updatetime, messageid, UID and isbottle are left as they are.
	 */
	public void updateMessage(ChatMessage bean) {
		ContentValues values = new ContentValues();
		values.put("content", bean.content);
		values.put("face", bean.face);
		values.put("photopath", bean.photoPath);
		values.put("isdel", bean.isDeleted ? 1 : 0);
		values.put("isopen", bean.isOpen ? 1 : 0);
		values.put("isreply", bean.isReply ? 1 : 0);
		values.put("snapshotcount", bean.snapshotCount);
		values.put("status", bean.status);
		String whereClause = "_id=?";
		String[] whereArgs = { bean.id + "" };
		database.update("message", values, whereClause, whereArgs);
		this.closeResources();

	}

	/**
	 * _id is never set here, so SQLite assigns it through AUTOINCREMENT.
	 */
	private static ContentValues toMessageValues(ContentValues values,
			ChatMessage message) {

		// An empty addTime leaves the column out, so the schema default datetime('now',
		// 'localtime') fills it in.
		if (message.addTime.length() > 0) {
			values.put("addtime", message.addTime);
		}

		values.put("content", message.content);
		values.put("face", message.face);
		values.put("photopath", message.photoPath);
		values.put("updatetime", message.updateTime);
		values.put("username", message.userName);
		values.put("direction", message.direction);
		values.put("isdel", message.isDeleted ? 1 : 0);
		values.put("isopen", message.isOpen ? 1 : 0);
		values.put("isreply", message.isReply);
		values.put("messageid", message.messageId);
		values.put("snapshotcount", message.snapshotCount);
		values.put("status", message.status);
		values.put("timeduration", message.timeDuration);
		values.put("UID", message.uid);
		values.put("isbottle", message.isBottle ? 1 : 0);

		return values;
	}

	/**
	 * 获取状态为7的消息数量
	 * 
	 * @return 消息数目
	 */
	public int countUnreadMessages() {
		// Counts only rows whose status equals 7; the result is the cursor's row count.
		String selection = "status=?";
		String[] selectionArgs = { "7" };
		cursor = database.query("message", null, // The array of columns to return (pass null to get all)
				selection,// 查询条件
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				"_id desc");// The sort order
		int result = cursor.getCount();
		this.closeResources();
		return result;
	}

	/**
	 * 修改好友信息
	 * 
	 * @param friend
	 *            要修改的好友
	 */
	public void updateFriend(Friend friend) {
		ContentValues values = new ContentValues();
		// updatetime is set to the current time, not taken from the friend, and firstcharactor is
		// not written.
		values.put("updatetime", StringUtils.formatTime(System.currentTimeMillis()));
		values.put("friendid", friend.friendId);
		values.put("isdel", friend.isDeleted ? 1 : 0);
		values.put("isblock", friend.isBlocked ? 1 : 0);
		values.put("remarkname", friend.remarkName);
		values.put("sendcount", friend.sendCount);
		values.put("username", friend.userName);
		values.put("friendtype", friend.friendType);

		String whereClause = "friendid=?";
		String[] whereArgs = { friend.friendId + "" };
		database.update("friend", values, whereClause, whereArgs);
		this.closeResources();

	}

	/**
	 * 设置Friend的值
	 */
	private static ContentValues toFriendValues(ContentValues values,
			Friend friend) {
		// updatetime is always the current time formatted by StringUtils.formatTime; _id is left
		// to AUTOINCREMENT.
		values.put("username", friend.userName);
		values.put("updatetime", StringUtils.formatTime(System.currentTimeMillis()));
		values.put("friendid", friend.friendId);
		values.put("isdel", friend.isDeleted ? 1 : 0);
		values.put("isblock", friend.isBlocked ? 1 : 0);
		values.put("remarkname", friend.remarkName);
		values.put("firstcharactor", friend.firstCharacter);
		values.put("sendcount", friend.sendCount);
		values.put("friendtype", friend.friendType);
		return values;
	}

	/**
	 * 批量插入好友
	 * 
	 * @param friendList
	 *            好友列表
	 */
	public void insertFriends(ArrayList<Friend> friendList) {
		// Unlike insertFriend, this does not look for an existing friendid first, so the same
		// friend can be stored twice.
		int len = friendList.size();

		for (int i = 0; i < len; i++) {
			Friend friend = friendList.get(i);
			ContentValues values = toFriendValues(new ContentValues(), friend);
			database.insert("friend", null, values);
		}
		this.closeResources();
	}

	/**
	 * 获取消息总数
	 * 
	 * @return 消息数目
	 */
	public int countMessages() {
		// Counts every message row, including rows whose isdel flag is set.
		cursor = database.query("message", null, // The array of columns to return (pass null to get all)
				null,// 查询条件
				null, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				null);// The sort order
		int result = cursor.getCount();
		this.closeResources();
		return result;
	}

	/**
	 * 删除好友信息
	 * 
	 * @param friend
	 *            要删除的好友
	 */
	public void deleteFriend(Friend friend) {
		String whereClause = "friendid=?";
		String[] whereArgs = { friend.friendId + "" };
		// Removes every row with this friendid, including duplicates added by insertFriends.
		database.delete("friend", whereClause, whereArgs);
		this.closeResources();

	}

	/**
	 * 获取所有好友
	 * 
	 * @return 好友列表
	 */
	public ArrayList<Friend> getAllFriends() {
		ArrayList<Friend> friendList = new ArrayList<Friend>();
		// Sorted by firstcharactor in ascending order.
		cursor = database.query("friend", null, // The array of columns to return (pass null to get all)
				null,// 查询条件
				null, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				"firstcharactor");// The sort order

		while (cursor.moveToNext()) {
			Friend bean = new Friend();
			bean.updateTime = cursor.getString(cursor.getColumnIndex("updatetime"));
			bean.friendId = cursor.getInt(cursor.getColumnIndex("friendid"));
			bean.isDeleted = cursor.getInt(cursor.getColumnIndex("isdel")) != 0;
			bean.isBlocked = cursor.getInt(cursor.getColumnIndex("isblock")) != 0;
			bean.remarkName = cursor.getString(cursor.getColumnIndex("remarkname"));
			bean.sendCount = cursor.getInt(cursor.getColumnIndex("sendcount"));
			bean.userName = cursor.getString(cursor.getColumnIndex("username"));
			bean.friendType = cursor.getInt(cursor.getColumnIndex("friendtype"));
			bean.firstCharacter = cursor.getString(cursor.getColumnIndex("firstcharactor"));
			friendList.add(bean);
		}
		this.closeResources();
		return friendList;
	}

	/**
	 * Removes only friends whose friendtype is 1.
	 */
	public void deletePaoFriends() {
		String whereClause = "friendtype=?";
		String[] whereArgs = { "1" };
		database.delete("friend", whereClause, whereArgs);
		this.closeResources();
	}

	public void deleteAllMessages() {
		// The condition "1" is true for every row, so all messages are removed; with
		// AUTOINCREMENT, new rows still get _id values above the old ones.
		String whereClause = "1";
		database.delete("message", whereClause, null);
		this.closeResources();
	}

	public void deleteAllFriends() {
		// The same always-true condition removes every friend row.
		String whereClause = "1";
		database.delete("friend", whereClause, null);
		this.closeResources();
	}

}
