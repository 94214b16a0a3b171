/*
 * Shows a paged list of feature groups, each drawn as a titled header above an embedded
 * non-scrolling list of that group's apps. MyTask builds a page URL from nPageIndex and the
 * current user's id, parses the JSON reply into AppFeature and appends its entries to listFeature,
 * which the outer adapter reads. Pull-down resets to page 0 and clears the list, and pull-up moves
 * to the next page. Each app row fetches its AppDetail in the background when none is cached on
 * the app yet, so later redraws can reuse it. Tapping a group header opens
 * RankFeatureSeriesActivity, and tapping an app row opens DetailsActivity.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.AppDetail;
import com.belvitro.assistant.model.AppFeature;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.NoScrollListView;
import com.belvitro.assistant.view.ProgressBtn;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.RatingStar;
import com.belvitro.assistant.view.SkinSingleLineLayout;

import java.util.ArrayList;
import java.util.List;

public class RankFeatureActivity extends Activity {
	/**
	 * Zero-based page counter; the request sends nPageIndex + 1, so page 0 asks the server for
	 * page 1. onPostExecute also uses it to pick which refresh to mark complete.
	 */
	int nPageIndex = 0;
	/**
	 * Written only on the UI thread, by the refresh listeners and onPostExecute, and read by the
	 * outer adapter.
	 */
	List<AppFeature.DATA> listFeature = new ArrayList<AppFeature.DATA>();

	NoScrollListView grid_game;
	PullToRefreshView vRefresh;
	RelativeLayout layBusy;
	FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rank_features);

		layBusy = (RelativeLayout) findViewById(R.id.lay_busy);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		SizeUtil.setSize(getResources(), btnBack, R.drawable.logo);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnSearch = (Button) findViewById(R.id.btn_search);
		SizeUtil.setSize(getResources(), btnSearch, R.drawable.search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(RankFeatureActivity.this,
						SearchActivity.class);
				intent.putExtra("type", SearchActivity.SearchType.ST_APP.ordinal());
				startActivity(intent);
			}
		});

		RelativeLayout laytop = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytop, R.drawable.top);

		grid_game = (NoScrollListView) findViewById(R.id.grid_game);
		grid_game.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored and a fresh row is inflated on each call, so the nested
				// adapter and click listeners always bind to the data at this position.
				View view = View.inflate(RankFeatureActivity.this,
						R.layout.rank_features_item, null);
				final AppFeature.DATA data = listFeature.get(position);

				TextView txtName = (TextView) view
						.findViewById(R.id.txt_FeatureName);
				txtName.setText(data.title);

				SkinSingleLineLayout lName = (SkinSingleLineLayout) view
						.findViewById(R.id.lay_FeatureName);
				// The label background bitmap is decoded on every call only to size the header's
				// height.
				SizeUtil.setHeight(BitmapFactory.decodeResource(getResources(),
						R.drawable.label_bg_l), lName);

				ImageView imgmore = (ImageView) view.findViewById(R.id.img_more);
				SizeUtil.setSize(getResources(),
						imgmore, R.drawable.label_bg_more);

				RelativeLayout lTitle = (RelativeLayout) view.findViewById(R.id.lay_FeatureTitle);
				lTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RankFeatureActivity.this, RankFeatureSeriesActivity.class);
						intent.putExtra("id", data.id);
						intent.putExtra("title", data.title);
						startActivity(intent);
					}
				});

				NoScrollListView lstApp = (NoScrollListView) view
						.findViewById(R.id.lst_app);
				// The inner adapter reads data.apps directly, so its count is data.apps.length.
				lstApp.setAdapter(new BaseAdapter() {

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						try {
							View rowView = View.inflate(
									RankFeatureActivity.this,
									R.layout.rank_feature_app, null);

							final AppFeature.DATA.APPS app = data.apps[position];

							TextView txtName = (TextView) rowView
									.findViewById(R.id.txt_appname);
							// Rows are numbered from 1, e.g. position 0 with title "X" shows
							// "1.X".
							txtName.setText(
									(position + 1) + "." + app.title);

							ImageView ico = (ImageView) rowView
									.findViewById(R.id.app_ico);
							SizeUtil.setSize(getResources(), ico,
									R.drawable.app_icon_def);
							// The icon path from the feed is appended to the configured sources
							// base URL.
							ImageUtil.syncLoaderImage(
									JSONConfig._instance.sources + app.ico, ico, 2);

							RatingStar star = (RatingStar) rowView
									.findViewById(R.id.rb_star);
							SizeUtil.setHeight(BitmapFactory.decodeResource(
									getResources(), R.drawable.rating), star);
							// The score is halved before display, e.g. a score of 7 gives a rating
							// of 3.5.
							star.setRating((float) (app.score / 2.0));

							TextView txtsize = (TextView) rowView
									.findViewById(R.id.txt_appsize);
							txtsize.setText(app.GetPacketsize());

							TextView txtdown = (TextView) rowView
									.findViewById(R.id.txt_downcount);
							txtdown.setText(app.GetDownCount());

							final ProgressBtn btnDown = (ProgressBtn) rowView
									.findViewById(R.id.bt_download_app);

							SizeUtil.setSize(getResources(), btnDown, R.drawable.downbtn_bg);
							// Load the app details on demand to set up the download button
							if (app.GetAppDetail() == null) {
								// The cache is set only in onPostExecute, so a row redrawn while
								// its request is in flight starts another request.
								new AsyncTask<Void, Void, AppDetail>() {

									@Override
									protected AppDetail doInBackground(
											Void... params) {
										AppDetail appdetail = null;

										// The "$0" placeholder in the detail URL template is
										// replaced by the app id.
										String url = JSONConfig._instance.root
												+ JSONConfig._instance.appDetail.replace(
														"$0",
														String.valueOf(app.id));

										String res = HttpUtil.getResponse(url,
												null);
										// An empty reply leaves appdetail null, which
										// onPostExecute ignores.
										if (!"".equals(res)) {
											appdetail = new AppDetail();
											JSONUtil.JsonToObject(res,
													appdetail);
										}

										return appdetail;

									}

									@Override
									protected void onPostExecute(
											AppDetail result) {
										// Only a reply with data is cached; otherwise the cache
										// stays empty and the next draw of this row tries again.
										if (result != null
												&& result.data != null) {
											app.SetAppDetail(result);
											btnDown.SetAppDetail(result);
											btnDown.UpdateDownBtn();
										}
									}
								}.execute();
							} else {
								btnDown.SetAppDetail(app.GetAppDetail());
								btnDown.UpdateDownBtn();
							}
							
							rowView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(RankFeatureActivity.this, DetailsActivity.class);
									intent.putExtra("id", app.id); 
									startActivity(intent);
								}
							});

							return rowView;

						} catch (Exception e) {
							// On any failure while binding, getView falls through and returns null
							// for this row.
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public Object getItem(int position) {
						return data.apps[position];
					}

					@Override
					public int getCount() {
						return data.apps.length;
					}
				});

				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return listFeature.get(position);
			}

			@Override
			public int getCount() {
				return listFeature.size();
			}
		});

		vRefresh = (PullToRefreshView) findViewById(R.id.outter);
		vRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The list is cleared and the adapter notified before the request, so old rows
				// disappear at once instead of when page 0 arrives.
				nPageIndex = 0;
				listFeature.clear();
				((BaseAdapter) grid_game.getAdapter()).notifyDataSetChanged();
				new MyTask().execute(0);
			}
		});
		vRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The page is advanced before the request and is not moved back if the request
				// returns nothing.
				nPageIndex++;
				new MyTask().execute(0);
			}
		});

		// The busy overlay stays up until the first MyTask finishes.
		layBusy.setVisibility(View.VISIBLE);

		new MyTask().execute(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class MyTask extends AsyncTask<Integer, Integer, AppFeature> {

		@Override
		protected AppFeature doInBackground(Integer... params) {

			try {

				// "$0" is the one-based page number and "$1" is the current user's id.
				String url = JSONConfig._instance.root
						+ JSONConfig._instance.appFeaturesTop.replace("$0",
										String.valueOf(nPageIndex + 1))
									.replace("$1",
											String.valueOf(MyUserInfo
															.GetMyUserInfo(
																	RankFeatureActivity.this).data.id));
				
				String res = HttpUtil
						.getResponse(
								url,
								null);
				AppFeature fr = null;
				// An empty reply is treated as no data and returned as null.
				if ("".equals(res)) {
					fr = null;
				} else {
					fr = new AppFeature();
					JSONUtil.JsonToObject(res, fr);
				}

				return fr;
			} catch (Exception e) {
				// Any exception, including one while building the URL, yields null, which
				// onPostExecute handles as no new entries.
				return null;
			}
		}

		@Override
		protected void onPostExecute(AppFeature result) {

			try {

				// Entries are appended, not replaced; a header refresh has already cleared the
				// list.
				if (result != null && result.data != null) {
					for (int i = 0; i < result.data.length; i++)
						listFeature.add(result.data[i]);
					((BaseAdapter) grid_game.getAdapter())
							.notifyDataSetChanged();
				}
				// Page 0 means the initial load or a header refresh, so the header indicator is
				// the one to stop.
				if (nPageIndex == 0)
					vRefresh.onHeaderRefreshComplete();
				else
					vRefresh.onFooterRefreshComplete();

				layBusy.setVisibility(View.GONE);
			} catch (Exception e) {

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking expects each onResume call to be matched by onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
