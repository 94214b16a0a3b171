/*
 * Shows one forum circle as a list whose first row is a circle header and whose remaining rows are
 * that circle's posts, loaded a page at a time from the server. Pull-down and pull-up each start a
 * worker thread that fills the getPosts URL template with the page number, circle id and current
 * user id. The thread parses the reply into temp through appendData, then sends message 0
 * (replace) or 1 (append) to the handler. On the main thread the handler copies temp into infos
 * and posts and refreshes the adapter. The posting and joining buttons both require a user id
 * other than 0.
 */
package com.belvitro.assistant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.SearchActivity.SearchType;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.AppDetail;
import com.belvitro.assistant.model.CircleInfoLarge;
import com.belvitro.assistant.model.CircleJoin;
import com.belvitro.assistant.model.GoodPostsInfo.DATA;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.ProtocolBase;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.CircleListUtil;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.PostListUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.ProgressBtn;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.PullToRefreshView.OnFooterRefreshListener;
import com.belvitro.assistant.view.PullToRefreshView.OnHeaderRefreshListener;
import com.belvitro.assistant.view.SildingFinishView;
import com.belvitro.assistant.view.SildingFinishView.OnSildingFinishListener;
import com.belvitro.assistant.view.SkinProgressbar;

import java.util.ArrayList;

public class BbsDetailGameLargeActivity extends FragmentActivity implements
		OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * Its ordinal is passed to SearchActivity as the "type" extra when the search icon is tapped.
	 */
	public  SearchType searchType = SearchType.ST_POST;

	ProgressBtn btnDown;

	TextView lifeCountAndroid, noteCountAndroid, txtname;

	SkinProgressbar proglife;
	ImageView imgCicle;
	
	View appbarView;
	
	private ListView listView;
	private PullToRefreshView refreshView;
	private MyAdaper myAdaper;
	/**
	 * Post rows shown after the header row, so list position p shows posts.get(p - 1).
	 */
	ArrayList<DATA> posts = new ArrayList<DATA>();
	RelativeLayout laybusy;
	TextView title;
	/**
	 * infos is what the adapter renders, and it is written only on the main thread. temp is the
	 * latest page parsed by a worker thread, or null if that fetch failed.
	 */
	private CircleInfoLarge infos;
	private CircleInfoLarge temp;
	/**
	 * Zero-based page counter; requests send nPage + 1, so the first page goes out as 1.
	 */
	private int nPage = 0;
	/**
	 * Circle id from the "id" intent extra, reused for the $1 URL slot, the join request and the
	 * new-post screen.
	 */
	private int parkId = 0;
	String appname;
	AppDetail appDetail;

	/**
	 * Message 0 ends a header refresh and rebuilds the list from scratch; message 1 ends a footer
	 * refresh and appends one more page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Clearing first means a failed header fetch (temp null) leaves infos null, so
				// getCount returns 0 and the list shows nothing.
				infos = null;
				posts.clear();
				if (temp != null) {
					infos = temp;
					if (temp.data != null && temp.data.posts != null) {
						for (int i = 0; i < temp.data.posts.length; i ++) {
							posts.add(temp.data.posts[i]);
						}
						Log.e("handleMessage--posts.size()",posts.size()+"");
					}
					// infos.data is non-null here because appendData only sets temp when parsing
					// produced data.
					noteCountAndroid.setText(String.valueOf(infos.data.postCount));
					lifeCountAndroid.setText(String.valueOf(infos.data.lifeCount));
					proglife.setMax(infos.data.maxLife);
					proglife.setProgress(infos.data.lifeCount);
				}
				((BaseAdapter) listView.getAdapter())
						.notifyDataSetChanged();
				// Completed whether or not the fetch succeeded, so the pull indicator and busy
				// overlay always go away.
				refreshView.onHeaderRefreshComplete();
				laybusy.setVisibility(View.GONE);
				break;
			case 1:
				if (temp != null) {
					// Keeps the header data already shown; it only takes the new page's header
					// data when the first load had failed.
					if (infos == null) {
						infos = temp;
					} 
					if (temp.data != null && temp.data.posts != null) {
						for (int i = 0; i < temp.data.posts.length; i++) {
							posts.add(temp.data.posts[i]);
						}
					}
					((BaseAdapter) listView.getAdapter())
					.notifyDataSetChanged();
				}
				refreshView.onFooterRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wires up the title bar, the hidden app bar, the post and join buttons and the list, then
	 * starts the first page load. Any exception during setup is swallowed by the surrounding try.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_detail_game);
		try {
			laybusy = (RelativeLayout) this.findViewById(R.id.lay_busy);
			// An empty listener makes the busy overlay clickable, so it consumes taps while it is
			// visible.
			laybusy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			RelativeLayout laytitle = (RelativeLayout) this
					.findViewById(R.id.lay_title);
			SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
			
			
			ImageView imgback = (ImageView) findViewById(R.id.back);
			SizeUtil.setSize(getResources(), imgback, R.drawable.logo);

 
			title = (TextView) this.findViewById(R.id.title);
			Bundle extras = BbsDetailGameLargeActivity.this.getIntent()
					.getExtras();
			// The launching intent must carry an int "id" (circle id) and a String "title" (shown
			// as the title).
			parkId = extras.getInt("id");
			appname = extras.getString("title");
			title.setText(appname);
			
			ImageView search = (ImageView) this.findViewById(R.id.iv_fix_ky);
			SizeUtil.setSize(getResources(), search, R.drawable.search);
			search.setOnClickListener(this);			
			
			appbarView = View.inflate(this, R.layout.bbs_detail_appbar, null);
			txtname = (TextView) appbarView.findViewById(R.id.app_name);
			noteCountAndroid = (TextView) appbarView.findViewById(R.id.txt_downcount);
			lifeCountAndroid = (TextView) appbarView.findViewById(R.id.TextView02);			
			proglife = (SkinProgressbar) appbarView.findViewById(R.id.prog_life);
			proglife.SetBmp(getResources(), R.drawable.bbs_active_null, R.drawable.bbs_active_value);
			SizeUtil.setSize(getResources(), proglife, R.drawable.bbs_active_null);			
			imgCicle = (ImageView)appbarView.findViewById(R.id.app_icon);
			SizeUtil.setSize(getResources(), imgCicle, R.drawable.app_icon_def);
			
			View downbk = appbarView.findViewById(R.id.bt_download_app);
			SizeUtil.setSize(getResources(), downbk, R.drawable.bt_download_free);	
			btnDown = (ProgressBtn)appbarView.findViewById(R.id.bt_download_app);
			SizeUtil.setSize(getResources(), btnDown, R.drawable.downbtn_open);			
			appbarView.setVisibility(View.GONE);
			
			
			btnDown.UpdateDownBtn();
			
			Button btnPost = (Button) this.findViewById(R.id.btn_post);
			SizeUtil.setSize(getResources(), btnPost, R.drawable.comment_post_btn1);
			btnPost.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A user id of 0 counts as not logged in, and a toast asks the user to log in
					// first.
					if (MyUserInfo.GetMyUserInfo(BbsDetailGameLargeActivity.this).data.id == 0	|| "".equals(String.valueOf(MyUserInfo.GetMyUserInfo(BbsDetailGameLargeActivity.this).data.id))) {
						Toast.makeText(BbsDetailGameLargeActivity.this, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
					} else {					
						Intent intent = new Intent(BbsDetailGameLargeActivity.this, PostPostActivity.class);
						Bundle bd = new Bundle();
						bd.putInt("id", parkId);
						intent.putExtras(bd);
						startActivity(intent);
					}
					
				}
			});
			
			Button btnAdd = (Button) this.findViewById(R.id.btn_add);
			SizeUtil.setSize(getResources(), btnAdd, R.drawable.circle_add1);
			btnAdd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (MyUserInfo.GetMyUserInfo(BbsDetailGameLargeActivity.this).data.id == 0	|| "".equals(String.valueOf(MyUserInfo.GetMyUserInfo(BbsDetailGameLargeActivity.this).data.id))) {
						Toast.makeText(BbsDetailGameLargeActivity.this, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
						return;
					}
					// Serializes a join request for this circle and posts it off the main thread
					// to root + circleJoin.
					CircleJoin cj=new CircleJoin();
					cj.circleId=parkId;
					String json = SubmitPost.GetPostString(BbsDetailGameLargeActivity.this, cj);
					new AsyncTask<String, Void, ProtocolBase>() {
						@Override
						protected ProtocolBase doInBackground(String... params) {
							String json = HttpUtil.submitData(

									params[0],
									JSONConfig._instance.root
											+ JSONConfig._instance.circleJoin);
							
							ProtocolBase ret = null;
							// An empty response yields null, which onPostExecute reports as a
							// failed join.
							if (!"".equals(json)) {
								ret = new ProtocolBase();
								JSONUtil.JsonToObject(json, ret);
							}
							return ret;
						}

						@Override
						protected void onPostExecute(ProtocolBase result) {
							if (null == result) {
								Toast.makeText(BbsDetailGameLargeActivity.this, "加入失败", Toast.LENGTH_LONG)
										.show();
							} else {
								// mark 1 means the join succeeded; any other value shows the
								// server's description text.
								if (result.mark == 1) {
									Toast.makeText(BbsDetailGameLargeActivity.this, "加入成功",
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(BbsDetailGameLargeActivity.this, result.description,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}.execute(json);
					
				}
			});
			btnAdd.setVisibility(View.INVISIBLE);
			
			
			RelativeLayout lay = (RelativeLayout) this.findViewById(R.id.lay_comment_post);
			Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.comment_post_bg);
			SizeUtil.setHeight(src, lay);

			listView = (ListView) findViewById(R.id.lv_rank_list);

			refreshView = (PullToRefreshView) findViewById(R.id.rank);
			refreshView.setOnHeaderRefreshListener(this);
			refreshView.setOnFooterRefreshListener(this);

			myAdaper = new MyAdaper();
			listView.setAdapter(myAdaper);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the circle header and opens nothing.
					if (position != 0)
					{
						DATA info = posts.get(position - 1);
						PostListUtil.OnItemClick(BbsDetailGameLargeActivity.this, 2, info);
					}
				}
			});
			
			// Runs the first load directly through the header-refresh path, so it replaces the
			// list and hides the busy overlay when done.
			this.onHeaderRefresh(refreshView);
			toMouseFinish();
		} catch (Exception e) {
		}
	} 

	public void toMouseFinish() {
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails.setOnSildingFinishListener(new OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				BbsDetailGameLargeActivity.this.finish();

			}
		});
	}

	/**
	 * Public and taking a View so a layout can bind it as a click handler; it only closes the
	 * screen.
	 */
	public void backKey(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break; 
		case R.id.iv_fix_ky:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("type", searchType.ordinal());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reset so a failed fetch leaves temp null and the handler appends nothing.
				temp = null;
				// Advanced before the request: after the first page, nPage becomes 1 and $0
				// becomes 2.
				nPage ++;
				String json = HttpUtil
						.getResponse(JSONConfig._instance.root
								+ JSONConfig._instance.getPosts.replace("$0",nPage+1+"").replace(
										"$1", String.valueOf(parkId)).replace("$2", "").replace(
												"$3", String.valueOf(MyUserInfo.GetMyUserInfo(BbsDetailGameLargeActivity.this).data.id)),null);
				appendData(json);
				handler.obtainMessage(1).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				temp = null;
				// Reset so a header refresh always asks for page 1 and later footer loads count on
				// from there.
				nPage = 0;
				String json = HttpUtil.getResponse(
						JSONConfig._instance.root
								+ JSONConfig._instance.getPosts.replace("$0",nPage + 1 + "").replace(
										"$1", String.valueOf(parkId)).replace("$2", "").replace(
												"$3", String.valueOf(MyUserInfo.GetMyUserInfo(BbsDetailGameLargeActivity.this).data.id)),null
						);
				appendData(json);
				handler.obtainMessage(0).sendToTarget();
			}
		}).start();
	}

	/**
	 * Builds a CircleInfoLarge from the response. It returns null, and leaves temp unchanged, when
	 * the string is empty, parsing fails or the result has no data.
	 */
	private CircleInfoLarge appendData(String json) {
		CircleInfoLarge info = null;
		if (!"".equals(json)) {
			info = new CircleInfoLarge();
			if (!JSONUtil.JsonToObject(json, info)) {
				info = null;
			} else {
				if (info.data == null) {
					info = null;					
				} else {
					temp = info;
				}
			}
		}
		return info;
	}

	/**
	 * Row 0 is built from infos.data.users by CircleListUtil and every later row from a post by
	 * PostListUtil. convertView is ignored, so each row is built fresh.
	 */
	private class MyAdaper extends BaseAdapter {
		@Override
		public int getCount() {
			// The extra 1 is the header row; without header data the list is empty even if posts
			// holds items.
			if (infos!=null&&infos.data!=null) {
				Log.e("getCount+posts.size()", posts.size()+"");
				return posts.size() + 1;
			}
			return 0;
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
			// the first row is the circle header, posts follow it
			if (position == 0) {				
				return CircleListUtil.GetView(BbsDetailGameLargeActivity.this, infos.data.users, parkId, 0, appname);
			} else {
				
				Log.e("getView+posts.size()",position+"--"+posts.size());
				DATA info = posts.get(position - 1);
				return PostListUtil.GetView(BbsDetailGameLargeActivity.this, info, false, true, 2, true);
			}
		}
	}

	
	/**
	 * Keeps the analytics session in step with this activity's resume and pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
