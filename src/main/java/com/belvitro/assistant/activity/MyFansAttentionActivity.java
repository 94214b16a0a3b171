/*
 * Shows the signed-in user's fans or the users they follow in a pull-to-refresh list, with one tab
 * for each list. onCreate reads the user record from the "userInfo" preferences, picks the
 * starting tab from the "from" extra and starts a header load. Each header or footer pull fetches
 * one page on a new worker thread, building the URL from index, the page count and the user id,
 * then posts the parsed rows to handler, the only place infos is cleared or filled. Each row has a
 * follow toggle, sent through an AsyncTask, and opens PlayerInfoActivity when tapped.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.CircleUserRet;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserAttention;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.PullToRefreshView.OnFooterRefreshListener;
import com.belvitro.assistant.view.PullToRefreshView.OnHeaderRefreshListener;
import com.belvitro.assistant.view.SildingFinishView;
import com.belvitro.assistant.view.SildingFinishView.OnSildingFinishListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own header and footer listener, so a pull on refreshView and a tab click both run
 * the same onHeaderRefresh path.
 */
public class MyFansAttentionActivity extends Activity implements
		OnHeaderRefreshListener, OnFooterRefreshListener {
	private ListView listView;
	private MyAdaper myAdaper;

	private SharedPreferences sp;
	/**
	 * Rows shown by MyAdaper; both the adapter and handler use it on the main thread, and workers
	 * only hand rows over through messages.
	 */
	private List<CircleUserRet.DATA> infos;

	private PullToRefreshView refreshView;

	/**
	 * Zero-based count of footer pages loaded since the last header load; the server page
	 * requested is nPage + 1, so a header load asks for page 1 and the first footer load for page
	 * 2.
	 */
	private int nPage = 0;
	/**
	 * Selected tab: 0 builds the myFans URL, 1 the myAttention URL. Workers read it while building
	 * their URL, so whichever tab is set when a load starts decides which list comes back.
	 */
	private int index;

	private String topUrl = "";
	/**
	 * Its data.id fills both $1 and $2 in every list URL.
	 */
	MyUserInfo userinfo = new MyUserInfo();

	/**
	 * Created with the activity, so messages are handled on the main thread. what 0 replaces the
	 * list with the fetched page (header refresh), what 1 appends it (footer load). Each load hands
	 * its own page in obj, and a footer load its page counter in arg1.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			List<CircleUserRet.DATA> temp = (List<CircleUserRet.DATA>) msg.obj;
			if (msg.what == 0) {
				infos.clear();
				infos.addAll(temp);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

				refreshView.onHeaderRefreshComplete();

			} else if (msg.what == 1) {
				// A page that brought nothing (failed, or past the end) is asked for again by the
				// next pull, unless a reload or another pull has moved the counter since.
				if (temp.isEmpty() && nPage == msg.arg1)
					nPage--;
				infos.addAll(temp);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

				refreshView.onFooterRefreshComplete();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans_attention);
		String strFrom = getIntent().getStringExtra("from");
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Must run before onHeaderRefresh below, because the worker reads userinfo.data.id.
		userinfo.LoadFromPerference(sp);

		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(this.getResources(), laytitle, R.drawable.top);
		ImageView imgback = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(this.getResources(), imgback, R.drawable.logo);
		ImageView nodataIm = (ImageView) findViewById(R.id.nodata_im);
		SizeUtil.setSize(this.getResources(), nodataIm, R.drawable.nodata);
		index = 0;
		infos = new ArrayList<CircleUserRet.DATA>();
		listView = (ListView) findViewById(R.id.lv_rank_list);
		final TextView tvNoDta = (TextView) findViewById(R.id.myText);
		// The empty view shows whenever infos has no rows, so the text set on tvNoDta for each tab
		// is what an empty list displays.
		listView.setEmptyView(findViewById(R.id.myText));
		refreshView = (PullToRefreshView) findViewById(R.id.rank);

		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		View view = findViewById(R.id.tab_fanattention_title);
		SizeUtil.setSize(this.getResources(), view, R.drawable.bg_strategy);
		RadioButton rb1 = (RadioButton) findViewById(R.id.bt_fans);
		SizeUtil.setSize(this.getResources(), rb1, R.drawable.myfans_btn1);
		rb1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				// index is set before onHeaderRefresh so the new worker builds the fans URL; the
				// header load then replaces the rows and restarts nPage at 0.
				index = 0;
				tvNoDta.setText("还没有人关注您~！");
				onHeaderRefresh(refreshView);
				listView.setSelection(0);
			}
		});

		RadioButton rb2 = (RadioButton) findViewById(R.id.bt_attention);
		SizeUtil.setSize(this.getResources(), rb2, R.drawable.myattention_btn1);
		rb2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				// Same as the fans tab, but selects the followed-users URL and empty text.
				index = 1;
				tvNoDta.setText("您还没有关注任何人~！");
				onHeaderRefresh(refreshView);
				listView.setSelection(0);
			}
		});
		// Any other "from" value, including none, opens on the followed-users tab.
		if ("fan".equals(strFrom)) {
			rb1.setChecked(true);
			index = 0;
			tvNoDta.setText("还没有人关注您~！");
		} else {
			rb2.setChecked(true);
			index = 1;
			tvNoDta.setText("您还没有关注任何人~！");
		}
		// The adapter is attached after the tab is chosen and before the first load, because
		// handler reaches it through listView.getAdapter().
		myAdaper = new MyAdaper();
		listView.setAdapter(myAdaper);

		onHeaderRefresh(refreshView);

		toMouseFinish();
	}

	/**
	 * Closes the activity once the SildingFinishView wrapping the layout reports a finishing
	 * slide.
	 */
	public void toMouseFinish() {
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails
				.setOnSildingFinishListener(new OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						MyFansAttentionActivity.this.finish();
					}
				});
	}

	public void backKey(View view) {
		// Hides the soft keyboard for the clicked view's window before finishing, so it does not
		// stay open over the previous screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		finish();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Incremented on the main thread before the worker starts, so this request keeps its own
		// page number and returns it in arg1. Example: after a header load nPage is 0, so this
		// pull sets page to 1 and asks the server for page 2.
		final int page = ++nPage;
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<CircleUserRet.DATA> temp = new ArrayList<CircleUserRet.DATA>();
				// Any exception while building the URL or fetching leaves temp empty, but the
				// message is still sent so the footer spinner always completes.
				try {
					String url;
					if (0 == index) {
						url = JSONConfig._instance.root
								+ JSONConfig._instance.myFans
										.replace("$0", (page + 1) + "")
										.replace("$1", userinfo.data.id + "")
										.replace("$2", userinfo.data.id + "");
					} else {
						url = JSONConfig._instance.root
								+ JSONConfig._instance.myAttention
										.replace("$0", (page + 1) + "")
										.replace("$1", userinfo.data.id + "")
										.replace("$2", userinfo.data.id + "");
					}

					String res = HttpUtil.getResponse(url, null);
					Log.e("res", "res");
					appendData(res, temp);
				} catch (Exception e) {

				}
				// what 1 tells handler to append these rows rather than replace the list.
				MyFansAttentionActivity.this.handler.obtainMessage(1, page, 0, temp)
						.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting nPage restarts paging, so the header load requests page 1 and later footer
		// loads continue from there.
		nPage = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<CircleUserRet.DATA> temp = new ArrayList<CircleUserRet.DATA>();
				try {
					String url;
					if (0 == index) {
						url = JSONConfig._instance.root
								+ JSONConfig._instance.myFans
										.replace("$0", "1")
										.replace("$1", userinfo.data.id + "")
										.replace("$2", userinfo.data.id + "");
					} else {
						url = JSONConfig._instance.root
								+ JSONConfig._instance.myAttention
										.replace("$0", "1")
										.replace("$1", userinfo.data.id + "")
										.replace("$2", userinfo.data.id + "");
					}

					String res = HttpUtil.getResponse(url, null);
					appendData(res, temp);
				} catch (Exception e) {
				}
				// what 0 makes handler replace all rows with this page; a failed load sends an
				// empty list, which clears the rows and shows the empty view.
				handler.obtainMessage(0, temp).sendToTarget();
			}

		}).start();
	}

	/**
	 * Adds rows to the worker's temp only when the response is non-empty, parses and has a data
	 * array; otherwise temp is left empty.
	 */
	private void appendData(String res, List<CircleUserRet.DATA> temp) {
		if (!"".equals(res)) {
			CircleUserRet info = new CircleUserRet();

			// Rows are copied in the order info.data lists them, so the server's order is kept on
			// screen.
			if (JSONUtil.JsonToObject(res, info)) {
				if (info.data != null) {
					for (int i = 0; i < info.data.length; i++) {
						temp.add(info.data[i]);
					}
				}
			}
		}
	}

	/**
	 * Binds each row straight from infos by position; because rows are recycled, every view below
	 * is set again on each call.
	 */
	private class MyAdaper extends BaseAdapter {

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
			final CircleUserRet.DATA data = infos
					.get(position);

			// Inflates only when there is no view to reuse; a reused view still holds the previous
			// user's values until the code below overwrites them.
			if (null == convertView) {
				convertView = View.inflate(MyFansAttentionActivity.this,
						R.layout.circleuseritem, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.img_head);
			SizeUtil.setSize(MyFansAttentionActivity.this.getResources(), img,
					R.drawable.player_head);
			ImageUtil.syncLoaderImage(
					JSONConfig._instance.sources + data.ico, img,
					7);

			TextView txtName = (TextView) convertView
					.findViewById(R.id.txt_name);
			txtName.setText(data.nickname);

			TextView txtLevel = (TextView) convertView
					.findViewById(R.id.txt_level);
			txtLevel.setText(data.lv + "");

			TextView txtLife = (TextView) convertView.findViewById(R.id.txt_dlz);
			txtLife.setText(data.life + "");

			final TextView txtFans = (TextView) convertView
					.findViewById(R.id.txt_fanscount);
			txtFans.setText("粉丝 " + data.fans);

			final Button btnFans = (Button) convertView
					.findViewById(R.id.btn_fans);
			SizeUtil.setSize(MyFansAttentionActivity.this.getResources(),
					btnFans, R.drawable.player_fans_add);
			// Any nonzero focus counts as followed and shows the added background.
			if (0 != data.focus) {
				btnFans.setBackgroundResource(R.drawable.player_fans_added);
			} else {
				btnFans.setBackgroundResource(R.drawable.player_fans_add);
			}

			// The button carries its own row's DATA, so the click acts on the user that row shows
			// at click time, even after the view has been reused.
			btnFans.setTag(data);

			btnFans.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final CircleUserRet.DATA data = (CircleUserRet.DATA) v
							.getTag();

					UserAttention ua = new UserAttention();
					ua.userId = data.id;
					// Requests the opposite of the current state: focus 1 asks for 0, and any
					// other value asks for 1.
					ua.state = data.focus == 1 ? 0 : 1;

					String json = SubmitPost.GetPostString(
							MyFansAttentionActivity.this, ua);
					// The POST runs off the main thread; an empty reply or any exception gives
					// null, which onPostExecute shows as a failure toast.
					new AsyncTask<String, Integer, MyUserInfo>() {

						@Override
						protected MyUserInfo doInBackground(String... params) {
							try {
								String json;
								json = HttpUtil
										.submitData(
												params[0],
												JSONConfig._instance.root + JSONConfig._instance.userAttention);
								if ("".equals(json)) {
									return null;
								} else {
									MyUserInfo info = new MyUserInfo();
									JSONUtil.JsonToObject(json, info);
									return info;
								}
							} catch (Exception e) {
							}
							return null;
						}

						@Override
						protected void onPostExecute(MyUserInfo result) {
							if (null == result) {
								Toast.makeText(MyFansAttentionActivity.this,
										"关注失败", Toast.LENGTH_LONG).show();
							} else {
								// mark 1 counts as success: focus flips and the fan count moves by
								// one, both in data and on screen. Example: focus 0 with fans 5
								// becomes focus 1 with fans 6. An unfollow also reloads page 1 of
								// the current tab.
								if (1 == result.mark) {
									LifeUtil.setLifeAndLetter(
											MyFansAttentionActivity.this,
											result);
									data.focus = data.focus == 1 ? 0 : 1;
									if (0 != data.focus) {
										data.fans++;
										txtFans.setText("粉丝 " + data.fans);
										btnFans.setBackgroundResource(R.drawable.player_fans_added);
									} else {
										data.fans--;
										txtFans.setText("粉丝 " + data.fans);
										btnFans.setBackgroundResource(R.drawable.player_fans_add);
										onHeaderRefresh(refreshView); 
									}
								}
								// The server's description is shown whether or not mark was 1.
								if (!"".equals(result.description)) {
									Toast.makeText(
											MyFansAttentionActivity.this,
											result.description,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}.execute(json);
				}
			});

			ImageView imgGame1 = (ImageView) convertView
					.findViewById(R.id.img_game1);
			ImageView imgGame2 = (ImageView) convertView
					.findViewById(R.id.img_game2);
			ImageView imgGame3 = (ImageView) convertView
					.findViewById(R.id.img_game3);
			ImageView imgGame4 = (ImageView) convertView
					.findViewById(R.id.img_game4);
			ImageView imgGame5 = (ImageView) convertView
					.findViewById(R.id.img_game5);
			ImageView imgGame6 = (ImageView) convertView
					.findViewById(R.id.img_game6);

			SizeUtil.setSize(MyFansAttentionActivity.this.getResources(),
					imgGame1, R.drawable.player_game);
			SizeUtil.setSize(MyFansAttentionActivity.this.getResources(),
					imgGame2, R.drawable.player_game);
			SizeUtil.setSize(MyFansAttentionActivity.this.getResources(),
					imgGame3, R.drawable.player_game);
			SizeUtil.setSize(MyFansAttentionActivity.this.getResources(),
					imgGame4, R.drawable.player_game);
			SizeUtil.setSize(MyFansAttentionActivity.this.getResources(),
					imgGame5, R.drawable.player_game);
			SizeUtil.setSize(MyFansAttentionActivity.this.getResources(),
					imgGame6, R.drawable.player_game);
			// Game icons start in the second slot: games[0] goes to imgGame2 through games[4] to
			// imgGame6. imgGame1 only gets sized, and entries past the fifth are not shown. A
			// recycled row first drops the icons of the user it showed before.
			for (ImageView slot : new ImageView[] { imgGame2, imgGame3, imgGame4, imgGame5, imgGame6 }) {
				ImageLoader.getInstance().cancelDisplayTask(slot);
				slot.setImageResource(R.drawable.player_game);
			}
			// Each deeper check runs only after the one before it passed, so a list of n games, up
			// to five, fills the first n slots. Example: three games fill imgGame2 to imgGame4 and
			// leave imgGame5 and imgGame6 on the placeholder.
			if (null != data.games && data.games.length >= 1) {
				ImageUtil.syncLoaderImage(
						JSONConfig._instance.sources + data.games[0], imgGame2,
						2);
				if (data.games.length >= 2) {
					ImageUtil.syncLoaderImage(
							JSONConfig._instance.sources + data.games[1],
							imgGame3, 2);
					if (data.games.length >= 3) {
						ImageUtil.syncLoaderImage(
								JSONConfig._instance.sources + data.games[2], imgGame4,
								2);
						if (data.games.length >= 4) {
							ImageUtil.syncLoaderImage(
									JSONConfig._instance.sources + data.games[3],
									imgGame5,
									2);
							if (data.games.length >= 5) {
								ImageUtil.syncLoaderImage(
										JSONConfig._instance.sources + data.games[4], imgGame6,
										2);
							}
						}
					}
				}

			}

			// The row view carries its DATA as well, so a tap opens PlayerInfoActivity with the id
			// of the user shown at that moment.
			convertView.setTag(data);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleUserRet.DATA data = (CircleUserRet.DATA) v.getTag();
					Intent intent = new Intent(MyFansAttentionActivity.this,
							PlayerInfoActivity.class);
					intent.putExtra("id", data.id);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_fans_attention, menu);
		return true;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Paired with the call in onPause, so Umeng analytics can time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}
}
