package com.pellerex.chat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the file named by ChatDatabase.databaseName at schema version 1.
 */
final class ChatDatabaseHelper extends SQLiteOpenHelper {

	public ChatDatabaseHelper(Context context) {
		// Reads databaseName once, at construction, so a later change does not affect this helper.
		super(context, ChatDatabase.databaseName, null, 1);
	}

	/**
	 * This method is called after the database object has created.This method is only called if the database doesn't exist yet and needs to be created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//数据库表
		// firstcharactor holds one character. ChatDatabase neither reads nor writes extrajson or
		// extra1 to extra5, so rows it inserts keep the '' defaults there.
		String sqlFriend = "create table friend(_id integer primary key AUTOINCREMENT,friendid int DEFAULT 0,isdel int DEFAULT 0,isblock int DEFAULT 0,username varchar(50) DEFAULT '',remarkname varchar(50) DEFAULT '',sendcount int DEFAULT 0,updatetime TIMESTAMP DEFAULT (datetime('now', 'localtime')),extrajson varchar(1024) DEFAULT '',firstcharactor varchar(1) DEFAULT '',friendtype  int DEFAULT 0 , extra1 varchar(50) DEFAULT '',extra2 varchar(50) DEFAULT '',extra3 varchar(50) DEFAULT '',extra4 varchar(50) DEFAULT '',extra5 varchar(50) DEFAULT '')";
		db.execSQL(sqlFriend);

		// addtime defaults to the local time at insert. toMessageValues relies on this when
		// addTime is empty.
		String sqlMessage = "create table message(_id integer primary key AUTOINCREMENT,messageid int DEFAULT 0,timeduration int DEFAULT 0,status int DEFAULT 0,snapshotcount int DEFAULT 0,direction int DEFAULT 0,username varchar(50) DEFAULT '',photopath varchar(100) DEFAULT '',content varchar(100) DEFAULT '',face varchar(10) DEFAULT '',addtime varchar(50) DEFAULT (datetime('now', 'localtime')),updatetime varchar(50) DEFAULT '',isdel int DEFAULT 0,isopen int DEFAULT 0,UID int DEFAULT 0,isreply int DEFAULT 0,extrajson varchar(1024) DEFAULT '',isbottle int DEFAULT 0,extra1 varchar(50) DEFAULT '',extra2 varchar(50) DEFAULT '',extra3 varchar(50) DEFAULT '',extra4 varchar(50) DEFAULT '',extra5 varchar(50) DEFAULT '')";
		db.execSQL(sqlMessage);

	}

	/**
	 * Called when the database needs to be upgraded
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists friend");
		db.execSQL("drop table if exists message");
		onCreate(db);
	}
}
