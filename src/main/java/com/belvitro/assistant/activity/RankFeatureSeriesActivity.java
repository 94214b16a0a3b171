/*
 * Shows the paged app list of one feature group, whose id and title arrive as the "id" and "title"
 * intent extras. The activity is its own pull-to-refresh listener: a header refresh resets to page
 * 0 and clears listFeature, and a footer refresh advances the page. Both start MyTask, which fills
 * the page, group id and user id into a URL template, parses the JSON reply into IndexAppInfo and
 * appends its entries. The adapter reuses row views and reads listFeature, and tapping a row opens
 * DetailsActivity with that app's id.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.IndexAppInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.NoScrollListView;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.RatingStar;

import java.util.ArrayList;
import java.util.List;

public class RankFeatureSeriesActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Zero-based; the request sends nPageIndex + 1.
	 */
	int nPageIndex = 0;
	List<IndexAppInfo.DATA> listFeature = new ArrayList<IndexAppInfo.DATA>();
	NoScrollListView grid_game;
	PullToRefreshView vRefresh;
	RelativeLayout layBusy;

	/**
	 * Falls back to 0 when the intent carries no "id" extra.
	 */
	int nFeatureID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rank_features_serial);

		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);

		layBusy = (RelativeLayout) findViewById(R.id.lay_busy);

		nFeatureID = getIntent().getIntExtra("id", 0);
		String title = getIntent().getStringExtra("title");

		TextView txtTitle = (TextView) findViewById(R.id.txt_FeatureName);
		txtTitle.setText(title);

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
				Intent intent = new Intent(RankFeatureSeriesActivity.this,
						SearchActivity.class);
				intent.putExtra("type", SearchActivity.SearchType.ST_APP.ordinal());
				startActivity(intent);
			}
		});

		grid_game = (NoScrollListView) findViewById(R.id.grid_game);
		grid_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IndexAppInfo.DATA data = listFeature.get(position);
				Intent intent = new Intent(RankFeatureSeriesActivity.this,
						DetailsActivity.class);
				intent.putExtra("id", data.id);
				startActivity(intent);
			}
		});

		grid_game.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Rows are reused, so every field below is set on each call to overwrite the
				// previous app's values.
				if (convertView == null) {
					convertView = View.inflate(RankFeatureSeriesActivity.this,
							R.layout.index_game_item, null);
				}

				IndexAppInfo.DATA data = listFeature.get(position);

				TextView txtName = (TextView) convertView
						.findViewById(R.id.tv_game_name);
				txtName.setText((position + 1)
						+ "." + data.title);

				ImageView img = (ImageView) convertView
						.findViewById(R.id.iv_gameicon);
				// The default icon is set first so a reused row does not show the previous app's
				// icon while the new one loads.
				img.setImageResource(R.drawable.app_icon_def);

				SizeUtil.setSize(getResources(), img, R.drawable.app_icon_def);

				ImageUtil.syncLoaderImage(
						JSONConfig._instance.sources + data.ico, img, 2);

				RatingStar rstar = (RatingStar) convertView
						.findViewById(R.id.rb_star);

				SizeUtil.setHeight(BitmapFactory.decodeResource(getResources(),
						R.drawable.rating), rstar);
				// The score is halved for the stars, e.g. 9 becomes 4.5.
				rstar.setRating((float) (data.score / 2.0));

				TextView txtContent = (TextView) convertView
						.findViewById(R.id.tv_game_describe);
				txtContent.setText(data.content);

				ImageView img1 = (ImageView) convertView
						.findViewById(R.id.iv_isfree);
				SizeUtil.setSize(getResources(), img1, R.drawable.free_icon);

				return convertView;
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
		vRefresh.setOnHeaderRefreshListener(this);
		vRefresh.setOnFooterRefreshListener(this);

		layBusy.setVisibility(View.VISIBLE);

		// The first load goes through the header-refresh path, so it starts at page 0 with an
		// empty list.
		onHeaderRefresh(vRefresh);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		nPageIndex++;
		new MyTask().execute(0);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		nPageIndex = 0;
		// The adapter is not told about the cleared list here; the change shows only when MyTask
		// finishes.
		listFeature.clear();
		new MyTask().execute(0);
	}

	public class MyTask extends AsyncTask<Integer, Integer, IndexAppInfo> {

		@Override
		protected IndexAppInfo doInBackground(Integer... params) {
			IndexAppInfo feature = null;

			// "$0" is the one-based page, "$1" the feature group id, and "$2" the current user's
			// id.
			String url = JSONConfig._instance.root
					+ JSONConfig._instance.appFetauresApps
							.replace("$0",
									String.valueOf(nPageIndex + 1))
							.replace("$1",
									String.valueOf(nFeatureID))
							.replace("$2",
									String.valueOf(MyUserInfo.GetMyUserInfo(
													RankFeatureSeriesActivity.this).data.id));

			String res = HttpUtil.getResponse(url, null);
			// An empty reply leaves feature null, which onPostExecute treats as no new entries.
			if (!"".equals(res)) {
				feature = new IndexAppInfo();
				JSONUtil.JsonToObject(res, feature);
			}
			return feature;
		}

		@Override
		protected void onPostExecute(IndexAppInfo result) {

			// The adapter is notified even when no data came back, so a header refresh with a
			// failed request ends with an empty list.
			if (result != null && result.data != null) {
				for (int i = 0; i < result.data.length; i++)
					listFeature.add(result.data[i]);
			}
			((BaseAdapter) grid_game.getAdapter()).notifyDataSetChanged();

			// Page 0 means the initial load or a header refresh, so the header indicator is
			// stopped; otherwise the footer indicator is.
			if (nPageIndex == 0)
				vRefresh.onHeaderRefreshComplete();
			else
				vRefresh.onFooterRefreshComplete();

			layBusy.setVisibility(View.GONE);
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
