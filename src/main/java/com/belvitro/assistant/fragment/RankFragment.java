/*
 * Ranking screen with three boards, loaded from the appDownTop, appEvaluateTop and appDarkHorseTop
 * templates. Their rows live in infos[0..2] and their page counters in nPage1..nPage3. index picks
 * which board the one ListView and MyAdaper show, and the three tab buttons change it without
 * reloading. LoadData runs an AsyncTask that builds one board's URL, parses the JSON into
 * IndexAppInfo, then replaces or appends that board's rows and ends the header or footer refresh
 * on the main thread. The layout is cached in ll, so the first creation also starts loading all
 * three boards.
 */
package com.belvitro.assistant.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.DetailsActivity;
import com.belvitro.assistant.activity.MainActivity;
import com.belvitro.assistant.activity.RankFeatureActivity;
import com.belvitro.assistant.activity.SearchActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.IndexAppInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.RatingStar;

import java.util.ArrayList;

/**
 * 排行页面
 */
public class RankFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private int index;
	private LinearLayout ll;
	// 赋值初始化用的数据集合
	private ArrayList<IndexAppInfo.DATA>[] infos = new ArrayList[3];

	private int nPage1, nPage2, nPage3;
	private String topUrl = "";

	private ListView listView;
	private PullToRefreshView refreshView;
	private MyAdaper myAdaper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {

			// The title, search button and search type are set on every call, even when the cached
			// layout is reused.
			MainActivity.sel.handler.obtainMessage(0, "排行").sendToTarget();
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.setSearchBtnSee();
			mainActivity.setSettingBtnUnSee();
			mainActivity.searchType = SearchActivity.SearchType.ST_APP;

			if (ll == null) {
				index = 0;
				topUrl = JSONConfig._instance.root + JSONConfig._instance.appDownTop;
				// infos is a raw-typed array of three lists. Each slot must be filled here before
				// the adapter or a click reads infos[index].
				for (int i = 0; i < infos.length; i++) {
					infos[i] = new ArrayList<IndexAppInfo.DATA>();
				}
				ll = (LinearLayout) inflater.inflate(R.layout.rank, container, false);
				View topLayout = ll.findViewById(R.id.rl_rank_tab);
				SizeUtil.setSize(getResources(), topLayout, R.drawable.bg_strategy);
				listView = (ListView) ll.findViewById(R.id.lv_rank_list);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 跳转到详情页面
						IndexAppInfo.DATA info = infos[index].get(position);
						Intent intent = new Intent(getActivity(), DetailsActivity.class);
						intent.putExtra("id", info.id);
						startActivity(intent);
					}
				});
				refreshView = (PullToRefreshView) ll.findViewById(R.id.rank);
				refreshView.setOnHeaderRefreshListener(this);
				refreshView.setOnFooterRefreshListener(this);
				RadioButton rb_tab1 = (RadioButton) ll.findViewById(R.id.bt_DownTop);
				SizeUtil.setSize(getResources(), rb_tab1, R.drawable.downtop_btn1);
				rb_tab1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tab shows rows already loaded for board 0 and scrolls back to the
						// top. It starts no request.
						index = 0;
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
						listView.setSelection(0);
					}
				});
				RadioButton rb_tab2 = (RadioButton) ll.findViewById(R.id.bt_EvaluateTop);
				SizeUtil.setSize(getResources(), rb_tab2, R.drawable.downtop_btn2);
				rb_tab2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						index = 1;
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
						listView.setSelection(0);
					}
				});
				RadioButton rb_tab3 = (RadioButton) ll.findViewById(R.id.bt_DarkHorseTop);
				SizeUtil.setSize(getResources(), rb_tab3, R.drawable.downtop_btn1);
				rb_tab3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						index = 2;
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
						listView.setSelection(0);
					}
				});

				// The fourth button opens a separate screen instead of changing index.
				Button rb_tab4 = (Button) ll.findViewById(R.id.bt_FeaturesTop);
				SizeUtil.setSize(getResources(), rb_tab4, R.drawable.downtop_btn1);
				rb_tab4.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent rank_feature = new Intent(getActivity(), RankFeatureActivity.class);
						startActivity(rank_feature);
					}
				});

				myAdaper = new MyAdaper();
				listView.setAdapter(myAdaper);
				// Three tasks start together, and each onPostExecute calls ShowBusy(false), so the
				// first one to finish turns the indicator off.
				MainActivity.ShowBusy(true);
				LoadData(0, true);
				LoadData(1, true);
				LoadData(2, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		ViewGroup parent = (ViewGroup) ll.getParent();
		if (parent != null) {
			parent.removeView(ll);
		}
		return ll;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Only the page counter of the board on show moves. For example, if board 1 has nPage2 at
		// 0, it becomes 1 and LoadData asks for page 2.
		if (index == 0) {
			nPage1++;
		}
		if (index == 1) {
			nPage2++;
		}
		if (index == 2) {
			nPage3++;
		}
		LoadData(index, false);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 0 makes LoadData ask for page 1, and bheader true makes it replace that
		// board's rows.
		if (index == 0) {
			nPage1 = 0;
		}
		if (index == 1) {
			nPage2 = 0;
		}
		if (index == 2) {
			nPage3 = 0;
		}
		LoadData(index, true);
	}

	/* 适配器 */
	private class MyAdaper extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows index, so after a tab switch the list length changes once
			// notifyDataSetChanged runs.
			return infos[index].size();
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
			try {
				if (convertView == null) {
					convertView = View.inflate(getActivity(), R.layout.rank_item, null);
				}

				IndexAppInfo.DATA info = infos[index].get(position);

				// 应用名
				TextView txtappname = (TextView) convertView.findViewById(R.id.app_name);
				// Rows are numbered from 1, so position 0 shows "1." before the title.
				txtappname.setText((position + 1) + "." + info.title);

				// 星
				RatingStar rb_star = (RatingStar) convertView.findViewById(R.id.rb_star);
				SizeUtil.setHeight(BitmapFactory.decodeResource(getResources(), R.drawable.rating), rb_star);
				// The score is halved for the star widget, so a score of 7 shows 3.5 stars.
				rb_star.setRating(info.score / 2.0F);

				// app 图标
				ImageView imgAppIcon = (ImageView) convertView.findViewById(R.id.app_icon);
				// Recycled rows get the placeholder icon first, so the previous app's icon does
				// not stay while the new one loads.
				imgAppIcon.setImageResource(R.drawable.app_icon_def);
				SizeUtil.setSize(getResources(), imgAppIcon, R.drawable.app_icon_def);
				ImageUtil.syncLoaderImage(JSONConfig._instance.sources + info.ico, imgAppIcon, 2);

				// 下载次数
				TextView txtdowncount = (TextView) convertView.findViewById(R.id.txt_downcount);
				txtdowncount.setText(info.GetDownCount() + "");

				// app 描述
				TextView txtContent = (TextView) convertView.findViewById(R.id.txt_content);
				txtContent.setText(info.content);

				return convertView;

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when building the row threw.
			return null;
		}

	}

	/**
	 * idx picks the URL template. "$0" becomes the board's page counter plus one and "$1" becomes
	 * the user id. The counters are read when the background step runs, not when LoadData is
	 * called. An idx outside 0..2 leaves the URL as "".
	 */
	void LoadData(final int idx, final boolean bheader) {
		new AsyncTask<Integer, Void, IndexAppInfo>() {
			@Override
			protected IndexAppInfo doInBackground(Integer... params) {
				try {
					String theURL = "";
					if (params[0] == 0) {
						theURL = JSONConfig._instance.root
								+ JSONConfig._instance.appDownTop.replace("$0", nPage1 + 1 + "").replace("$1",
										MyUserInfo.GetMyUserInfo(getActivity()).data.id + "");
					}
					if (params[0] == 1) {
						theURL = JSONConfig._instance.root
								+ JSONConfig._instance.appEvaluateTop.replace("$0", nPage2 + 1 + "").replace("$1",
										MyUserInfo.GetMyUserInfo(getActivity()).data.id + "");
					}
					if (params[0] == 2) {
						theURL = JSONConfig._instance.root
								+ JSONConfig._instance.appDarkHorseTop.replace("$0", nPage3 + 1 + "").replace("$1",
										MyUserInfo.GetMyUserInfo(getActivity()).data.id + "");
					}

					String jsonStr = HttpUtil.getResponse(theURL, null);
					IndexAppInfo result = new IndexAppInfo();
					// A failed parse or a missing data array returns null. onPostExecute then
					// keeps the old rows but still ends the refresh.
					if (!JSONUtil.JsonToObject(jsonStr, result)) {
						return null;
					}
					if (result.data == null) {
						return null;
					}
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(IndexAppInfo result) {
				MainActivity.ShowBusy(false);
				// The board's rows change here, on the main thread, where the adapter reads them.
				if (result != null) {
					// A header load clears that board's rows before the new ones are added, while
					// a footer load keeps them and appends.
					if (bheader) {
						infos[idx].clear();
					}
					for (int i = 0; i < result.data.length; i++) {
						infos[idx].add(result.data[i]);
					}
				}
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				if (bheader) {
					refreshView.onHeaderRefreshComplete();
				} else {
					refreshView.onFooterRefreshComplete();
				}
			}
		}.execute(idx);
	}
}
