/*
 * Lists the signed-in user's private-message conversations from a local SQLite store and merges
 * newly fetched messages from the server into it. onCreate opens the database, reads the user id
 * from the "userInfo" preferences and starts submitData. When the response has a mark of 1,
 * addFirst updates or inserts each sender's summary row in ALLTALKS, appends the chats to
 * ALLTALKSDETAIL and posts their ids to the userLetterGetSuccess endpoint. select reloads ALLTALKS
 * into letterLastList, which MyAdaper renders; onResume, the end of submitData and row deletion
 * all call it. Each row can be swiped left to slide in a delete panel, animated by a Timer that
 * posts to a Handler.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.belvitro.assistant.model.SubmitBase;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserLetterGetSuccess;
import com.belvitro.assistant.util.Contanst;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.MyApplication;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.util.TimeUtil;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyLetterActivity extends Activity {
	
	private ListView listView;
	private MyLetterInfo myletterinfo;
	private MyAdaper myAdaper;
	MyUserInfo userinfo = new MyUserInfo();
	private SharedPreferences sp;
	long myLoginId;
	/**
	 * In-memory copy of this user's ALLTALKS rows, newest first; select refills it and then
	 * notifies the adapter that reads it.
	 */
	List<MyLetterLastList> letterLastList = new ArrayList<MyLetterLastList>();
	private SQLiteDatabase mDatabase;
	/**
	 * createTime of the last chat stored with timevisible set to 1; it starts at the activity's
	 * creation time.
	 */
	private long recordTime;
	/**
	 * Chat ids gathered across every sender in addFirst; the list is never cleared, so each upload
	 * task joins whatever it holds when that task runs.
	 */
	List<String> ids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database must be open before onResume calls select.
		initDataBase();
		recordTime = System.currentTimeMillis();
		setContentView(R.layout.activity_my_letter);
		RelativeLayout laytitle = (RelativeLayout)findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		ImageView imgback = (ImageView)findViewById(R.id.back);
		SizeUtil.setSize(getResources(), imgback, R.drawable.logo);
		ImageView nodataIm = (ImageView)findViewById(R.id.nodata_im);
		SizeUtil.setSize(getResources(), nodataIm, R.drawable.nodata);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userinfo.LoadFromPerference(sp);
		// Scopes the ALLTALKS queries in select and addFirst to this account.
		this.myLoginId = userinfo.data.id;
		
		myletterinfo = new MyLetterInfo();
		listView = (ListView) findViewById(R.id.lv_rank_list);
		listView.setEmptyView(findViewById(R.id.myText));
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// getView hides each row's edit panel, so a fresh touch closes any open delete
					// panel; returning false lets the list still scroll and click.
					myAdaper.notifyDataSetChanged();
				}
				return false;
			}
		});

		// The adapter must exist before onResume, because select calls notifyDataSetChanged on it.
		myAdaper = new MyAdaper();
		submitData();
		listView.setAdapter(myAdaper);
		
		toMouseFinish();
	}
	
	@Override  
	protected void onResume() {  
	    super.onResume();
	    // Reloads from the database on every resume, so the list reflects rows changed while this
	    // screen was paused.
	    select();
	    MobclickAgent.onResume(this);
	}
	
	private void initDataBase(){
		LetterSqLite letterSqLite = new LetterSqLite(this, 1);
		mDatabase = letterSqLite.getReadableDatabase();
	}
	
	public void select(){
		letterLastList.clear();
		// Sorting by lastTime descending puts the most recent conversation first.
		String query = "SELECT * FROM ALLTALKS where myUserId = ? ORDER BY lastTime  DESC";
		Cursor cursor = mDatabase.rawQuery(query, new String[]{myLoginId+""});
		for(boolean hasRow = cursor.moveToFirst(); hasRow; hasRow=cursor.moveToNext()){
			long fromuserid = cursor.getLong(cursor.getColumnIndex("fromUserId"));
			String fromusername = cursor.getString(cursor.getColumnIndex("fromUserName"));
			String fromUserIco = cursor.getString(cursor.getColumnIndex("fromUserIco"));
			String lastChat = cursor.getString(cursor.getColumnIndex("lastChat"));
			long lastTime = cursor.getLong(cursor.getColumnIndex("lastTime"));
			long chatsLeng = cursor.getLong(cursor.getColumnIndex("unreadChatsize"));
			MyLetterLastList lastChatDetail = new MyLetterLastList();
			lastChatDetail.fromUserId = fromuserid;
			lastChatDetail.fromUserName = fromusername;
			lastChatDetail.fromUserIco = fromUserIco;
			lastChatDetail.lastChat = lastChat;
			lastChatDetail.lastTime = lastTime;
			lastChatDetail.chatsLeng = chatsLeng;
			letterLastList.add(lastChatDetail);
		}
		myAdaper.notifyDataSetChanged();
		MyApplication myApplication = (MyApplication)getApplication();
		// Once the list is shown, the app-wide letter count is set to zero.
		myApplication.setAllLetterNum(this,0);
	}
	
	private void addFirst(){
		// Upserts one summary row per sender in the fetched response.
		for(int i = 0 ; i < myletterinfo.data.length; i ++){
			MyLetterInfo.DATA data = myletterinfo.data[i];
			String query = "SELECT * FROM ALLTALKS where myUserId = ? and fromUserId = ?  ORDER BY lastTime  DESC";
			Cursor cursor = mDatabase.rawQuery(query, new String[]{myLoginId+"",data.fromUserId+""});
			// For an existing row, the new chat count is added to the stored unread count; for
			// example, 2 stored and 3 new chats give 5.
			if(cursor.getCount() > 0){
				for(boolean hasRow = cursor.moveToFirst(); hasRow; hasRow=cursor.moveToNext()){
					String fromuserid = cursor.getString(cursor.getColumnIndex("fromUserId"));
					long unreadChatsizeold = cursor.getLong(cursor.getColumnIndex("unreadChatsize"));
					String updateSql ="UPDATE  ALLTALKS SET lastChat = ?,lastTime=?,unreadChatsize=?,fromUserName=? where myUserId=? and fromUserId = ?";
					mDatabase.execSQL(updateSql,new Object[]{data.lastChat,data.lastTime,(data.chats == null ? 0 : data.chats.length)+unreadChatsizeold,data.fromUserName,myLoginId,data.fromUserId+""});
				}
			}else{
				String insertSql = "INSERT INTO ALLTALKS (fromUserId,fromUserName,fromUserIco,lastChat,lastTime,unreadChatsize,myUserId) VALUES (?,?,?,?,?,?,?)";
				mDatabase.execSQL(insertSql, new Object[]{data.fromUserId,data.fromUserName,data.fromUserIco,data.lastChat,data.lastTime,data.chats == null ? 0 : data.chats.length,myLoginId});
			}
			MyApplication application = (MyApplication)getApplication();
			if(data.chats != null){				
				for(int j = 0 ; j < data.chats.length ;j++){
					String detailSql ="INSERT INTO ALLTALKSDETAIL (userId,content,createTime,timevisible,type,myUserId) VALUES (?,?,?,?,?,?)";
					MyLetterInfo.DATA.CHATS chat = data.chats[j];
					// A chat gets timevisible 1 only when it is at least 300000 ms after
					// recordTime. For example, with recordTime 1000000, a chat at 1400000 is
					// flagged and becomes the new recordTime; a chat at 1500000 then differs by
					// only 100000 and gets 0.
					if(chat.createTime - recordTime >= 300000){
						mDatabase.execSQL(detailSql, new Object[]{data.fromUserId,chat.content,chat.createTime,1,0,myLoginId});
						recordTime = chat.createTime;
					}else{
						mDatabase.execSQL(detailSql, new Object[]{data.fromUserId,chat.content,chat.createTime,0,0,myLoginId});
					}
					ids.add(chat.chatId+"");
				}
				
				// One upload task starts for each sender that has chats.
				new AsyncTask<Void, Void, MyUserInfo>() {
					@Override
					protected MyUserInfo doInBackground(Void... params) {
						try {
							UserLetterGetSuccess letterGetSuccess = new UserLetterGetSuccess();
							StringBuffer buffer = new StringBuffer();
							// Joins the ids with commas and no trailing comma; for example, ids 7
							// and 9 give "7,9".
							for(int j = 0 ; j < ids.size() ; j ++){
								if(j == ids.size()-1){
									buffer.append(ids.get(j));
									break;
								}
								buffer.append(ids.get(j)+",");
							}
							letterGetSuccess.ids = buffer.toString();
							String json = SubmitPost.GetPostString(MyLetterActivity.this, letterGetSuccess);
							String res = HttpUtil.submitData(json, JSONConfig._instance.root
									+ JSONConfig._instance.userLetterGetSuccess);
							// An empty response is treated like a failure and ends in the network
							// toast.
							if("".equals(res)){
								return null;
							}
							MyUserInfo info = new MyUserInfo();
							JSONUtil.JsonToObject(res, info);
							return info;
						} catch (Exception ex) {
						}
						return null;
					}

					@Override
					protected void onPostExecute(MyUserInfo result) {
						super.onPostExecute(result);
						if (result == null) {
							Toast.makeText(MyLetterActivity.this, "请检查网络！",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (result.mark == 1) {
							LifeUtil.setLifeAndLetter(MyLetterActivity.this, result);
						} 
					}
				}.execute();
			
			}
		}
	}

	/**
	 * Posts a base request to the myLetter endpoint in the background; any exception returns null,
	 * which onPostExecute reports with a toast.
	 */
	private void submitData() {
		new AsyncTask<Void, Void, MyLetterInfo>() {
			@Override
			protected MyLetterInfo doInBackground(Void... params) {
				try {
					SubmitBase sb = new SubmitBase();
					String json = SubmitPost.GetPostString(
							MyLetterActivity.this, sb);
					String res = HttpUtil.submitData(json,
							JSONConfig._instance.root
									+ JSONConfig._instance.myLetter);
					MyLetterInfo info = new MyLetterInfo();
					JSONUtil.JsonToObject(res, info);
					return info;
				} catch (Exception ex) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(MyLetterInfo result) {
				super.onPostExecute(result);
				if (result == null) {
					Toast.makeText(MyLetterActivity.this, "请检查网络！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (result.mark == 1) {
						myletterinfo = result;
						MyApplication myApplication = (MyApplication)getApplication();
						// Stores the server's letter count app-wide before the rows are merged.
						myApplication.setAllLetterNum(MyLetterActivity.this,result.letter);
						addFirst();
					} else if (result.mark == 0) {
						Toast.makeText(MyLetterActivity.this, result.description+"  忙碌中！！！！",
								Toast.LENGTH_SHORT).show();
					}
					// Runs whether mark is 1, 0 or anything else, so local conversations still
					// show when the server reports it is busy.
					select();
					myAdaper.notifyDataSetChanged();
					
				}
				
			}
		}.execute();
	}

	/**
	 * Binds letterLastList to rows; getItem returns null, so every handler reads the list entry
	 * captured in getView.
	 */
	private class MyAdaper extends BaseAdapter {

		@Override
		public int getCount() {
			return letterLastList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyLetterLastList data = letterLastList.get(position);
			if (convertView == null) {
				convertView = View.inflate(MyLetterActivity.this,
						R.layout.myletter_item, null);
			}

			ImageView unReadImg = (ImageView)convertView.findViewById(R.id.img_unread);
			SizeUtil.setSize(getResources(), unReadImg, R.drawable.unread);
			// The unread badge appears only when the row has unread chats, and shows their count.
			if(data.chatsLeng>0){
				unReadImg.setVisibility(View.VISIBLE);
				View view_unread = convertView.findViewById(R.id.fl_unread);
				SizeUtil.setSize(getResources(), view_unread, R.drawable.unread);
				TextView tv_unread = (TextView)convertView.findViewById(R.id.tv_unread);
				SizeUtil.setSize(getResources(), tv_unread, R.drawable.unread);
				tv_unread.setText(""+data.chatsLeng);
			}else{
				unReadImg.setVisibility(View.INVISIBLE);
				((TextView) convertView.findViewById(R.id.tv_unread)).setText(""); // a reused row keeps no old count
			}
			
			ImageView img = (ImageView) convertView.findViewById(R.id.img_head);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MyLetterActivity.this,
							PlayerInfoActivity.class);
					// fromUserId is narrowed to int for the "id" extra.
					int id = (int) data.fromUserId;
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
			SizeUtil.setSize(getResources(), img, R.drawable.usericobg);
			ImageUtil.syncLoaderImage(JSONConfig._instance.sources
					+ data.fromUserIco, img, 7);
			
			TextView txtName = (TextView) convertView.findViewById(R.id.playername);
			txtName.setText(data.fromUserName);
			
			TextView txtLast = (TextView) convertView.findViewById(R.id.lastts);
			// Previews longer than 14 characters are cut to their first 14 and followed by "...";
			// a 20-character message shows 14 characters plus the dots.
			if(data.lastChat.length()>14){
				txtLast.setText(data.lastChat.substring(0, 14)+"...");
			}else{
				txtLast.setText(data.lastChat);
			}
			
			TextView txtTime = (TextView) convertView.findViewById(R.id.time);
			txtTime.setText(""+TimeUtil.getLetterTime(data.lastTime));
			
			// The whole row is passed as a Serializable extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MyLetterActivity.this,
							LetterDetailActivity.class);
					Bundle bundleSerializable = new Bundle();
					bundleSerializable.putSerializable("data", data);
					intent.putExtras(bundleSerializable);
					startActivityForResult(intent, Contanst.TO_MYLETTER_DETAIL);
				}
			});
			
			final RelativeLayout layedit = (RelativeLayout) convertView
					.findViewById(R.id.lay_edit);
			// Rows are recycled, so each bind starts with the delete panel hidden.
			layedit.setVisibility(View.INVISIBLE);
			layedit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					layedit.setVisibility(View.INVISIBLE);
				}
			});

			Button btnDel = (Button) convertView.findViewById(R.id.btn_del);
			SizeUtil.setSize(getResources(), btnDel, R.drawable.mypost_del1);
			final long fromUserId = data.fromUserId;
			btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the sender's summary row and all of its detail rows for this
					// account, then select reloads the list.
					String deleteLetterSql = "DELETE  FROM ALLTALKS where fromUserId = ? and myUserId = ?";
					mDatabase.execSQL(deleteLetterSql,new String[]{fromUserId+"",MyUserInfo.GetMyUserInfo(MyLetterActivity.this).data.id+""});
					
					String deleteDetailSql = "DELETE  FROM ALLTALKSDETAIL where userId = ? and myUserId = ?";
					mDatabase.execSQL(deleteDetailSql,new String[]{fromUserId+"",MyUserInfo.GetMyUserInfo(MyLetterActivity.this).data.id+""});
					
					select();
				}
			});

			Button btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
			btnEdit.setVisibility(View.GONE);
			SizeUtil.setSize(getResources(), btnEdit, R.drawable.mypost_edit1);
			btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			final RelativeLayout layitem = (RelativeLayout) convertView
					.findViewById(R.id.lay_item);

			// A final holder lets the touch listener replace the Timer while the handler cancels
			// the current one.
			class PostTimer {
				public Timer timer = null;
			}
			final PostTimer ptimer = new PostTimer();

			// slides the edit panel in step by step until it is fully shown
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1: {
						RelativeLayout.LayoutParams paraedit = (RelativeLayout.LayoutParams) layedit
								.getLayoutParams();

						// Each tick moves the panel 20 px left and clamps both margins at 0; a
						// leftMargin of 720 reaches 0 after 36 ticks, which stops the timer.
						paraedit.leftMargin -= 20;
						paraedit.rightMargin += 20;
						if (paraedit.leftMargin < 0)
							paraedit.leftMargin = 0;
						if (paraedit.rightMargin > 0)
							paraedit.rightMargin = 0;

						if (paraedit.leftMargin == 0) {
							try {
								ptimer.timer.cancel();
							} catch (Exception ex) {
							}
						}
						layedit.setLayoutParams(paraedit);
						break;
					}
					}
				}
			};

			convertView.setOnTouchListener(new View.OnTouchListener() {
				float x = 0.0f, y = 0.0f;
				boolean bTesting = false;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Records where the press starts and returns false, so row clicks still fire.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						x = event.getRawX();
						y = event.getRawY();
						bTesting = true;
						return false;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						float x1 = event.getRawX();
						float y1 = event.getRawY();

						int dx = SizeUtil.dip2px(MyLetterActivity.this, 20);
						int dy = SizeUtil.dip2px(MyLetterActivity.this, 10);
						// A leftward move of more than 20 dp puts the panel just past the row's
						// right edge and starts the slide; clearing bTesting limits this to once
						// per press.
						if (bTesting && x - x1 > dx) {
							RelativeLayout.LayoutParams paraedit = (RelativeLayout.LayoutParams) layedit
									.getLayoutParams();
							paraedit.leftMargin = layitem.getRight();
							paraedit.rightMargin = -layitem.getWidth();
							layedit.setLayoutParams(paraedit);
							layedit.setVisibility(View.VISIBLE);

							// 开始定时器
							try {
								// Cancels any earlier timer so two timers never move the same
								// panel.
								ptimer.timer.cancel();
							} catch (Exception ex) {
							}
							try {
								ptimer.timer = new Timer();
								// TimerTask runs off the main thread, so it only posts message 1
								// to the handler, which changes the layout.
								ptimer.timer.schedule(new TimerTask() {
									@Override
									public void run() {
										handler.obtainMessage(1).sendToTarget();
									}
								}, 0, 10);
							} catch (Exception ex) {
							}

							bTesting = false;
							return true;
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// While the panel is visible, the release is consumed, so the row click
						// does not open the conversation.
						if (layedit.getVisibility() == View.VISIBLE)
							return true;
					}
					return false;
				}
			});

			return convertView;
		}

	}

	/**
	 * A slide gesture on the outer view closes the activity.
	 */
	public void toMouseFinish() {
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails
				.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						finish();
					}
				});
	}

	/**
	 * Hides the soft keyboard attached to the tapped view's window before finishing.
	 */
	public void backKey(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		this.finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
