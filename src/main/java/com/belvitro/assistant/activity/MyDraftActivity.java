/*
 * Lists the signed-in user's saved drafts from the local MYDRAFT SQLite table, newest first, and
 * deletes them on request. onCreate opens the database and attaches the adapter before onResume
 * calls select. select clears infos, rebuilds it from the cursor and notifies the adapter. Each
 * row is mapped into a GoodPostsInfo.DATA, with getData resolving image markers in the stored
 * content against the stored image map. A delete runs SQL on the same database and then calls
 * select again, so the list is rebuilt from the table after each change.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.db.LetterSqLite;
import com.belvitro.assistant.model.GoodPostsInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SendPost;
import com.belvitro.assistant.util.PostListUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDraftActivity extends Activity {

	private ListView listView;
	private List<GoodPostsInfo.DATA> infos;
	/**
	 * Opened once in onCreate and used both by select and by the delete handler.
	 */
	private SQLiteDatabase mDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_draft);
		initDataBase();
		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		ImageView imgback = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(getResources(), imgback, R.drawable.logo);
		ImageView nodataIm = (ImageView) findViewById(R.id.nodata_im);
		SizeUtil.setSize(getResources(), nodataIm, R.drawable.nodata);
		infos = new ArrayList<GoodPostsInfo.DATA>();
		listView = (ListView) findViewById(R.id.lv_rank_list);
		listView.setEmptyView(findViewById(R.id.myText));
		View view = findViewById(R.id.rl_strategy_tab);
		SizeUtil.setSize(getResources(), view, R.drawable.bg_strategy);
		// The adapter must exist before onResume runs, because select ends by notifying it.
		myAdaper = new MyAdaper();
		listView.setAdapter(myAdaper);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					myAdaper.notifyDataSetChanged();
				}
				return false;
			}
		});
		toMouseFinish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		select();
		MobclickAgent.onResume(this);
	}

	private void initDataBase() {
		LetterSqLite letterSqLite = new LetterSqLite(this, 1);
		mDatabase = letterSqLite.getReadableDatabase();
	}

	public void select() {
		infos.clear();
		// Only rows for the current user's id are read, with the newest createTime first.
		String sql = "SELECT * FROM MYDRAFT where myUserId = ? ORDER BY createTime  DESC";
		Cursor cursor = mDatabase.rawQuery(sql, new String[] { String.valueOf(MyUserInfo.GetMyUserInfo(this).data.id) });
		// On an empty result moveToFirst returns false, so no rows are added and the list shows
		// its empty view.
		for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
			String content = cursor.getString(cursor.getColumnIndex("content"));
			long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String realcontent = cursor.getString(cursor.getColumnIndex("realcontent"));
			String imgs = cursor.getString(cursor.getColumnIndex("imgs"));
			long circleId = cursor.getLong(cursor.getColumnIndex("circleId"));
			String circleName = cursor.getString(cursor.getColumnIndex("circleName"));
			SendPost post = new SendPost();
			post.content = content;
			post.title = title;
			post.imgs = imgs;
			post.circleId = circleId;
			GoodPostsInfo.DATA info = new GoodPostsInfo.DATA();
			info.content = content;
			info.createTime = createTime;
			info.title = title;
			// circleId and _id are narrowed from long to int, and the delete button later matches
			// on this int id.
			info.circleId = (int) circleId;
			info.circleName = circleName;
			info.html = realcontent;
			// Images are resolved from the raw content column; realcontent is kept separately as
			// html.
			info.img = getData(content, imgs);
			info.imgs = imgs;
			info.id = (int) id;
			infos.add(info);
		}
		cursor.close();
		myAdaper.notifyDataSetChanged();
	}

	/**
	 * Collects the image URLs referenced by "&img" markers in the post content.
	 */
	private String[] getData(String postContent, String postImgs) {
		// With null inputs the content becomes empty and the map an empty JSON object, so the
		// result is an empty array.
		if (postContent == null) {
			postContent = "";
		}
		if (postImgs == null) {
			postImgs = "{}";
		}

		List<String> listimgs = new ArrayList<String>();
		if (!"".equals(postContent)) {
			try {
				JSONArray array = new JSONArray(postContent);
				JSONObject obj = new JSONObject(postImgs);
				for (int i = 0; i < array.length(); i++) {
					String img = array.getString(i);
					// An element such as "&img0" has every & removed to give the key "img0", and
					// that key's value in the imgs object is added; elements without "&img" are
					// skipped.
					if (img.indexOf("&img") != -1) {
						img = img.replaceAll("&", "");
						img = obj.getString(img);
						listimgs.add(img);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String[] imgss = new String[listimgs.size()];
		listimgs.toArray(imgss);
		return imgss;
	}

	public void toMouseFinish() {
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				MyDraftActivity.this.finish();
			}
		});

	}

	public void backKey(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_draft, menu);
		return true;
	}

	private MyAdaper myAdaper;

	/**
	 * Reads infos live; select is the only code here that rewrites the list, and it notifies the
	 * adapter after each rebuild.
	 */
	private class MyAdaper extends BaseAdapter {

		@Override
		public int getCount() {
			return infos.size();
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
			final GoodPostsInfo.DATA info = infos.get(position);
			// A new row view is built for each call, and convertView is not reused.
			View view = PostListUtil.GetViewDraft(MyDraftActivity.this, info,
					true);
			Button btnDel = (Button) view.findViewById(R.id.btn_del);
			btnDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both the row id and the user id must match, so only the current user's draft
					// is removed; SQLite column names ignore case, so _Id matches _id. select then
					// reloads the list.
					String sql = "DELETE  FROM MYDRAFT where _Id = ? and myUserId = ?";
					mDatabase.execSQL(
							sql,
							new String[] { String.valueOf(info.id),	String.valueOf(MyUserInfo
									.GetMyUserInfo(MyDraftActivity.this).data.id)});
					select();
				}
			});
			return view;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
