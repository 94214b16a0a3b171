/*
 * Polls the server for the signed-in user's new private messages on a Timer thread, once at once
 * and then every PERIOD. For each conversation in the reply a poll updates or inserts its ALLTALKS
 * row and appends each message to ALLTALKSDETAIL, then sends the received message ids back and
 * stores the reply's unread count in MyApplication. The Timer lives from onCreate to onDestroy,
 * and binding is not supported.
 */
package com.belvitro.assistant.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.db.LetterSqLite;
import com.belvitro.assistant.model.MyLetterInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SubmitBase;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserLetterGetSuccess;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 私信服务：每分钟取当前用户的新私信，存入私信列表读取的会话表（ALLTALKS、ALLTALKSDETAIL），
 * 回执已收到的私信，并设置未读私信数（主界面据此显示红点）
 */
public class UpdateLetterService extends Service {

	private static final long PERIOD = 60 * 1000;

	private Timer timer;

	public static void startLetterService(Context context) {
		context.startService(new Intent(context, UpdateLetterService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Every exception is caught because an exception escaping a TimerTask ends the
				// Timer's thread and with it all later polls.
				try {
					update();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, PERIOD);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void update() {
		long myLoginId = MyUserInfo.GetMyUserInfo(this).data.id;
		MyLetterInfo result = new MyLetterInfo();
		// A login id of 0 stops the poll before any request is sent; a failed parse, a mark other
		// than 1 or a null data array also end it without touching the database.
		if (myLoginId == 0 || !JSONUtil.JsonToObject(HttpUtil.submitData(SubmitPost.GetPostString(this, new SubmitBase()),
				JSONConfig._instance.root + JSONConfig._instance.myLetter), result) || result.mark != 1 || result.data == null) {
			return;
		}
		SQLiteDatabase db = new LetterSqLite(this, 1).getReadableDatabase();
		StringBuilder ids = new StringBuilder();
		for (MyLetterInfo.DATA data : result.data) {
			int chatCount = data.chats == null ? 0 : data.chats.length;
			// 时间在上一条标记时间5分钟以后的私信才显示时间，从会话的最后时间算起
			long recordTime = 0;
			Cursor cursor = db.rawQuery("SELECT unreadChatsize, lastTime FROM ALLTALKS where myUserId = ? and fromUserId = ?",
					new String[] { myLoginId + "", data.fromUserId + "" });
			if (cursor.moveToFirst()) {
				recordTime = cursor.getLong(1);
				// The unread count grows by the number of messages in this reply: 3 stored plus 2
				// new gives 5.
				db.execSQL("UPDATE ALLTALKS SET lastChat = ?, lastTime = ?, unreadChatsize = ?, fromUserName = ? where myUserId = ? and fromUserId = ?",
						new Object[] { data.lastChat, data.lastTime, cursor.getLong(0) + chatCount, data.fromUserName, myLoginId, data.fromUserId });
			} else {
				db.execSQL("INSERT INTO ALLTALKS (fromUserId,fromUserName,fromUserIco,lastChat,lastTime,unreadChatsize,myUserId) VALUES (?,?,?,?,?,?,?)",
						new Object[] { data.fromUserId, data.fromUserName, data.fromUserIco, data.lastChat, data.lastTime, chatCount, myLoginId });
			}
			cursor.close();
			for (int i = 0; i < chatCount; i++) {
				MyLetterInfo.DATA.CHATS chat = data.chats[i];
				// Example: with recordTime 1,000,000, a message at 1,200,000 is 200,000 ms later,
				// under 300,000, so it gets 0 and the mark stays; one at 1,400,000 is 400,000
				// later, gets 1 and becomes the new mark.
				int timeVisible = chat.createTime - recordTime >= 5 * 60 * 1000 ? 1 : 0;
				db.execSQL("INSERT INTO ALLTALKSDETAIL (userId,content,createTime,timevisible,type,myUserId) VALUES (?,?,?,?,?,?)",
						new Object[] { data.fromUserId, chat.content, chat.createTime, timeVisible, 0, myLoginId });
				if (timeVisible == 1) {
					recordTime = chat.createTime;
				}
				ids.append(',').append(chat.chatId);
			}
		}
		// The receipt and the unread count are sent only when at least one message arrived; an
		// empty reply leaves the stored count as it was.
		if (ids.length() > 0) {
			// 回执已收到的私信，服务器不再发送它们
			UserLetterGetSuccess letterGetSuccess = new UserLetterGetSuccess();
			// Each id was appended after a comma, so substring(1) drops the leading one: ",7,9"
			// becomes "7,9".
			letterGetSuccess.ids = ids.substring(1);
			HttpUtil.submitData(SubmitPost.GetPostString(this, letterGetSuccess),
					JSONConfig._instance.root + JSONConfig._instance.userLetterGetSuccess);
			((MyApplication) getApplication()).setAllLetterNum(this, result.letter);
		}
	}
}
