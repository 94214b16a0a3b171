/*
 * Shows the user's saved guides in a swipe-to-delete list with pull-to-refresh paging. initRootUrl
 * builds the list URL and the removal URL from JSONConfig.MAP_URLS and the "userInfo" preferences.
 * Header and footer refreshes fetch a page on a background thread, parse it through addGridView
 * and appendResultData into a fresh row list, and post that list to the handler, which changes
 * infos and notifies the adapter on the main thread. Removing a row shows a progress dialog and
 * calls ImplExecuteUrl with the row position; isSuccess closes the dialog and, on "success", posts
 * message 3 so the handler drops that row.
 */
package com.belvitro.assistant.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.RaiDersShowDetailActivity;
import com.belvitro.assistant.adapter.SwipeAdapter;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.impl.IExecuteUrl;
import com.belvitro.assistant.impl.ImplExecuteUrl;
import com.belvitro.assistant.util.DialogFactory;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏的攻略列表
 */
@SuppressLint("ValidFragment")
public class RaidersFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, IExecuteUrl {

	private PullToRefreshView refreshView;
	private View view;

	private SwipeListView lv; // 显示列表
	private StringBuffer root = new StringBuffer();
	private SwipeAdapter rAdapter;
	private int currentIndex = 0;
	private List<Map<String, String>> infos = new ArrayList<Map<String, String>>(); // 页面item数据

	private int startX;
	private int startY;
	// 取消收藏的url
	private String delUrl = "";
	private String ui;

	// 删除时弹框
	private Dialog mDialog = null;

	/**
	 * Message codes: 0 replaces every row after a header refresh, 1 appends rows after a footer
	 * refresh, 2 only ends the footer refresh when the response has null "datas", and 3 removes
	 * the row at the adapter position carried in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case 0:
					infos.clear();
					infos.addAll((List<Map<String, String>>) msg.obj);
					rAdapter.notifyDataSetChanged();
					refreshView.onHeaderRefreshComplete();
					break;
				case 1:
					infos.addAll((List<Map<String, String>>) msg.obj);
					rAdapter.notifyDataSetChanged();
					refreshView.onFooterRefreshComplete();
					break;
				case 2:
					rAdapter.notifyDataSetChanged();
					refreshView.onFooterRefreshComplete();
					break;

				case 3: // 删除成功
					int position = (Integer) msg.obj;
					// getChildAt counts only the visible child views, so the adapter position is
					// shifted by the first visible one; for example, position 7 with first visible
					// 5 gives child 2.
					lv.deleteItem(lv.getChildAt(position - lv.getFirstVisiblePosition()));
					infos.remove(position);
					rAdapter.notifyDataSetChanged();

					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The inflated view is cached, so URL, list and listener setup run only on the first
			// call.
			if (view == null) {
				initRootUrl();
				view = inflater.inflate(R.layout.pull_refresh_del_listview, null);
				initRootUrl();

				refreshView = (PullToRefreshView) view.findViewById(R.id.outter);
				initListView();
				refreshView.setOnHeaderRefreshListener(this);
				refreshView.setOnFooterRefreshListener(this);
				refreshView.headerRefreshing();
			}
			// A cached view may still be attached to the container from an earlier call, and it
			// must be detached before it is returned for a new one.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		try {
			lv = (SwipeListView) view.findViewById(R.id.lv_show);
			lv.setEmptyView(view.findViewById(R.id.myText));
			// The adapter holds the same infos list the handler changes, so every change must be
			// followed by notifyDataSetChanged.
			rAdapter = new SwipeAdapter(getActivity(), infos, lv.getRightViewWidth(), "删除收藏");
			rAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {

				@Override
				public void onRightItemClick(View v, int position) {
					// Any earlier dialog is closed first, so only one progress dialog is ever kept
					// in mDialog.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					mDialog = DialogFactory.creatRequestDialog(getActivity(), "正在发送...");
					mDialog.show();
					// delUrl ends with "&si=", so the row id completes it; an id of "42" gives
					// "...&si=42". The position is passed through so isSuccess knows which row to
					// remove.
					String url = delUrl + infos.get(position).get("id");
					ImplExecuteUrl exe = new ImplExecuteUrl();
					exe.callExecuteBack(url, RaidersFragment.this, position);
				}
			});
			lv.setAdapter(rAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, String> map = infos.get(position);
					Intent intent = new Intent(getActivity(), RaiDersShowDetailActivity.class);
					intent.putExtra("id", map.get("id"));
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 拼接列表和取消收藏的url
	private void initRootUrl() {
		try {
			SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			// With no stored id, the default 0 gives a ui of "0".
			ui = sp.getLong("id", 0) + "";
			// When MAP_URLS is empty, root keeps its old content and delUrl stays "". Each entry
			// is cut at its first "&", so "list.do?a=1&b=2" becomes "list.do?a=1". If an entry has
			// no "&", indexOf returns -1, substring throws, and the catch below skips the rest,
			// including the "&ui=" append.
			if (JSONConfig.MAP_URLS.size() != 0) {
				root = new StringBuffer(JSONConfig.MAP_URLS.get("root")
						+ JSONConfig.MAP_URLS.get("gljk").substring(0, JSONConfig.MAP_URLS.get("gljk").indexOf("&")));
				delUrl = JSONConfig.MAP_URLS.get("root")
						+ JSONConfig.MAP_URLS.get("wdglsc").substring(0,
								JSONConfig.MAP_URLS.get("wdglsc").indexOf("&"));
				delUrl += "&ui=" + ui + "&p=" + sp.getString("password", "") + "&si=";
			}
			root.append("&ui=" + ui);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty response adds nothing. A null "datas" sends message 2 in addition to the caller's
	 * own message, so the header refresh still sends message 0 with an empty list and clears the
	 * rows.
	 */
	private void addGridView(String url, String path, List<Map<String, String>> rows) {
		String res = HttpUtil.getResponse(url, path);
		if (!"".equals(res)) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				if (jsonObject.isNull("datas")) {
					handler.obtainMessage(2).sendToTarget();
				} else {
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					appendResultData(jsonArray, rows);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each element becomes a map with the keys id, title, desc (taken from createTime), ico2x and
	 * img (the config root plus ico). A missing key throws and ends the loop, but rows added
	 * before it are kept.
	 */
	private void appendResultData(JSONArray jsonArray, List<Map<String, String>> rows) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", jsonObject.getString("id"));
				map.put("title", jsonObject.getString("title"));
				map.put("desc", jsonObject.getString("createTime"));
				map.put("ico2x", jsonObject.getString("ico2x"));
				map.put("img", JSONConfig._instance.root + jsonObject.getString("ico"));
				rows.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 滑动到列表的最底端加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// currentIndex is incremented before the request, so the first footer refresh after a
		// header refresh asks for p=1. The header request sends no p value.
		currentIndex++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				addGridView(root + "&p=" + currentIndex, "", rows);
				handler.obtainMessage(1, rows).sendToTarget();
			}
		}).start();
	}

	/**
	 * 下拉刷新列表
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		currentIndex = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				addGridView(root.toString(), null, rows);
				handler.obtainMessage(0, rows).sendToTarget();
			}
		}).start();
	}

	@Override
	public void isSuccess(String isSuccess, int position) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (isSuccess.equals("success")) {
			handler.obtainMessage(3, position).sendToTarget();
		}
	}
}
