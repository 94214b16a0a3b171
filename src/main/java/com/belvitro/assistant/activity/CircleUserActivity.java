/*
 * Shows a paged list of a circle's members, chosen by the parkId, circleId and title extras, with
 * pull-down to reload and pull-up to load more. onCreate binds an inline adapter over the users
 * list and starts a header refresh behind a busy overlay. GetData posts a CircleUser request for
 * page nPageIndex+1 on an AsyncTask. Back on the UI thread it clears the list for a header
 * refresh, appends the parsed reply through appendData and ends the matching refresh animation.
 * Each row can follow or unfollow its user through another AsyncTask and opens PlayerInfoActivity
 * when tapped.
 */
package com.belvitro.assistant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.belvitro.assistant.model.CircleUser;
import com.belvitro.assistant.model.CircleUserRet;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.ProtocolBase;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserAttention;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CircleUserActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Both ids come from the launching intent and are sent with every page request.
	 */
	int parkId;
	int circleId;
	
	ListView listview;
	PullToRefreshView refreshView;
	RelativeLayout laybusy;
	
	String title;
	
	/**
	 * Zero-based index of the last page requested; the server is sent one more than this, so 0
	 * asks for page 1.
	 */
	int nPageIndex = 0;
	/**
	 * Rows in the order the server returned them; the adapter reads this list directly, and it is
	 * changed only in onPostExecute on the UI thread.
	 */
	ArrayList<CircleUserRet.DATA> users = new ArrayList<CircleUserRet.DATA>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_user);
		
		laybusy = (RelativeLayout) findViewById(R.id.lay_busy);
		
		// An empty click listener makes the busy overlay clickable, so it swallows taps on the
		// list beneath while a load runs.
		laybusy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		ImageView imgback = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(getResources(), imgback, R.drawable.logo);
		
		// getExtras must not be null; a missing parkId or circleId reads as 0 and a missing title
		// as null.
		Bundle bd = getIntent().getExtras();
		parkId = bd.getInt("parkId");
		circleId = bd.getInt("circleId");
		title = bd.getString("title");
		
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText(title);
		
		listview = (ListView) findViewById(R.id.lv_rank_list);
		refreshView = (PullToRefreshView) findViewById(R.id.rank);

		listview.setAdapter( new BaseAdapter() {
			
			@SuppressLint("NewApi")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final CircleUserRet.DATA data = users.get(position);
				// Rows are recycled, so the fields below are rebound for this position's user.
				if ( convertView == null )
					convertView = View.inflate(CircleUserActivity.this, R.layout.circleuseritem, null);
				
				ImageView img = (ImageView) convertView.findViewById(R.id.img_head);
				SizeUtil.setSize(getResources(), img, R.drawable.player_head);
				ImageUtil.syncLoaderImage(JSONConfig._instance.sources+data.ico, img, 7);
				
				TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
				txtName.setText(data.nickname);
				
				TextView txtLevel = (TextView) convertView.findViewById(R.id.txt_level);
				txtLevel.setText(data.lv+"");

				TextView txtLife = (TextView) convertView.findViewById(R.id.txt_dlz);
				txtLife.setText(data.life+"");
				
				final TextView txtFans = (TextView) convertView.findViewById(R.id.txt_fanscount);
				txtFans.setText("粉丝 "+data.fans);
				
				final Button btnFans = (Button) convertView.findViewById(R.id.btn_fans);
				SizeUtil.setSize(getResources(), btnFans, R.drawable.player_fans_add);
				// Any nonzero focus shows the followed icon; zero shows the add icon.
				if ( data.focus != 0 ) {
					btnFans.setBackgroundResource(R.drawable.player_fans_added);
				} else {
					btnFans.setBackgroundResource(R.drawable.player_fans_add);
				}
				// The click handler reads its user from this tag.
				btnFans.setTag(data);
				btnFans.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A stored user id of 0 is treated as not logged in, and no request is
						// sent.
						if (MyUserInfo.GetMyUserInfo(CircleUserActivity.this).data.id == 0 || ("").equals(MyUserInfo.GetMyUserInfo(CircleUserActivity.this).data.id+"")) {
							Toast.makeText(CircleUserActivity.this, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
						} else {
							final CircleUserRet.DATA data = (CircleUserRet.DATA) v.getTag();
							UserAttention ua = new UserAttention();
							ua.userId = data.id;
							// A focus of 1 sends state 0 to unfollow; any other value sends 1 to
							// follow.
							ua.state = (data.focus==1)?0:1;
							
							String json = SubmitPost.GetPostString(CircleUserActivity.this, ua);
							
							new AsyncTask<String, Integer, ProtocolBase>() {			

								protected ProtocolBase doInBackground(String... params) {
									ProtocolBase ret = null; 
									
									String json;
									json = HttpUtil.submitData(params[0], JSONConfig._instance.root+JSONConfig._instance.userAttention);
									// An empty reply string becomes null, which onPostExecute
									// reports as a failed follow.
									if ( "".equals(json) )
										ret = null;
									else {
										ret = new ProtocolBase();
										JSONUtil.JsonToObject(json, ret);
									}
									return ret;
								}
								
								@Override
								protected void onPostExecute(ProtocolBase result) {
									if ( result == null ) {
										Toast.makeText(CircleUserActivity.this, "关注失败", Toast.LENGTH_LONG).show();
									}
									else {
										// Only a mark of 1 flips focus and moves the fan count by
										// one; for example, 12 fans becomes 13 on follow and back
										// to 12 on unfollow. The text and button changed are the
										// ones found when this row was bound.
										if ( result.mark == 1 ) {
											data.focus = (data.focus==1)?0:1;
											if ( data.focus != 0 )
											{
												data.fans++;
												txtFans.setText("粉丝 "+data.fans);	
												btnFans.setBackgroundResource(R.drawable.player_fans_added);
											}
											else {
												data.fans--;
												txtFans.setText("粉丝 "+data.fans);	
												btnFans.setBackgroundResource(R.drawable.player_fans_add);
											}
										}
										// The server's description is toasted whenever it is
										// non-empty, on success as well as on failure.
										if ( !"".equals(result.description) )
											Toast.makeText(CircleUserActivity.this, result.description, Toast.LENGTH_LONG).show();
									}
								}
							}.execute(json);
						}
					}
				});
				
				ImageView imgGame1 = (ImageView) convertView.findViewById(R.id.img_game1);
				ImageView imgGame2 = (ImageView) convertView.findViewById(R.id.img_game2);
				ImageView imgGame3 = (ImageView) convertView.findViewById(R.id.img_game3);
				ImageView imgGame4 = (ImageView) convertView.findViewById(R.id.img_game4);
				ImageView imgGame5 = (ImageView) convertView.findViewById(R.id.img_game5);
				ImageView imgGame6 = (ImageView) convertView.findViewById(R.id.img_game6);
				
				SizeUtil.setSize(getResources(), imgGame1, R.drawable.player_game);
				SizeUtil.setSize(getResources(), imgGame2, R.drawable.player_game);
				SizeUtil.setSize(getResources(), imgGame3, R.drawable.player_game);
				SizeUtil.setSize(getResources(), imgGame4, R.drawable.player_game);
				SizeUtil.setSize(getResources(), imgGame5, R.drawable.player_game);
				SizeUtil.setSize(getResources(), imgGame6, R.drawable.player_game);
				
				// A recycled row first drops the game icons of the user it showed before.
				for (ImageView slot : new ImageView[] { imgGame2, imgGame3, imgGame4, imgGame5, imgGame6 }) {
					ImageLoader.getInstance().cancelDisplayTask(slot);
					slot.setImageResource(R.drawable.player_game);
				}
				// Up to five game icons fill imgGame2 to imgGame6 in order. A user with two games
				// loads slots 2 and 3 and leaves 4 to 6 on the placeholder set just above, and
				// entries past the fifth are not shown.
				if ( data.games != null && data.games.length>=1 ) {
					ImageUtil.syncLoaderImage(JSONConfig._instance.sources+data.games[0], imgGame2, 2);
					if ( data.games.length >= 2 ) {
						ImageUtil.syncLoaderImage(JSONConfig._instance.sources+data.games[1], imgGame3, 2);
						if ( data.games.length >= 3 ) {
							ImageUtil.syncLoaderImage(JSONConfig._instance.sources+data.games[2], imgGame4, 2);
							if ( data.games.length >= 4 ) {
								ImageUtil.syncLoaderImage(JSONConfig._instance.sources+data.games[3], imgGame5, 2);
								if ( data.games.length >= 5 ) {
									ImageUtil.syncLoaderImage(JSONConfig._instance.sources+data.games[4], imgGame6, 2);
								}
							}
						}
					}
				}
				
				// The row tag lets a row click open PlayerInfoActivity for the user bound here,
				// passing its id as the "id" extra.
				convertView.setTag(data);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CircleUserRet.DATA data = (CircleUserRet.DATA) v.getTag();
						Intent intent = new Intent(CircleUserActivity.this, PlayerInfoActivity.class);
						intent.putExtra("id", data.id);
						startActivity(intent);
					}
				});
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				// getItem returns null; getView reads users directly, so nothing here depends on
				// it.
				return null;
			}
			
			@Override
			public int getCount() {
				return users.size();
			}
		});
		
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		laybusy.setVisibility(View.VISIBLE);
		onHeaderRefresh(refreshView);
	}
	
	/**
	 * Parses one page reply and adds its entries to the end of users; a reply with no data array
	 * adds nothing.
	 */
	void appendData(String json) {
		CircleUserRet us = new CircleUserRet();
		JSONUtil.JsonToObject(json, us);
		if ( us.data != null ) {
			for (int i=0; i<us.data.length; i++) {
				users.add(us.data[i]);
			}
		}
	}
	
	/**
	 * bHeaderRefresh decides whether the page replaces the list or is appended, and which refresh
	 * animation is ended.
	 */
	void GetData(final boolean bHeaderRefresh) {
		new AsyncTask<Integer, Integer, String>() {			

			@Override
			protected String doInBackground(Integer... params) {
				String url = JSONConfig._instance.root+JSONConfig._instance.circleUsers;
				CircleUser cu = new CircleUser();
				cu.circleId = circleId;
				cu.parkId = parkId;
				// Page numbers sent are one-based: after a reload and two pull-ups nPageIndex is
				// 2, so page 3 is requested.
				cu.pageNo = nPageIndex+1;
				String json = SubmitPost.GetPostString(CircleUserActivity.this, cu);
				
				String ret = HttpUtil.submitData(json, url);
				// An empty reply becomes null, meaning there are no rows to add.
				if ( "".equals(ret) ) {
					return null;
				}
				
				return ret;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// The list is cleared only when the reply arrives, so the old rows stay visible
				// during a reload; a reload that gets no reply still clears them and leaves the
				// list empty.
				if ( bHeaderRefresh ) {
					nPageIndex = 0;
					users.clear();
				}
				if ( result != null ) {
					appendData(result);
				}
				((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
				// The refresh animation is ended and the busy overlay hidden whether or not a
				// reply came back.
				if ( bHeaderRefresh ) 
					refreshView.onHeaderRefreshComplete();
				else 
					refreshView.onFooterRefreshComplete();
				laybusy.setVisibility(View.GONE);
			}
		}.execute(0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The index is advanced before the request and stays advanced if no reply comes, so the
		// next pull-up asks for the page after it.
		nPageIndex++;
		GetData(false);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 下拉刷新从第一页重新加载
		nPageIndex = 0;
		GetData(true);
	}
	
	public void backKey(View view)
	{
		finish();
	}
	
    @Override
	protected void onResume() {
    	super.onResume();
		// Each resume is paired with the Umeng analytics pause in onPause so the page session is
		// counted.
		MobclickAgent.onResume(this);	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
