/*
 * Runs a one-to-one chat screen backed by two local SQLite tables: ALLTALKS holds one summary row
 * per conversation and ALLTALKSDETAIL holds the individual messages. onCreate takes the logged-in
 * id from the "userInfo" preferences and the partner from the "data" intent extra. It then loads
 * the thread with select() and clears its unread count with update(). Sending posts the text on an
 * AsyncTask, records it locally as sent or pending, and when the reply reports pending letters,
 * submitData pulls them, stores them and acknowledges their chat ids. The field recordTime is
 * shared by add and addFirst and decides which messages show a timestamp.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.db.LetterSqLite;
import com.belvitro.assistant.model.MyLetterInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SendLetter;
import com.belvitro.assistant.model.SubmitBase;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserLetterGetSuccess;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.MyApplication;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.util.TimeUtil;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class LetterDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Opened once in initDataBase and used for every query and write in this class, including the
	 * INSERT and UPDATE statements in add and addFirst.
	 */
	private SQLiteDatabase mDatabase;
	private ListView listView;
	/**
	 * Filled from the "userInfo" preferences in onCreate; only data.id is read from it here.
	 */
	MyUserInfo userinfo = new MyUserInfo();

	/**
	 * Partner name and icon; add writes them only when it has to create a new ALLTALKS row for
	 * this conversation.
	 */
	private String tofromUserName;
	private String tofromUserIco;
	/**
	 * Partner id; it keys the ALLTALKS rows (fromUserId) and the ALLTALKSDETAIL rows (userId) for
	 * this screen.
	 */
	private long toUserId;
	/**
	 * Avatar path for the other side's bubbles; the adapter appends it to JSONConfig sources.
	 */
	private String ico;
	/**
	 * Last successful response from submitData, kept so addFirst can walk its data array.
	 */
	private MyLetterInfo myletterinfo;
	private EditText etInput;
	private Button btnSend;
	private SharedPreferences sp;
	/**
	 * Trimmed text of the current send, read again in onPostExecute; the send button stays
	 * disabled while a send is in flight, so only one send uses it at a time.
	 */
	private String val;
	/**
	 * Fixed once per screen and appended as "?t=" to avatar URLs.
	 */
	private long currentTime;
	/**
	 * Chat ids gathered by addFirst, joined with commas for the acknowledgement request.
	 */
	List<String> ids = new ArrayList<String>();

	long myLoginId;

	/**
	 * Time of the last stored message that got a visible timestamp; it starts at the
	 * conversation's lastTime. With recordTime at 10:00:00, a message at 10:04:59 is stored with
	 * timevisible 0, while one at 10:05:00 gets 1 and becomes the new recordTime.
	 */
	private long recordTime;

	/**
	 * Unread count read by update just before it is reset to zero.
	 */
	private long unreadChatsize;

	/**
	 * Conversation passed in the intent; its fields are copied out in onCreate before select()
	 * sets it to null.
	 */
	private MyLetterLastList letterInfo;

	private MyAdaper myAdaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_letter_detail);
		currentTime = new Date().getTime();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userinfo.LoadFromPerference(sp);
		// myLoginId scopes every query to the current account through the myUserId column.
		myLoginId = userinfo.data.id;
		initDataBase();
		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(this.getResources(), laytitle, R.drawable.top);
		ImageView imgback = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(this.getResources(), imgback, R.drawable.logo);
		TextView title = (TextView) findViewById(R.id.title);
		Intent i = this.getIntent();
		Bundle b = i.getExtras();
		// Needs extras holding a MyLetterLastList under "data"; without them the calls below
		// throw.
		letterInfo = (MyLetterLastList) b.getSerializable("data");
		// Names longer than 8 characters are cut: a 10-character name shows its first 8 characters
		// followed by "...".
		if (letterInfo.fromUserName.length() > 8) {
			title.setText("与" + letterInfo.fromUserName.substring(0, 8)
					+ "...聊天中");
		} else {
			title.setText("与" + letterInfo.fromUserName + " 聊天中");
		}
		ico = letterInfo.fromUserIco;
		tofromUserName = letterInfo.fromUserName;
		tofromUserIco = letterInfo.fromUserIco;
		toUserId = letterInfo.fromUserId;
		recordTime = letterInfo.lastTime;
		etInput = (EditText) findViewById(R.id.editText1);
		listView = (ListView) findViewById(R.id.lv_rank_list);
		listView.setEmptyView(findViewById(R.id.myText));
		btnSend = (Button) findViewById(R.id.send_btn);
		SizeUtil.setSize(this.getResources(), btnSend,
				R.drawable.my_letter_send_btn1);
		btnSend.setOnClickListener(this);
		// The adapter must exist before select(), which calls notifyDataSetChanged on it.
		myAdaper = new MyAdaper();
		listView.setAdapter(myAdaper);
		// The thread is loaded first; update() then marks this conversation read and zeroes the
		// app-wide letter badge.
		select();
		update();
		toMouseFinish();
	}

	/**
	 * Saves the conversation's unread count, sets it to 0 in ALLTALKS and resets the application's
	 * total letter count to 0.
	 */
	private void update() {
		String _sql = "SELECT * FROM ALLTALKS where fromUserId = ? and myUserId = ? ";
		Cursor cursor = mDatabase.rawQuery(_sql, new String[] {
				toUserId + "", myLoginId + "" });
		// The cursor is only positioned and read when a summary row exists; with no row,
		// unreadChatsize keeps its previous value.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// 删除未读红点
			unreadChatsize = cursor.getLong(cursor
					.getColumnIndex("unreadChatsize"));
		}
		String sql = "UPDATE  ALLTALKS SET unreadChatsize = ?  where fromUserId = ? and myUserId = ?";
		mDatabase.execSQL(sql, new Object[] { 0, toUserId, myLoginId });
		((MyApplication) getApplication()).setAllLetterNum(this, 0);

	}

	private void initDataBase() {
		LetterSqLite letterSqLite = new LetterSqLite(this, 1);
		mDatabase = letterSqLite.getReadableDatabase();
	}

	/**
	 * Rebuilds chatDetails from every ALLTALKSDETAIL row for this partner and account, oldest
	 * first by _id, then refreshes the list.
	 */
	public void select() {
		letterInfo = null;
		chatDetails.clear();
		String _sql = "SELECT * FROM ALLTALKSDETAIL where userId = ? and myUserId = ? ORDER BY _id  ASC";
		Cursor cursor = mDatabase.rawQuery(_sql, new String[] { toUserId + "",
				myLoginId + "" });
		// moveToFirst returns false on an empty cursor, so no rows means an empty list, and the
		// empty view set in onCreate is shown.
		for (boolean flag = cursor.moveToFirst(); flag; flag = cursor
				.moveToNext()) {
			long userId = cursor.getLong(cursor.getColumnIndex("userId"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			long createTime = cursor.getLong(cursor
					.getColumnIndex("createTime"));
			int hassend = cursor.getInt(cursor.getColumnIndex("hassend"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int timeVisible = cursor.getInt(cursor
					.getColumnIndex("timevisible"));

			ChatRecord chatDetail = new ChatRecord();
			chatDetail.userId = userId;
			chatDetail.content = content;
			chatDetail.createTime = createTime;
			chatDetail.timeVisiable = timeVisible;
			chatDetail.hassend = hassend;
			chatDetail.type = type;
			chatDetails.add(chatDetail);
		}
		myAdaper.notifyDataSetChanged();
		// Selects at the count, one past the last row, so the newest messages are in view.
		listView.setSelection(chatDetails.size());
	}

	// 滑动关闭页面
	public void toMouseFinish() {
		// Swiping the outer container closes the screen the same way backKey does, but without
		// hiding the keyboard.
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails
				.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						LetterDetailActivity.this.finish();
					}
				});
	}

	// 先隐藏软键盘再关闭页面
	public void backKey(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.letter_detail, menu);
		return true;
	}

	// ----------------ListView适配器内部类---------------//
	private class MyAdaper extends BaseAdapter {

		@Override
		public int getCount() {

			return chatDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new view is inflated on every call; the head image, unsent icon and time row are set
		 * up afresh each time.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			final ChatRecord chat = chatDetails.get(position);
			if (chat.type == 1) {
				view = View.inflate(LetterDetailActivity.this,
						R.layout.chat_item_my, null);
				ImageView img = (ImageView) view.findViewById(R.id.img_head);
				SizeUtil.setSize(getResources(), img, R.drawable.usericobg);
				SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				// The user's own avatar comes from the "bigIco" preference instead of ico.
				ImageUtil.syncLoaderImage(JSONConfig._instance.sources
						+ sp.getString("bigIco", "") + "?t=" + currentTime, img,
						4);
				ImageView imgUnsend = (ImageView) view
						.findViewById(R.id.img_unsend);
				SizeUtil.setSize(getResources(), imgUnsend, R.drawable.unsend);
				// hassend 0 marks a message whose send failed. INVISIBLE hides the icon but keeps
				// its space, so bubbles keep the same layout.
				if (chat.hassend == 0) {
					imgUnsend.setVisibility(ImageView.VISIBLE);
				} else {
					imgUnsend.setVisibility(ImageView.INVISIBLE);
				}
			} else {
				view = View.inflate(LetterDetailActivity.this,
						R.layout.chat_item_other, null);
				ImageView img = (ImageView) view.findViewById(R.id.img_head);
				SizeUtil.setSize(getResources(), img, R.drawable.usericobg);
				ImageUtil.syncLoaderImage(JSONConfig._instance.sources + ico
						+ "?t=" + currentTime, img, 4);
			}

			TextView tvTalk = (TextView) view.findViewById(R.id.lastts);
			tvTalk.setText(chat.content);
			View viewTime = view.findViewById(R.id.rl_time);
			TextView tvTime = (TextView) view.findViewById(R.id.tv_time);

			// Only rows stored with timevisible 1, those five or more minutes after the previous
			// shown time, display the time row.
			if (chat.timeVisiable == 1) {
				viewTime.setVisibility(View.VISIBLE);
			} else {
				viewTime.setVisibility(View.GONE);
			}

			tvTime.setText("" + TimeUtil.getALLTime(chat.createTime));
			return view;
		}
	}

	// -----------------ListView-END---------------------//
	List<Boolean> isVisiable = new ArrayList<Boolean>();
	/**
	 * Rows of the current thread in _id order; select() rewrites it and MyAdaper reads it by
	 * position.
	 */
	List<ChatRecord> chatDetails = new ArrayList<ChatRecord>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:

			// The input is cleared before checking, so whitespace-only text is discarded and the
			// prompt toast is shown.
			val = etInput.getText().toString().trim();
			etInput.setText("");
			if (val.length() > 0) {

				new AsyncTask<Void, Void, MyUserInfo>() {
					@Override
					protected MyUserInfo doInBackground(Void... params) {
						MyUserInfo userInfo = null;
						try {
							SendLetter sendLetter = new SendLetter();
							sendLetter.toUserId = toUserId;
							sendLetter.content = val;
							String json = SubmitPost.GetPostString(
									LetterDetailActivity.this, sendLetter);
							String resultStr = HttpUtil
									.submitData(
											json,
											JSONConfig._instance.root
													+ JSONConfig._instance.userSendLetter);
							// An empty response leaves userInfo null, and so does any exception;
							// onPostExecute treats both as a network failure.
							if (!"".equals(resultStr)) {
								userInfo = new MyUserInfo();
								JSONUtil.JsonToObject(resultStr, userInfo);
							}
						} catch (Exception e) {
							userInfo = null;
						}
						return userInfo;
					}

					@Override
					protected void onPreExecute() {
						// Disabling the button keeps a second tap from starting another send that
						// would overwrite val.
						btnSend.setEnabled(false);
					}

					@Override
					protected void onPostExecute(MyUserInfo userInfo) {
						super.onPostExecute(userInfo);
						if (userInfo == null) {
							btnSend.setEnabled(true);
							Toast.makeText(LetterDetailActivity.this,
									"发送失败，请检查网络！", Toast.LENGTH_SHORT).show();
						} else {
							// mark 1 stores the message with hassend 1. Any other mark shows the
							// server's description and stores it with hassend 0, so it shows the
							// unsent icon.
							if (userInfo.mark == 1) {
								// 添加已发送聊天记录
								add(1, val);
								select();
								// A positive letter count in the send reply means incoming letters
								// are waiting; they are fetched through submitData.
								if (userInfo.letter > 0) {
									LifeUtil.setLifeAndLetter(
											LetterDetailActivity.this, userInfo);
									submitData();
								}
							} else {
								Toast.makeText(
										LetterDetailActivity.this,
										userInfo.description + "   发送失败，请重新发送！",
										Toast.LENGTH_SHORT).show();
								// 添加待发送聊天记录
								add(0, val);
								select();
							}
							btnSend.setEnabled(true);
						}
					}
				}.execute();
			} else {
				Toast.makeText(this, "请填写发送内容", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches pending letters for this account. On mark 1 it stores them with addFirst, then runs
	 * update() and select(), so the open conversation is marked read and redrawn. mark 0 only
	 * shows a toast, and other marks are ignored.
	 */
	private void submitData() {

		new AsyncTask<Void, Void, MyLetterInfo>() {

			@Override
			protected MyLetterInfo doInBackground(Void... params) {

				MyLetterInfo myLetter = null;

				try {
					SubmitBase sb = new SubmitBase();

					String json = SubmitPost.GetPostString(
							LetterDetailActivity.this, sb);
					String resultStr = HttpUtil
							.submitData(json, JSONConfig._instance.root
									+ JSONConfig._instance.myLetter);

					// Unlike the send task, the response is parsed even when it is empty; only an
					// exception yields null.
					myLetter = new MyLetterInfo();
					JSONUtil.JsonToObject(resultStr, myLetter);
				} catch (Exception e) {
					myLetter = null;
				}

				return myLetter;
			}

			@Override
			protected void onPostExecute(MyLetterInfo result) {
				super.onPostExecute(result);
				if (result == null) {
					btnSend.setEnabled(true);
					Toast.makeText(LetterDetailActivity.this, "请检查网络！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (result.mark == 1) {
						myletterinfo = result;
						addFirst();
						update();
						select();
					} else if (result.mark == 0) {
						Toast.makeText(LetterDetailActivity.this,
								result.description + "  忙碌中！！！！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			// For each sender in the response, it adds the chat count to that sender's existing
			// unread count or inserts a new summary row, then stores each chat as type 0. For
			// example, an existing unread count of 2 plus 3 new chats stores 5.
			private void addFirst() {
				for (int j = 0; j < myletterinfo.data.length; j++) {
					MyLetterInfo.DATA data = myletterinfo.data[j];
					String _sql = "SELECT * FROM ALLTALKS where myUserId = ? and fromUserId = ?  ORDER BY lastTime  DESC";

					Cursor cursor = mDatabase.rawQuery(_sql, new String[] {
							myLoginId + "", data.fromUserId + "" });
					// A null chats array counts as zero, so the summary row is still updated but
					// no detail rows are added.
					int chatCount = data.chats == null ? 0 : data.chats.length;
					String sql;
					// 表示数据库中已存在记录，即仅需更新即可
					if (cursor.getCount() > 0) {
						for (boolean flag = cursor.moveToFirst(); flag; flag = cursor
								.moveToNext()) {
							String fromUserId = cursor.getString(cursor
									.getColumnIndex("fromUserId"));
							// 追加
							long unreadChatsizeold = cursor.getLong(cursor
									.getColumnIndex("unreadChatsize"));

							sql = "UPDATE  ALLTALKS SET lastChat = ?,lastTime=?,unreadChatsize=? where myUserId=? and fromUserId = ?";
							mDatabase.execSQL(sql, new Object[] { data.lastChat,
									data.lastTime,
									unreadChatsizeold + chatCount,
									myLoginId, fromUserId });
						}
					} else {
						sql = "INSERT INTO ALLTALKS (fromUserId,fromUserName,fromUserIco,lastChat,lastTime,unreadChatsize,myUserId) VALUES (?,?,?,?,?,?,?)";
						mDatabase.execSQL(sql, new Object[] { data.fromUserId,
								data.fromUserName, data.fromUserIco,
								data.lastChat, data.lastTime,
								chatCount, myLoginId });
					}
					if (data.chats != null) {
						for (int i = 0; i < data.chats.length; i++) {
							String insertSql = "INSERT INTO ALLTALKSDETAIL (userId,content,createTime,timevisible,type,myUserId) VALUES (?,?,?,?,?,?)";
							MyLetterInfo.DATA.CHATS chat = data.chats[i];
							// The same five-minute rule as add, run in arrival order, so
							// recordTime moves forward within a batch.
							if (chat.createTime - recordTime >= 5 * 60 * 1000) {
								mDatabase.execSQL(insertSql, new Object[] {
										data.fromUserId, chat.content,
										chat.createTime, 1, 0, myLoginId });
								recordTime = chat.createTime;
							} else {
								mDatabase.execSQL(insertSql, new Object[] {
										data.fromUserId, chat.content,
										chat.createTime, 0, 0, myLoginId });
							}
							ids.add(String.valueOf(chat.chatId));
						}
						// One acknowledgement task starts per sender that has chats, and each one
						// joins every id collected in ids so far.
						new AsyncTask<Void, Void, MyUserInfo>() {
							@Override
							protected MyUserInfo doInBackground(Void... params) {
								MyUserInfo userInfo = null;
								UserLetterGetSuccess jsonObject = new UserLetterGetSuccess();
								StringBuffer buf = new StringBuffer();
								// Joins the ids with commas and no trailing comma: ["7","9"]
								// becomes "7,9"; an empty list gives "".
								for (int i2 = 0; i2 < ids.size(); i2++) {
									if (i2 == ids.size() - 1) {
										buf.append(ids.get(i2));
										break;
									} else {
										buf.append(ids.get(i2) + ",");
									}
								}
								jsonObject.ids = buf.toString();
								String json = SubmitPost.GetPostString(
										LetterDetailActivity.this,
										jsonObject);
								String resultStr = HttpUtil
										.submitData(
												json,
												JSONConfig._instance.root
														+ JSONConfig._instance.userLetterGetSuccess);
								// An empty reply returns null, which onPostExecute reports as a
								// network failure.
								if ("".equals(resultStr)) {
									return userInfo;
								} else {
									userInfo = new MyUserInfo();
									JSONUtil.JsonToObject(resultStr,
											userInfo);
									return userInfo;
								}
							}

							@Override
							protected void onPostExecute(MyUserInfo result) {
								super.onPostExecute(result);
								if (result == null) {
									Toast.makeText(LetterDetailActivity.this,
											"发送失败，请检查网络！", Toast.LENGTH_SHORT)
											.show();
								} else {
									// Only mark 1 updates the stored life and letter values; other
									// marks show nothing.
									if (result.mark == 1) {
										LifeUtil.setLifeAndLetter(
												LetterDetailActivity.this,
												result);
									}
								}
							}
						}.execute();
					}
				}
			}
		}.execute();

	}

	/*
	 * 标志位（一个没有发送成功，另一个已发送成功）
	 */
	private void add(int hasSend, String strContent) {
		// This local value shadows the currentTime field; it drives lastTime and the five-minute
		// check, while the stored createTime comes from a second clock read.
		long currentTime = System.currentTimeMillis();
		String _sql = "SELECT * FROM ALLTALKS where fromUserId = ? and myUserId = ?";
		Cursor cursor = mDatabase.rawQuery(_sql, new String[] {
				toUserId + "", myLoginId + "" });
		String sql;
		if (cursor.getCount() > 0) {
			sql = "UPDATE  ALLTALKS SET lastChat = ?,lastTime=? where fromUserId = ? and myUserId = ?";
			mDatabase.execSQL(sql, new Object[] { strContent, currentTime,
					toUserId, myLoginId });
		} else {
			sql = "INSERT INTO ALLTALKS (fromUserId,fromUserName,fromUserIco,lastChat,lastTime,myUserId) VALUES (?,?,?,?,?,?)";
			mDatabase.execSQL(sql, new Object[] { toUserId, tofromUserName,
					tofromUserIco, strContent, currentTime, myLoginId });
		}

		String insertSql = "INSERT INTO ALLTALKSDETAIL (userId,content,createTime,hassend,timevisible,type,myUserId) VALUES (?,?,?,?,?,?,?)";
		// A gap of 300000 ms or more since recordTime shows a timestamp on this message and moves
		// recordTime forward to it.
		if (currentTime - recordTime >= 5 * 60 * 1000) {
			mDatabase.execSQL(
					insertSql,
					new Object[] { toUserId, strContent,
							System.currentTimeMillis(), hasSend, 1, 1,
							myLoginId });
			recordTime = currentTime;
		} else {
			mDatabase.execSQL(
					insertSql,
					new Object[] { toUserId, strContent,
							System.currentTimeMillis(), hasSend, 0, 1,
							myLoginId });
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
