/*
 * Persists download bookkeeping in SQLite. filedownlog records, for each download path, how many
 * bytes each worker thread has fetched. app_download keeps a row per app with its paths, sizes,
 * progress and an APPSTATE stored as its ordinal. A single instance built at class load keeps one
 * writable database open, and every method is synchronized on it, so calls from different threads
 * are serialized.
 */
package com.belvitro.assistant.download.sqllite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvitro.assistant.model.AppDetail;
import com.belvitro.assistant.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadService {

	/**
	 * Built eagerly when the class loads, so MyApplication._instance must already be set by then.
	 */
	public static DownloadService _instance = new DownloadService(
			MyApplication._instance);
	private DBOpenHelper openHelper;
	/**
	 * Opened once in the constructor and shared by every method except getProgress, which queries
	 * the handle it is given.
	 */
	SQLiteDatabase db;

	/**
	 * app下载状态
	 *
	 */
	public enum APPSTATE {
		AS_NORMAL, // 默认
		AS_WAITING,// 等待中
		AS_DOWNLOADING, // 下载中
		AS_DOWNLOADED,// 下载完成
		AS_INSTALL, // 已安装
		AS_PAUSE, // 暂停
	};

	private DownloadService(Context context) {
		openHelper = new DBOpenHelper(context);
		db = openHelper.getWritableDatabase();
	}

	/**
	 * 获取每条线程已经下载的文件长度
	 *
	 * @param path
	 * @return
	 */
	public synchronized Map<Integer, Integer> getData(String path) {
		// Maps thread id to bytes downloaded for this path. An empty map means no progress has
		// been saved for it.
		Cursor cursor = db
				.rawQuery(
						"select threadid, downlength from filedownlog where downpath=?",
						new String[] { path });
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		while (cursor.moveToNext()) {
			data.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return data;
	}

	/**
	 * 保存每条线程已经下载的文件长度
	 *
	 * @param path
	 * @param map
	 */
	public synchronized void save(String path, Map<Integer, Integer> map,
			int appId) {
		db.beginTransaction();
		try {
			// Old rows are cleared before one row per entry is inserted, so the table mirrors the
			// map exactly. The transaction keeps this swap all-or-nothing.
			db.execSQL("delete from filedownlog where downpath=?",
					new Object[] { path });
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL(
						"insert into filedownlog(downpath, threadid, downlength,app_id) values(?,?,?,?)",
						new Object[] { path, entry.getKey(), entry.getValue(),
								appId });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 实时更新每条线程已经下载的文件长度
	 *
	 * @param path
	 * @param map
	 */
	public synchronized void update(String path, Map<Integer, Integer> map) {
		db.beginTransaction();
		try {
			// Only rows created earlier by save are changed; a thread id with no row is not added.
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL(
						"update filedownlog set downlength=? where downpath=? and threadid=?",
						new Object[] { entry.getValue(), path, entry.getKey() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 当文件下载完成后，删除对应的下载记录
	 *
	 * @param path
	 */
	public synchronized void delete(String path) {
		db.execSQL("delete from filedownlog where downpath=?",
				new Object[] { path });
	}

	/**
	 * 获取应用已下载路径
	 *
	 * @param id
	 * @return
	 */
	public synchronized String getAppPath(int id) {
		// Returns "" when the app has no row.
		Cursor cursor = db.rawQuery(
				"select path from app_download where app_id=?",
				new String[] { id + "" });
		String path = "";
		if (cursor.moveToNext()) {
			path = cursor.getString(0);
		}
		cursor.close();
		return path;
	}

	/**
	 * 获取应用状态
	 *
	 * @param id
	 * @return
	 */
	public synchronized int getAppState(Integer id) {
		Cursor cursor = db.rawQuery(
				"select app_state from app_download where app_id=?",
				new String[] { id.toString() });
		// Returns -1 when the app has no row, a value no APPSTATE ordinal can take.
		int state = -1;
		if (cursor.moveToNext()) {
			state = cursor.getInt(0);
		}
		cursor.close();
		return state;
	}

	/**
	 * 应用是否存在
	 *
	 * @param id
	 * @return
	 */
	public synchronized boolean isAppExist(int id) {
		Cursor cursor = db.rawQuery(
				"select * from app_download where app_id=?",
				new String[] { id + "" });
		try {
			if (cursor.moveToNext()) {
				return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 保存新下载的app
	 *
	 * @param appDetail
	 * @param downpath
	 * @param path
	 * @param length
	 * @param downlength
	 */
	public synchronized void saveApp(AppDetail appDetail, String downpath,
			String path, long length, long downlength) {
		db.beginTransaction();
		try {
			// Deleting first keeps at most one row per app id through this path. The new row
			// always starts as AS_DOWNLOADING, ordinal 2.
			db.execSQL("delete from app_download where app_id=?",
					new Object[] { appDetail.data.id });
			db.execSQL(
					"insert into "
							+ "app_download(app_id,downpath,path, app_name,game_type,app_state,length,downlength,app_ico) "
							+ "values(?,?,?,?,?,?,?,?,?)", new Object[] {
							appDetail.data.id, appDetail.data.packet, path,
							appDetail.data.title, appDetail.data.typeId,
							APPSTATE.AS_DOWNLOADING.ordinal(), length,
							downlength, appDetail.data.ico });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 实时更新app已下载的文件长度
	 *
	 * @param aId
	 * @param downlength
	 */
	public synchronized void update(Integer aId, long downlength) {
		db.execSQL("update app_download set downlength=? where app_id=?",
				new Object[] { downlength, aId.toString() });
	}

	/**
	 * 更新app状态
	 *
	 * @param appState
	 * @param aId
	 */
	public synchronized void updateAppState(APPSTATE appState, Integer aId) {
		db.execSQL("update app_download set app_state=? where app_id=?",
				new Object[] { appState.ordinal(), aId.toString() });
	}

	/**
	 * 重置app状态
	 */
	public synchronized void ResetAppState() {
		// Turns every AS_DOWNLOADING row (2) into AS_PAUSE (5) and leaves rows in other states
		// unchanged.
		db.execSQL("update app_download set app_state=? where app_state=?",
				new Object[] { APPSTATE.AS_PAUSE.ordinal(),
						APPSTATE.AS_DOWNLOADING.ordinal() });
	}

	/**
	 * 删除一条app信息
	 *
	 * @param id
	 */
	public synchronized void delApp(Integer id) {
		db.beginTransaction();
		try {
			// The app row and its per-thread progress rows are removed in one transaction, matched
			// by app_id.
			db.execSQL("delete from app_download where app_id=?",
					new Object[] { id.toString() });
			db.execSQL("delete from filedownlog where app_id=?",
					new Object[] { id.toString() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 获取下载中的app
	 *
	 * @return
	 */
	public synchronized List<AppDetail> getDownloadingAppInfos() {
		ArrayList<AppDetail> atd = new ArrayList<AppDetail>();

		Cursor cursor = db
				.rawQuery(
						"select app_id,app_name,app_ico,game_type,length,downlength,downpath,path,app_state  "
								+ "from app_download where app_state in (?,?,?)",
						new String[] { "1", "2", "5" });
		while (cursor.moveToNext()) {
			AppDetail at = new AppDetail();
			at.setId(cursor.getInt(0));
			at.setTitle(cursor.getString(1));
			at.setAppIco(cursor.getString(2));
			at.setGameType(cursor.getString(3));
			// Total and downloaded lengths are handed to AppDetail as decimal strings.
			at.setPacketSize(cursor.getLong(4) + "");
			at.setDownSize(cursor.getLong(5) + "");
			at.setAppPacket(cursor.getString(6));
			at.setSavePath(cursor.getString(7));
			at.setAppState(cursor.getInt(8));
			atd.add(at);
		}
		return atd;
	}

	/**
	 * 获取已下载的app
	 *
	 * @return
	 */
	public synchronized List<AppDetail> getHasDownloadAppInfos() {
		ArrayList<AppDetail> atd = new ArrayList<AppDetail>();

		Cursor cursor = db
				.rawQuery(
						"select app_id,app_name,app_ico,game_type,length,downlength,downpath,path,app_state from app_download "
								+ "where app_state in (?,?)",
						new String[] { "3", "4" });
		while (cursor.moveToNext()) {
			AppDetail at = new AppDetail();
			at.setId(cursor.getInt(0));
			at.setTitle(cursor.getString(1));
			at.setAppIco(cursor.getString(2));
			at.setGameType(cursor.getString(3));
			at.setPacketSize(cursor.getLong(4) + "");
			at.setDownSize(cursor.getLong(5) + "");
			at.setAppPacket(cursor.getString(6));
			at.setSavePath(cursor.getString(7));
			at.setAppState(cursor.getInt(8));
			atd.add(at);
		}
		return atd;
	}

	/**
	 * 获取下载app信息
	 *
	 * @return
	 */
	public synchronized ArrayList<AppDetail> getAppInfos() {

		ArrayList<AppDetail> atd = new ArrayList<AppDetail>();

		Cursor cursor = db
				.rawQuery(
						"select app_id,app_name,app_ico,game_type,length,downlength,downpath,path,app_state  from app_download",
						null);
		while (cursor.moveToNext()) {
			AppDetail at = new AppDetail();
			at.setId(cursor.getInt(0));
			at.setTitle(cursor.getString(1));
			at.setAppIco(cursor.getString(2));
			at.setGameType(cursor.getString(3));
			at.setPacketSize(cursor.getLong(4) + "");
			at.setDownSize(cursor.getLong(5) + "");
			at.setAppPacket(cursor.getString(6));
			at.setSavePath(cursor.getString(7));
			at.setAppState(cursor.getInt(8));
			atd.add(at);
		}

		return atd;
	}

	public synchronized Long getProgress(SQLiteDatabase db, int id) {
		Cursor cursor = db.rawQuery(
				"select downlength from app_download where app_id=?",
				new String[] { id + "" });
		// Falls back to 0 when the app has no row; otherwise the stored length is parsed back from
		// its string form.
		String result = "0";
		if (cursor.moveToNext()) {
			result = cursor.getLong(0) + "";
		}
		return Long.parseLong(result);
	}

	public synchronized void SavePacketInfo(int nID, String strPacket,
			String strVersion) {
		// Updates only an existing row; an app id without a row is left unchanged.
		db.execSQL(
				"update app_download set app_packetage=?,app_packetagever=? where app_id=?",
				new Object[] { strPacket, strVersion, nID + "" });
	}

	public synchronized int GetAppIDByPacketInfo(String strPacket,
			String strVersion) {

		// Returns the app_id of the first row whose app_packetage matches, or 0 when none does.
		int ret = 0;
		Cursor cursor = db
				.rawQuery(
						"select app_id from app_download where app_packetage=? ",
						new String[] { strPacket });
		if (cursor.moveToNext()) {
			ret = cursor.getInt(0);
		}
		return ret;
	}

	public synchronized void getAppInfo(AppDetail appDetal) {
		// The state is preset to AS_NORMAL so an app with no row reads as normal; a matching row
		// overwrites every field, state included.
		appDetal.setAppState(APPSTATE.AS_NORMAL.ordinal());
		Cursor cursor = db
				.rawQuery(
						"select app_id,app_name,app_ico,game_type,length,downlength,downpath,path,app_state  "
								+ "from app_download where app_id=?",
						new String[] { appDetal.getId() + "" });
		if (cursor.moveToNext()) {
			appDetal.setId(cursor.getInt(0));
			appDetal.setTitle(cursor.getString(1));
			appDetal.setAppIco(cursor.getString(2));
			appDetal.setGameType(cursor.getString(3));
			appDetal.setPacketSize(cursor.getLong(4) + "");
			appDetal.setDownSize(cursor.getLong(5) + "");
			appDetal.setAppPacket(cursor.getString(6));
			appDetal.setSavePath(cursor.getString(7));
			appDetal.setAppState(cursor.getInt(8));
		}
	}
}
