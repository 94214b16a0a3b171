/*
 * Shows the signed-in user's collected posts in a pull-to-refresh list and lets each one be
 * removed from the collection. Header refresh fetches page 1 and footer refresh fetches the next
 * page. Each fetch runs on a background thread that fills in the myCollect URL template after the
 * configured root, parses the reply into its own list and posts that list to the handler. The
 * handler, on the main thread, replaces or extends infos, which is the list the adapter reads, and
 * ends the refresh animation. A delete posts a collect request and, on success, reloads from page
 * 1.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.GoodPostsInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.PostCollect;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.PostListUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.List;

public class MyCellectActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView refreshView;
	private ListView listView;
	private List<GoodPostsInfo.DATA> infos;
	/**
	 * Count of footer loads since the last header refresh; onHeaderRefresh resets it to 0 and
	 * onFooterRefresh derives the next page number from it.
	 */
	private int nPage = 0;
	private String topUrl = "";

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh result arrives as a message on this main thread, so it is handled only after
		// onResume returns and the adapter set below is attached; a new adapter is built on every
		// resume.
		onHeaderRefresh(refreshView);
		myAdaper = new MyAdaper();
		listView.setAdapter(myAdaper);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes infos directly, matching the adapter's getCount.
				GoodPostsInfo.DATA info = infos.get(position);
				PostListUtil.OnItemClick(MyCellectActivity.this, 3, info);
			}
		});
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cellect);
		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		ImageView imgback = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(getResources(), imgback, R.drawable.logo);
		ImageView nodataIm = (ImageView) findViewById(R.id.nodata_im);
		SizeUtil.setSize(getResources(), nodataIm, R.drawable.nodata);
		topUrl = JSONConfig._instance.root + JSONConfig._instance.raiders;
		infos = new ArrayList<GoodPostsInfo.DATA>();
		listView = (ListView) findViewById(R.id.lv_rank_list);
		listView.setEmptyView(findViewById(R.id.myText));
		refreshView = (PullToRefreshView) findViewById(R.id.rank);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		View view = findViewById(R.id.rl_strategy_tab);
		SizeUtil.setSize(getResources(), view, R.drawable.bg_strategy);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch-down rebinds the visible rows; returning false leaves scrolling and
				// item clicks to the list itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					myAdaper.notifyDataSetChanged();
				}
				return false;
			}
		});
		toMouseFinish();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pre-increment then add one: after a header refresh nPage is 0, so the first footer load
		// sets it to 1 and requests page 2, and the next requests page 3. The page is fixed in a
		// final local before the thread starts.
		final int page = ++nPage + 1;
		new Thread(new Runnable() {
			public void run() {
				// Each load fills its own list, then the handler copies it into infos on the main
				// thread.
				List<GoodPostsInfo.DATA> temp = new ArrayList<GoodPostsInfo.DATA>();
				try {
					String url = JSONConfig._instance.root;
					StringBuilder sb = new StringBuilder(url);
					url = JSONConfig._instance.myCollect;
					// $0 takes the page number, and $1 and $2 both take the user's id; the filled
					// template is then appended to the root held in sb.
					url = url.replace("$0", String.valueOf(page));
					url = url.replace("$1", String.valueOf(MyUserInfo
							.GetMyUserInfo(MyCellectActivity.this).data.id));
					url = url.replace("$2", String.valueOf(MyUserInfo
							.GetMyUserInfo(MyCellectActivity.this).data.id));
					String res = HttpUtil.getResponse(sb.append(url)
							.toString(), null);
					Log.e("res", "res");
					appendData(res, temp);
				} catch (Exception e) {
				}
				// If any step above throws, the list keeps its current contents and the footer
				// still completes.
				handler.obtainMessage(1, temp).sendToTarget();
			}
		}).start();
	}

	/**
	 * Runs on the main thread. What 0 replaces the list with the load's rows (header refresh); what 1
	 * appends them (footer refresh).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is the per-load list created by the worker before its try block, so it is
			// non-null even when the load failed.
			List<GoodPostsInfo.DATA> temp = (List<GoodPostsInfo.DATA>) msg.obj;
			switch (msg.what) {
			case 0:
				infos.clear();
				infos.addAll(temp);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				refreshView.onHeaderRefreshComplete();
				break;
			case 1:
				infos.addAll(temp);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				refreshView.onFooterRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Since this load always asks for page 1, resetting here makes the next footer load
		// request page 2.
		nPage = 0;
		new Thread(new Runnable() {
			public void run() {
				List<GoodPostsInfo.DATA> temp = new ArrayList<GoodPostsInfo.DATA>();
				try {
					String url = JSONConfig._instance.root;
					StringBuilder sb = new StringBuilder(url);
					url = JSONConfig._instance.myCollect;
					url = url.replace("$0", "1");
					url = url.replace("$1",
							String.valueOf(MyUserInfo.GetMyUserInfo(
									MyCellectActivity.this).data.id));
					url = url.replace("$2",
							String.valueOf(MyUserInfo.GetMyUserInfo(
									MyCellectActivity.this).data.id));
					String res = HttpUtil.getResponse(sb.append(url)
							.toString(), null);
					appendData(res, temp);
				} catch (Exception e) {
				}
				handler.obtainMessage(0, temp).sendToTarget();
			}
		}).start();
	}

	/**
	 * Adds every row of a parsed reply to temp in reply order. An empty reply, a parse that
	 * returns false or a null data array adds nothing, so a header refresh then shows an empty
	 * list and a footer refresh leaves the list unchanged.
	 */
	private void appendData(String res, List<GoodPostsInfo.DATA> temp) {
		if (!"".equals(res)) {
			GoodPostsInfo info = new GoodPostsInfo();
			if (JSONUtil.JsonToObject(res, info)) {
				if (info.data != null) {
					int nNum = info.data.length;
					for (int i = 0; i < nNum; i++) {
						temp.add(info.data[i]);
					}
				}
			}
		}
	}

	public void toMouseFinish() {
		// Closes the screen when the outer view reports its slide-to-finish gesture.
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails
				.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						MyCellectActivity.this.finish();
					}
				});

	}

	public void backKey(View view) {
		// Hides the soft keyboard for the tapped view's window before closing.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_cellect, menu);
		return true;
	}

	private MyAdaper myAdaper;

	/**
	 * Reads infos live, so any change to that list must be followed by notifyDataSetChanged on the
	 * main thread.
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
			// A new row view is built on every call, and convertView is not reused; type 3 matches
			// the value passed to OnItemClick.
			View view = PostListUtil.GetView(MyCellectActivity.this, info,
					true, true, 3, true);
			Button btnDel = (Button) view.findViewById(R.id.btn_del);
			View btnEdit = view.findViewById(R.id.btn_edit);
			// The edit button is hidden, so delete is the only row action.
			btnEdit.setVisibility(View.GONE);
			btnDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AsyncTask<Void, Void, MyUserInfo>() {
						protected MyUserInfo doInBackground(Void... params) {
							MyUserInfo userInfo = null;

							try {
								PostCollect post = new PostCollect();
								post.postId = info.id;
								// The post id and type 0 are sent to the collect endpoint, and the
								// reply is parsed into a MyUserInfo.
								post.type = 0;
								String json = SubmitPost.GetPostString(
										MyCellectActivity.this, post);
								String res = HttpUtil.submitData(
										json,
										JSONConfig._instance.root
												+ JSONConfig._instance.collect);
								userInfo = new MyUserInfo();
								JSONUtil.JsonToObject(res, userInfo);
							} catch (Exception e) {
								// Any exception yields null, which onPostExecute reports with the
								// network-failure toast.
								userInfo = null;
							}
							return userInfo;
						}

						protected void onPostExecute(MyUserInfo result) {
							super.onPostExecute(result);
							if (result == null) {
								Toast.makeText(MyCellectActivity.this,
										"发送失败，请检查网络！", Toast.LENGTH_SHORT).show();
							} else {
								// mark 1 is success: the list reloads from page 1, a fresh adapter
								// is attached, and the reply is handed to LifeUtil. Any other mark
								// shows the reply's description in a failure toast.
								if (result.mark == 1) {
									onHeaderRefresh(refreshView);
									myAdaper = new MyAdaper();
									listView.setAdapter(myAdaper);
									LifeUtil.setLifeAndLetter(
											MyCellectActivity.this, result);
								} else {
									Toast.makeText(MyCellectActivity.this,
											result.description + "删除失败，请重新删除！",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}.execute();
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
