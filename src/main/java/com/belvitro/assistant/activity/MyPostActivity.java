/*
 * Shows the signed-in user's posts in a pull-to-refresh list. It reloads the first page each time
 * the activity resumes and fetches further pages on pull-up. Each load runs on its own thread: it
 * builds the user-posts URL from JSONConfig with a page number and the user's id from MyUserInfo,
 * parses the response into a private list with appendData, and posts that list to handler. After
 * onCreate, infos is changed only in handler, on the main thread, and the adapter renders it
 * through PostListUtil.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.GoodPostsInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.PostListUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.List;

public class MyPostActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private ListView listView;

	/**
	 * Posts the list shows, in load order. The adapter reads this list directly, so each change to
	 * it in handler is followed by notifyDataSetChanged.
	 */
	private List<GoodPostsInfo.DATA> infos;

	private PullToRefreshView refreshView;
	private MyAdaper myAdaper;
	/**
	 * Number of pages added by pull-ups since the last reload. The next pull-up asks the server
	 * for page nPage + 2, because the reload itself fetches page 1.
	 */
	private int nPage = 0;
	private String topUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post);


		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		ImageView imgback = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(getResources(), imgback, R.drawable.logo);

		ImageView nodataIm = (ImageView) findViewById(R.id.nodata_im);
		SizeUtil.setSize(getResources(), nodataIm, R.drawable.nodata);

		topUrl = JSONConfig._instance.root + JSONConfig._instance.raiders;

		infos = new ArrayList<GoodPostsInfo.DATA>();
		listView = (ListView) findViewById(R.id.lv_rank_list);
		// The myText view is shown in place of the list while infos is empty, such as before the
		// first load or when the user has no posts.
		listView.setEmptyView(findViewById(R.id.myText));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GoodPostsInfo.DATA info = infos.get(position);
				// Passes the tapped post with the same 2 that getView hands to
				// PostListUtil.GetView.
				PostListUtil.OnItemClick(MyPostActivity.this, 2, info);

			}
		});

		refreshView = (PullToRefreshView) findViewById(R.id.rank);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		View view = findViewById(R.id.rl_strategy_tab);
		SizeUtil.setSize(getResources(), view, R.drawable.bg_strategy);

		toMouseFinish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The reload runs on every resume, not only the first, so the list is fetched again each
		// time the activity returns to the front. Its result reaches handler on the main thread
		// only after onResume returns, and by then the adapter below is set, so handler's
		// getAdapter call finds it.
		onHeaderRefresh(refreshView);
		myAdaper = new MyAdaper();
		listView.setAdapter(myAdaper);
		MobclickAgent.onResume(this);

	}

	/**
	 * to 上拉
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page is taken on the main thread before the worker starts, so each worker keeps its
		// own number and reports it in arg1 for the check in handler. Example: after a reload
		// nPage is 0, this gives page 1, and server page 2 is requested.
		final int page = ++nPage;
		new Thread(new Runnable() {
			public void run() {
				try {
					List<GoodPostsInfo.DATA> temp = new ArrayList<GoodPostsInfo.DATA>();
					// $0 takes the server page, which is page + 1 because the reload owns page 1.
					// $1 and $2 both take the signed-in user's id.
					String userposts = JSONConfig._instance.root
							+ JSONConfig._instance.userPosts
									.replace("$0", page + 1 + "")
									.replace(
											"$1",
											MyUserInfo.GetMyUserInfo(
													MyPostActivity.this).data.id
													+ "").replace(
											"$2",
											MyUserInfo.GetMyUserInfo(
													MyPostActivity.this).data.id
													+ "");

					String ret = HttpUtil.getResponse(userposts, null);

					Log.e("res", "res");

					appendData(ret, temp);

					// Sends page along so handler can tell whether nPage has moved since this
					// request.
					handler.obtainMessage(1, page, 0, temp).sendToTarget();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * to 下拉
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging first, so the next pull-up requests server page 2 again.
		nPage = 0;
		new Thread(new Runnable() {
			public void run() {
				try {
					List<GoodPostsInfo.DATA> temp = new ArrayList<GoodPostsInfo.DATA>();
					String ret = HttpUtil.getResponse(
							JSONConfig._instance.root
									+ JSONConfig._instance.userPosts
											.replace("$0", "1")
											.replace(
													"$1",
													MyUserInfo
															.GetMyUserInfo(
																	MyPostActivity.this).data.id
															+ "").replace(
													"$2",
													MyUserInfo
															.GetMyUserInfo(
																	MyPostActivity.this).data.id
															+ ""), null);
					appendData(ret, temp);

					// Uses what 0 so handler replaces the list rather than appending to it.
					handler.obtainMessage(0, temp).sendToTarget();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Adds the entries of one page response to the worker's temp. An empty response, unparsable
	 * JSON or a null data array adds nothing and leaves temp empty.
	 */
	private void appendData(String json, List<GoodPostsInfo.DATA> temp) {
		if (!"".equals(json)) {
			GoodPostsInfo info = new GoodPostsInfo();
			if (JSONUtil.JsonToObject(json, info)) {
				if (info.data == null) {
					return;
				} else {
					for (int i = 0; i < info.data.length; i++) {
						temp.add(info.data[i]);
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Renders infos through PostListUtil.GetView without reusing convertView. The item id is
	 * simply the position.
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
			GoodPostsInfo.DATA info = infos.get(position);
			return PostListUtil.GetView(MyPostActivity.this, info, false, true,
					2, true);

		}
	}

	/**
	 * what 0 replaces infos with temp (reload) and what 1 appends temp (next page). Each case ends
	 * its matching refresh animation. Each load hands its own temp in obj, and a pull-up its page
	 * counter in arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// obj is the worker's own list, so no other thread writes to it once it arrives here.
			List<GoodPostsInfo.DATA> temp = (List<GoodPostsInfo.DATA>) msg.obj;
			switch (msg.what) {
			case 0:
				// A reload drops everything shown, including pages added by earlier pull-ups.
				infos.clear();
				for (int i = 0; i < temp.size(); i++) {
					infos.add(temp.get(i));
				}
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				refreshView.onHeaderRefreshComplete();
				break;
			case 1:
				// A page that brought nothing (failed, or past the end) is asked for again by the
				// next pull-up, unless a reload or another pull-up has moved the counter since.
				if (temp.isEmpty() && nPage == msg.arg1)
					nPage--;
				for (int i = 0; i < temp.size(); i++) {
					infos.add(temp.get(i));
				}
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				refreshView.onFooterRefreshComplete();
				break;
			}
		};
	};

	/**
	 * Finishes the activity when the SildingFinishView gesture completes. It is called once, from
	 * onCreate.
	 */
	public void toMouseFinish() {
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails
				.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						MyPostActivity.this.finish();
					}
				});

	}

	/**
	 * Hides the soft keyboard using the clicked view's window token, then finishes.
	 */
	public void backKey(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_post, menu);
		return true;
	}

}
