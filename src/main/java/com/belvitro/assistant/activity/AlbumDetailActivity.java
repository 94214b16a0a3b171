/*
 * Shows one album as a scrolling list: a header row with the album's title, icon and description,
 * then one numbered row per app. onCreate sets up the list and its adapter, shows the busy overlay
 * and starts the first load through onHeaderRefresh. Pulling down reloads the first page and
 * pulling up loads the next one. Each refresh fetches JSON on a worker thread and parses it with
 * appendData into albumInfo and temp. It then posts a message to handler, which on the main thread
 * either replaces or extends infos, refreshes the adapter and empties temp.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.AlbumDetailInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.NoScrollListView;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.RatingStar;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView refreshView;
	private MyAdaper myAdaper;
	private NoScrollListView listView;
	private List<AlbumDetailInfo.DATA.APPS> infos;
	private TextView tvAlbumTitle;
	/**
	 * Filled on a worker thread by appendData, then moved into infos and cleared on the main
	 * thread by handler.
	 */
	private List<AlbumDetailInfo.DATA.APPS> temp; // 新添加的数据
	private AlbumDetailInfo.DATA albumInfo; // 专辑信息
	private String topUrl = "";
	private int nPage = 0;
	int id;
	RelativeLayout laybusy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.album_detail);
		// The album id arrives as the "typeId" extra and is 0 when absent.
		id = getIntent().getIntExtra("typeId", 0);
		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(this.getResources(), laytitle,
				R.drawable.top);
		ImageView imgback = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(this.getResources(), imgback,
				R.drawable.logo);
		laybusy = (RelativeLayout) findViewById(R.id.lay_busy);

		// swallow clicks while the busy overlay is shown
		laybusy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Only the "$1" album-id placeholder is filled here; the refresh methods build their own
		// URLs with the page and user id as well.
		topUrl = JSONConfig._instance.root
				+ JSONConfig._instance.appAlbumDetail.replace("$1",
						String.valueOf(id));
		infos = new ArrayList<AlbumDetailInfo.DATA.APPS>();
		temp = new ArrayList<AlbumDetailInfo.DATA.APPS>();
		tvAlbumTitle = (TextView) findViewById(R.id.title);
		listView = (NoScrollListView) findViewById(R.id.lv_rank_list);
		refreshView = (PullToRefreshView) findViewById(R.id.rank);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		myAdaper = new MyAdaper();
		listView.setAdapter(myAdaper);
		laybusy.setVisibility(View.VISIBLE);
		// The first load runs while the busy overlay is visible; handler case 0 hides it once the
		// data is in.
		onHeaderRefresh(refreshView);
		
      toMouseFinish();
	}
	
    /**
     * Finishes the activity when the sliding-finish view reports its swipe gesture.
     */
    public void toMouseFinish(){
    	SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
    	llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
			
			public void onSildingFinish() {
				AlbumDetailActivity.this.finish();
			}
		});
    }
	
	/**
	 * Click handler that receives the clicked view and closes the screen.
	 */
	public void backKey(View view) {
		finish();

	}

	/**
	 * Row 0 is the album header and row p is infos[p - 1], so app numbering starts at 1 under the
	 * header.
	 */
	private class MyAdaper extends BaseAdapter {
		private View headView;

		@Override
		public int getCount() {
			// The header adds one row only once albumInfo has been parsed; for example, 10 apps
			// give 11 rows.
			return (albumInfo != null ? infos.size() + 1 : infos.size());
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
			if (position == 0 && albumInfo != null) {
				headView = View.inflate(AlbumDetailActivity.this, R.layout.album_item_detail,
						null);
				RelativeLayout lay = (RelativeLayout) headView.findViewById(R.id.lay_nick);
				SizeUtil.setSize(getResources(), lay, R.drawable.album_item_bg);
				TextView txtappname = (TextView)headView.findViewById(R.id.ulbum_name);
				txtappname.setText(albumInfo.title);
				// The title bar shows at most 8 characters plus "...", so a 10-character title
				// "Abcdefghij" becomes "Abcdefgh..."; the header row keeps the full title.
				if(albumInfo.title.length()>8){
					tvAlbumTitle.setText(albumInfo.title.substring(0, 8)+"...");
				}else {
					tvAlbumTitle.setText(albumInfo.title);
				}
				ImageView img = (ImageView)headView.findViewById(R.id.ulbum_icon);
				SizeUtil.setSize(getResources(), img, R.drawable.album_def);
				ImageUtil.syncLoaderImage(JSONConfig._instance.sources+albumInfo.ico, img, 3);
				TextView txtContent = (TextView)headView.findViewById(R.id.txt_content);
				txtContent.setText(albumInfo.content);
				return headView;
			} else {
				// Every call inflates a fresh row; convertView is never reused.
				View rowView = View.inflate(AlbumDetailActivity.this,
						R.layout.index_game_item, null);

				// Subtract one to skip the header at position 0.
				final AlbumDetailInfo.DATA.APPS info = infos.get(position - 1);

				ImageView gameIcon = (ImageView) rowView
						.findViewById(R.id.iv_gameicon);
				gameIcon.setImageResource(R.drawable.app_icon_def);
				SizeUtil.setSize(AlbumDetailActivity.this.getResources(),
						gameIcon, R.drawable.app_icon_def);
				ImageView gameIsFree = (ImageView) rowView
						.findViewById(R.id.iv_isfree);
				SizeUtil.setSize(AlbumDetailActivity.this.getResources(),
						gameIsFree, R.drawable.free_icon);
				TextView gameName = (TextView) rowView
						.findViewById(R.id.tv_game_name);
				TextView gameDesc = (TextView) rowView
						.findViewById(R.id.tv_game_describe);
				// The shown number is the list position, so the first app reads "1.title".
				gameName.setText(position + "." + info.title);
					gameDesc.setText(info.content);
				RatingStar rb = (RatingStar) rowView
						.findViewById(R.id.rb_star);
				// The score is halved for the star widget, so a score of 7 shows 3.5 stars.
				rb.setRating(info.score / 2.0F);
				SizeUtil.setSize(200, 32, rb);
				ImageUtil.syncLoaderImage(JSONConfig._instance.sources + info.ico,
						gameIcon, 2);
				rowView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AlbumDetailActivity.this,
								DetailsActivity.class);
						// Tapping a row opens the app's details screen, passing the app id as
						// "id".
						intent.putExtra("id", info.id);
						startActivity(intent);

					}
				});
				return rowView;
			}
		}

	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch views. what 0 replaces
	 * the list after a header refresh and hides the overlay, and what 1 appends after a footer
	 * refresh. Either way the adapter is refreshed and temp is emptied for the next load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 0:
				infos.clear();
				infos.addAll(temp);

				refreshView.onHeaderRefreshComplete();
				laybusy.setVisibility(View.GONE);
				break;
			case 1:
				infos.addAll(temp);
				refreshView.onFooterRefreshComplete();

				break;
			}
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
			temp.clear();
		}

	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {	
				// "$0" gets the page number from ++nPage + 1: after a header refresh sets nPage to
				// 0, the first pull-up makes nPage 1 and requests page 2. "$1" is the album id and
				// "$2" is the current user's id.
				String result = HttpUtil.getResponse(JSONConfig._instance.root
						+ JSONConfig._instance.appAlbumDetail.replace("$0",
								String.valueOf(++nPage + 1)).replace("$1",
										String.valueOf(id)).replace("$2",
										String.valueOf(MyUserInfo.GetMyUserInfo(AlbumDetailActivity.this).data.id)), null);
				appendData(result);
				// Posted even when the response was empty or unparsable; the handler then appends
				// nothing but still ends the footer animation.
				handler.obtainMessage(1).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Resets the page counter so "$0" becomes page 1 (the handler replaces the list);
				// "$2" carries the current user's id.
				nPage = 0;
				String result = HttpUtil.getResponse(
						JSONConfig._instance.root
								+ JSONConfig._instance.appAlbumDetail.replace("$0", String.valueOf(nPage+1)).replace("$1",
										String.valueOf(id)).replace("$2",
										String.valueOf(MyUserInfo.GetMyUserInfo(AlbumDetailActivity.this).data.id)), null);
				appendData(result);
				handler.obtainMessage(0).sendToTarget();	
			}
		}).start();
	}

	/**
	 * An empty response, a failed parse or a missing data object leaves temp and albumInfo
	 * unchanged. Otherwise albumInfo is overwritten by each page's album data, and that page's
	 * apps are appended to temp in server order.
	 */
	private void appendData(String result) {
		if (!"".equals(result)) {
			AlbumDetailInfo albumDetailInfo = new AlbumDetailInfo();
			if (JSONUtil.JsonToObject(result, albumDetailInfo)) {
				if (albumDetailInfo.data != null) {
					albumInfo = albumDetailInfo.data;
					for (int i = 0; i < albumDetailInfo.data.data.length; i++) {
						temp.add(albumDetailInfo.data.data[i]);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the analytics agent so sessions are tracked.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
