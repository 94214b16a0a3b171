/*
 * Creates the four local tables the first time letter.db is opened. The caller supplies the schema
 * version.
 */
package com.belvitro.assistant.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：登录过的账号、私信会话与内容、草稿
 */
public class LetterSqLite extends SQLiteOpenHelper {

	public LetterSqLite(Context context, int version) {
		super(context, "letter.db", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE USERLIST (userid INTEGER, account TEXT, nickname TEXT, lv INTEGER, life INTEGER, ico TEXT, bigIco TEXT, sex INTEGER, clearPwd TEXT, pwdState INTEGER, password TEXT, email TEXT, fans INTEGER, phone INTEGER, state INTEGER, logintime INTEGER, redName INTEGER)");
		db.execSQL("CREATE TABLE ALLTALKS (fromUserId INTEGER, fromUserName TEXT, fromUserIco TEXT, lastChat TEXT, lastTime INTEGER, unreadChatsize INTEGER, myUserId INTEGER)");
		// ALLTALKSDETAIL and MYDRAFT get autoincrement _id keys. USERLIST and ALLTALKS have no
		// key, so the schema lets them hold duplicate rows.
		db.execSQL("CREATE TABLE ALLTALKSDETAIL (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, content TEXT, createTime INTEGER, hassend INTEGER, timevisible INTEGER, type INTEGER, myUserId INTEGER)");
		db.execSQL("CREATE TABLE MYDRAFT (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, createTime INTEGER, title TEXT, realcontent TEXT, imgs TEXT, circleId INTEGER, circleName TEXT, myUserId INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
