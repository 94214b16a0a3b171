/*
 * Creates download.db at version 1 with three tables: per-thread progress, per-app download
 * records and the chat list.
 */
package com.belvitro.assistant.download.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录与私信会话列表的数据库（每个用户的私信表由 ChatRecondService 按需建立）
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE filedownlog (downpath TEXT, threadid INTEGER, downlength INTEGER, app_id INTEGER)");
		db.execSQL("CREATE TABLE app_download (app_id INTEGER, downpath TEXT, path TEXT, app_name TEXT, game_type TEXT, app_state INTEGER, length INTEGER, downlength INTEGER, app_ico TEXT, app_packetage TEXT, app_packetagever TEXT)");
		db.execSQL("CREATE TABLE chatlist (receid TEXT, sendid TEXT, name_nick TEXT, head_url TEXT, last_content TEXT, last_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
