/*
 * Loads a paged JSON list of image posts, turns each item into a HeatMapInfo and hands the list to
 * a waterfall scroll view inside a pull-to-refresh container. A pull-down resets the page and
 * reads the first page. A pull-up reads the next page. Both run the network call on a new thread,
 * which fills the shared heatMapList. The thread then posts a message code to the handler, which
 * updates the views on the main thread.
 */
package com.belvitro.assistant.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.HeatMapInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.WaterFallScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 论坛热图瀑布流
 * 
 */
public class BbsHeatMapFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Page number of the last request: 0 after a pull-down, then 1, 2, … for each pull-up.
	 */
	private int currentIndex = 0;
	private WaterFallScrollView wfsv;
	private String root = "";
	private View view;
	private PullToRefreshView refreshView;
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	private List<HeatMapInfo> heatMapList = new ArrayList<HeatMapInfo>();

	/**
	 * Must be set before the first onCreateView, because root is built only once.
	 */
	private String ui = ""; // 用户id

	public void setUserId(final String ui) {
		this.ui = ui;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		try {
			if (view == null) {
				view = inflater.inflate(R.layout.bbs_headmap_list, null); // 根布局

				// root is the configured root plus the part of the "fxtpckjk" entry before its
				// first '&'; when the entry is empty, root stays "".
				final String jk = JSONConfig.MAP_URLS.get("fxtpckjk");
				if (!TextUtils.isEmpty(jk)) {
					root = JSONConfig._instance.root
							+ jk.substring(0, jk.indexOf("&"));
				}

				if (!ui.equals(""))
					root = root + "&ui=" + ui;

				// 1 初始化控件
				wfsv = (WaterFallScrollView) view.findViewById(R.id.my_scroll_view);
				refreshView = (PullToRefreshView) view.findViewById(R.id.outter);
				wfsv.addHeatMapList(heatMapList);

				// 监听刷新动作
				refreshView.setOnHeaderRefreshListener(this);
				refreshView.setOnFooterRefreshListener(this);

				// Puts the container into its header-refreshing state as soon as the view is first
				// built.
				refreshView.headerRefreshing();
			}

			// The view is built once and kept across calls, so it is detached from any old parent
			// before it is returned to be attached again.
			final ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		return view;
	}

	/**
	 * An empty response changes nothing; a null "datas" posts message 2 and adds nothing;
	 * otherwise the items are appended to heatMapList.
	 */
	private void addGridView(final String url, final String path) {
		final String res = HttpUtil.getResponse(url, path);
		if (!"".equals(res)) {
			try {
				final JSONObject jsonObject = new JSONObject(res);
				if (jsonObject.isNull("datas")) {
					handler.obtainMessage(2).sendToTarget();
					return;
				}

				final JSONArray jsonArray = jsonObject.getJSONArray("datas");
				appendResultData(jsonArray);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *解析json数组
	 */
	private void appendResultData(final JSONArray jsonArray) {
		try {
			// getString throws on a missing key; the catch sits outside the loop, so the first bad
			// item ends parsing and the items before it stay in the list.
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				final HeatMapInfo info = new HeatMapInfo();
				info.setId(jsonObject.getString("id"));
				info.setTitle(jsonObject.getString("title"));
				info.setNickName(jsonObject.getString("nickName"));
				info.setDaren(jsonObject.getString("daren"));
				info.setUserId(jsonObject.getString("userId"));
				info.setImg(jsonObject.getString("img"));
				info.setHead(jsonObject.getString("head"));
				info.setSize(jsonObject.getString("size"));
				heatMapList.add(info);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上拉更新
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Example: after a pull-down (page 0), the first pull-up requests root + "&p=1".
				currentIndex++;
				addGridView(root + "&p=" + currentIndex, "");
				handler.obtainMessage(1).sendToTarget();
			}
		}).start();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		currentIndex = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The list is emptied on the worker thread, before the fetch, so a failed fetch
				// leaves it empty.
				heatMapList.clear();
				addGridView(root, "/assistant/json/headmap.list");
				handler.obtainMessage(0).sendToTarget();
			}
		}).start();
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			try {
				switch (msg.what) {
				case 0:
					wfsv.setPage(0);
					wfsv.cleanHeatMapList();
					wfsv.addHeatMapList(heatMapList);
					wfsv.loadMoreImages();
					refreshView.onHeaderRefreshComplete();
					break;
				case 1:
					wfsv.addHeatMapList(heatMapList);
					wfsv.loadMoreImages();
					refreshView.onFooterRefreshComplete();
					break;
				// Message 2 is always followed by the caller's own 0 or 1, which then runs its own
				// completion as well.
				case 2:

					refreshView.onFooterRefreshComplete();
					break;

				default:
					break;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	};
}
