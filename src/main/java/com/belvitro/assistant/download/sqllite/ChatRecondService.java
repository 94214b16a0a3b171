/*
 * Stores chat data in SQLite through DBOpenHelper. A shared chatlist table holds one summary row
 * per sender/receiver pair, with the nickname, avatar URL, last message and its time. Each local
 * user also gets a message table named "chats" plus that user's id. saveFromLetter takes incoming
 * batches and saveSendLetter takes outgoing messages: both update or insert the chatlist summary
 * and append messages to the per-user table, creating that table when findByTable reports it
 * absent. getChatList pages the summary list, and queryChatInfos pages one conversation using
 * getCount to size the pages.
 */
package com.belvitro.assistant.download.sqllite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvitro.assistant.model.ChatInfo;
import com.belvitro.assistant.model.ChatListInfo;
import com.belvitro.assistant.model.GsonChatListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRecondService {
	private DBOpenHelper openHelper;
	public ChatRecondService(Context context) {
		openHelper = new DBOpenHelper(context);
	}
	/**
	 * Table names are built from caller ids, so the whole name is wrapped in double quotes with
	 * any embedded quote doubled: chats12 becomes "chats12" and a"b becomes "a""b", which keeps
	 * the id inside a single identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	// 保存发来的消息
	public synchronized String saveFromLetter(String receid, List<GsonChatListInfo> cChatList) {
		// All writes share one transaction, so a failing statement rolls the whole batch back. The
		// exception then propagates, and the close and return below are skipped.
		SQLiteDatabase db = openHelper.getWritableDatabase();	
        db.beginTransaction();
        // Incoming messages are filed in the receiving user's table, the same table queryChatInfos
        // and getCount read for that user.
        String tableName = "chats" + receid;
        String result;
        try {
        	boolean flag = findByTable(tableName);
        	if (!flag) {
        		db.execSQL("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName) + " ( sendid varchar(20),receid varchar(20),content varchar(200),  time varchar(20))");
        	}
            for (GsonChatListInfo cChatInfo : cChatList) {
            	String sendid = cChatInfo.getUser().getFromUserId();
            	// The newest chat of each entry feeds the summary row, so every entry must carry
            	// at least one chat or get(size-1) throws.
            	GsonChatListInfo.Chat lastCchat = cChatInfo.getChats().get(cChatInfo.getChats().size()-1);
            	String name_nick = cChatInfo.getUser().getFromNickName();
            	String head_url = cChatInfo.getUser().getFromHead();
            	// An existing sender/receiver row is refreshed in place; otherwise a new summary
            	// row is inserted.
            	if (findSendId(sendid, receid)) {
            		db.execSQL("update chatlist set name_nick = ? ,head_url = ?,last_content=?,last_time=?  where sendid=? and receid=?",
        	                new Object[] { name_nick, head_url, lastCchat.getContent(), lastCchat.getCreateTime(), sendid, receid });
				} else {
					db.execSQL("insert into chatlist(receid,sendid,name_nick,head_url,last_content,last_time) values(?,?,?,?,?,?)",
		                    new Object[] { receid, sendid,  name_nick, head_url,lastCchat.getContent(),lastCchat.getCreateTime()});
				}
                // Chats are appended without a duplicate check, so storing the same batch twice
                // stores its messages twice.
                for ( GsonChatListInfo.Chat cChat : cChatInfo.getChats() ) {
                    db.execSQL("insert into " + quoteIdentifier(tableName) + "(sendid, receid, content,time) values(?,?,?,?)",
                            new Object[] { sendid, receid, cChat.getContent(), cChat.getCreateTime()});
                }
            }
            db.setTransactionSuccessful();
            result = "success";
        } finally {
            db.endTransaction();
        }
        db.close();
        return result;
	}
	
	public boolean findByTable(String name) {
		boolean flag = false;
		SQLiteDatabase sqldb = openHelper.getReadableDatabase();
		String sql = "SELECT * FROM sqlite_master WHERE type='table' AND name=?";
	  	Cursor cursor = sqldb.rawQuery(sql, new String[] { name });
	  	// One matching row is enough; the flag stays false when sqlite_master lists no table of
	  	// exactly that name.
	  	while (cursor.moveToNext()) {
	  		flag = true;
	  	}
	  	cursor.close();
		return flag;
	}
	
	public void findAllTable() {
		SQLiteDatabase sqldb = openHelper.getReadableDatabase();
		String sql = "SELECT name  FROM sqlite_master WHERE type='table'";
	  	Cursor cursor = sqldb.rawQuery(sql, new String[] {});
	  	while (cursor.moveToNext()) {
	  		// Prints each table name to standard output and returns nothing.
	  		System.out.println("========="+cursor.getString(0));
	  	}
	  	cursor.close();
	}
	/**
	 * The nickname ("nickName") and head URL ("head") that the chat list holds for this user, "" when
	 * it holds none.
	 */
	public Map<String, String> getUserInfo(String id) {
		Map<String, String> info = new HashMap<String, String>();
		// Matches on sendid alone, so the first row for that id is used whatever its receid.
		Cursor cursor = openHelper.getReadableDatabase().rawQuery("select name_nick, head_url from chatlist where sendid = ?", new String[] { id });
		boolean found = cursor.moveToFirst();
		info.put("nickName", found ? cursor.getString(0) : "");
		info.put("head", found ? cursor.getString(1) : "");
		cursor.close();
		return info;
	}
	
	public boolean findSendId(String sendid, String receid) {
		boolean flag =false;
		SQLiteDatabase sqldb = openHelper.getReadableDatabase();
		// The pair is ordered: a row for (a, b) does not match a lookup for (b, a).
		Cursor cursor = sqldb.rawQuery("select * from chatlist where sendid = ? and receid = ?", new String[]{sendid, receid});
		while ( cursor.moveToNext() ) {
			flag = true;
		}
		cursor.close();
		return flag;
	}
	//发送消息
	public synchronized String saveSendLetter(String sendid, String receid, String content, String time) {
		String flag = "";
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String tableName = "chats" + sendid;
		// The nickname and avatar are copied from the peer's existing summary row, and are "" when
		// the peer has none.
		Map<String, String> info = getUserInfo(receid);
		String nameNickstr = info.get("nickName");
		String head_urlstr = info.get("head");
		// No transaction is used here: any exception is printed and "" is returned, while
		// statements that already ran stay applied.
		try {
			// Ids are swapped so the summary row has the peer as sendid and the local user as
			// receid, the same orientation saveFromLetter uses. The conversation therefore appears
			// in getChatList for the local user.
			if (findSendId(receid, sendid)) {
				db.execSQL("update chatlist set name_nick = ? ,head_url = ?,last_content=?,last_time=?  where sendid=? and receid=?",
		                new Object[] { nameNickstr, head_urlstr, content, time, receid, sendid});
			} else {
				db.execSQL("insert into chatlist(receid,sendid,name_nick,head_url,last_content,last_time) values(?,?,?,?,?,?)",
					new Object[] { sendid ,receid, nameNickstr, head_urlstr , content, time});
			}
			boolean tableExists = findByTable(tableName);
    		if (!tableExists) {
    			db.execSQL("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName) + " ( sendid varchar(20),receid varchar(20),content varchar(200),  time varchar(20))");
    		}
            // The message itself keeps its real direction and goes into the sender's own table.
            db.execSQL("insert into " + quoteIdentifier(tableName) + "(sendid, receid, content,time) values(?,?,?,?)",
                        new Object[] { sendid, receid, content, time});
            flag = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return flag;
	}
	// 删除聊天(邮件)
	public synchronized String delChatListById(String qSendid, String qReceid) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        String result;
        try {
            db.execSQL("delete from chatlist where sendid=? and receid=?", new Object[] { qSendid, qReceid });
            // The summary row and messages in both directions are removed together in one
            // transaction. The table is the one named after qReceid, the local user.
            db.execSQL("delete from " + quoteIdentifier("chats" + qReceid) + "  where (sendid = ? and receid = ?) or (sendid = ? and receid = ?)",
                       new Object[] { qSendid, qReceid, qReceid, qSendid });
            db.setTransactionSuccessful();
            result = "success";
        } finally {
            db.endTransaction();
        }
        db.close();
        return result;
	}
	//获得所有联系人
	public synchronized List<ChatListInfo> getChatList(String receid, int start, int pTotal) {
		List<ChatListInfo> chatList = new ArrayList<ChatListInfo>();
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// LIMIT takes an offset and then a count: start 20 and pTotal 10 return rows 21 to 30.
		// last_time is a varchar, so the descending order is text order.
		Cursor cursor = db.rawQuery("select * from chatlist where receid=? order by last_time desc limit ?,? ",
									new String[] { receid, start + "", pTotal +"" });
		while ( cursor.moveToNext() ) {
            ChatListInfo chatInfo = new ChatListInfo();
            chatInfo.setSendId(cursor.getString(cursor.getColumnIndex("sendid")));
            chatInfo.setNameNick(cursor.getString(cursor.getColumnIndex("name_nick")));
            chatInfo.setHeadUrl(cursor.getString(cursor.getColumnIndex("head_url")));
            chatInfo.setTime(cursor.getString(cursor.getColumnIndex("last_time")));
            chatInfo.setContent(cursor.getString(cursor.getColumnIndex("last_content")));
            chatList.add(chatInfo);
        }
		db.close();
		return chatList;
	}
	// 查询邮件(聊天信息)
	public synchronized List<ChatInfo> queryChatInfos(String pQSendid, String pQReceid, int pPageCurr, int pPageSize) {
		List<ChatInfo> chatList = new ArrayList<ChatInfo>();
		SQLiteDatabase db = openHelper.getReadableDatabase();
		int total = getCount(pQSendid, pQReceid);
		// pPageSize must be positive, or the modulo throws ArithmeticException.
		int rest = total % pPageSize;
		int totalPage = rest == 0 ? (total / pPageSize) : (total / pPageSize + 1);
		// Pages count back from the newest messages. For total 25 and page size 10, totalPage is
		// 3: page 1 reads offset 15 count 10, page 2 reads offset 5 count 10, and page 3 is the
		// short last page at offset 0 count 5. Asking for a page past totalPage returns an empty
		// list.
		if (totalPage >= pPageCurr) {
			int startCurr = 0;
			int qTotal = 0;
			if (totalPage == pPageCurr && rest != 0) {
				qTotal = rest;
				startCurr = 0;
			} else {
				qTotal = pPageSize;
				startCurr = total - pPageCurr * pPageSize;
			}
			Cursor cursor = db.rawQuery("select * from " + quoteIdentifier("chats" + pQSendid) + " where (sendid = ? and receid = ?) or (sendid = ? and receid = ?)  order by time limit ?,?",
					                    new String[] { pQSendid, pQReceid, pQReceid, pQSendid, startCurr+"", qTotal+"" });
			while (cursor.moveToNext()) {
				ChatInfo chatInfo = new ChatInfo();
				chatInfo.setSendId(cursor.getString(cursor.getColumnIndex("sendid")));
				chatInfo.setReceId(cursor.getString(cursor.getColumnIndex("receid")));
				chatInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
				chatInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
				chatList.add(chatInfo);
			}
			db.close();
			return chatList;
		} else {
			return chatList;
		}
		
	}
	/**
	 * 聊天信息条目
	 */
	public int getCount(String qSendid, String qReceid) {
		SQLiteDatabase sqldb = openHelper.getReadableDatabase();
		// Counts messages in both directions between the pair. The table must already exist, or
		// SQLite reports no such table.
		Cursor cursor = sqldb.rawQuery("select count(*) from "+quoteIdentifier("chats"+qSendid)+" where (sendid = ? and receid = ?) or (sendid = ? and receid = ?) ",
				new String[] { qSendid, qReceid, qReceid, qSendid});
		cursor.moveToFirst();
		int cur = cursor.getInt(0);
		cursor.close();
		return cur;
	}
	public static void main(String[] args) {
		System.out.println("=================4");
	}
	
	public String delChatItem(String sendid, String receid, String userId, String time) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        String result;
        try {
            // Removes every message in userId's table that has this exact direction and time
            // string.
            db.execSQL("delete from " + quoteIdentifier("chats" + userId) + "  where sendid = ? and receid = ? and time = ?",
                       new Object[] { sendid, receid, time });
            db.setTransactionSuccessful();
            result = "success";
        } finally {
            db.endTransaction();
        }
        db.close();
        return result;
	}
}
