/*
 * Lists the signed-in user's collected entries with t=1, each row showing a head image, a title
 * and a line of 达人值, praise and share counts, in a pull-to-refresh swipe list. onCreateView builds
 * the list and delete URLs from saved credentials, wires the list, then starts a header refresh.
 * Fetches run on new threads that post the JSON array or a completion code to handler, which
 * appends rows, removes deleted ones and ends the refresh indicators. The right-hand button sends
 * a delete through ImplPraiseAndCollect, answered by collect(int, int).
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
import android.widget.AdapterView.OnItemClickListener;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.HeadMapSharedShowActivity;
import com.belvitro.assistant.adapter.SwipeAdapter;
import com.belvitro.assistant.adapter.SwipeAdapter.onRightItemClickListener;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.impl.IPraiseAndCollect;
import com.belvitro.assistant.impl.ImplPraiseAndCollect;
import com.belvitro.assistant.util.DialogFactory;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.PullToRefreshView.OnFooterRefreshListener;
import com.belvitro.assistant.view.PullToRefreshView.OnHeaderRefreshListener;
import com.belvitro.assistant.view.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyCollectPicFragment extends Fragment implements IPraiseAndCollect,OnHeaderRefreshListener,OnFooterRefreshListener {

	private int startX;
	private int startY;

	// 当前页索引
	private int currentIndex = 0;

	// 所有结果信息
	private List<Map<String, String>> infos = new ArrayList<Map<String, String>>();

	/**
	 * Kept across onCreateView calls so the loaded rows survive a view rebuild.
	 */
	private View view;
	// 拉动式刷新容器布局
	private PullToRefreshView refreshView;

	private SwipeListView lv;
	private SwipeAdapter rAdapter;
	private String ui;
	/**
	 * Ends with "&ci=", so the tapped row's id completes the delete request.
	 */
	private String isCollectURL="";
	
	/**
	 * One dialog at a time covers a pending delete until collect(int, int) closes it.
	 */
	private Dialog mDialog=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == view) {
			// 获取用户的信息
			initRootUrl();
			view = inflater.inflate(R.layout.pull_refresh_del_listview, null);
			initRootUrl();
			refreshView = (PullToRefreshView) view.findViewById(R.id.outter);
			// 初始化ListView视图
			initListView();
			// 设置监听器，下拉刷新和上拉加载更多
			refreshView.setOnHeaderRefreshListener(this);
			refreshView.setOnFooterRefreshListener(this);
			// 自动刷新
			refreshView.headerRefreshing();
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) { 
					Intent intent = new Intent(getActivity(),HeadMapSharedShowActivity.class);
					intent.putExtra("id", infos.get(position).get("id"));
					startActivity(intent);
					
				}
			});
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	
	/**
	 * Paged list URL before "&pn="; stays null if the URL map was empty.
	 */
	private StringBuffer root;
	private void initListView() {
		lv = (SwipeListView) view.findViewById(R.id.lv_show);
		// 设置为没有网格数据返回时显示的文本框
		lv.setEmptyView(view.findViewById(R.id.myText));
		rAdapter = new SwipeAdapter(getActivity(), infos, lv.getRightViewWidth(),"删除收藏");
		rAdapter.setOnRightItemClickListener(new onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// A dialog left from an earlier tap is closed before a new one opens.
				if(mDialog != null){
					mDialog.dismiss();
					mDialog=null;
				}
				mDialog =DialogFactory.creatRequestDialog(getActivity(), "正在发送...");
				mDialog.show();
				ImplPraiseAndCollect implpac = new ImplPraiseAndCollect();
				// The position travels with the request so the matching row can be removed later.
				implpac.callBackCollect(isCollectURL+infos.get(position).get("id"), MyCollectPicFragment.this,position);
			}
		});
		lv.setAdapter(rAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> map = infos.get(position);
				Intent intent = new Intent(getActivity(), HeadMapSharedShowActivity.class);
				intent.putExtra("id", map.get("id"));
				intent.putExtra("userId", map.get("userId"));
				startActivity(intent);
			}
		});
	}

	private void initRootUrl(){
		SharedPreferences sp = getActivity().getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		// With no saved id the user parameter is "0".
		ui = sp.getLong("id", 0) + "";
		String password = sp.getString("password", "");

		if (JSONConfig.MAP_URLS.size() != 0) {
			// Only the part of each configured URL before its first '&' is kept; a URL without '&'
			// makes substring throw.
			root = new StringBuffer(JSONConfig.MAP_URLS.get("root")
					+ JSONConfig.MAP_URLS.get("wdscjk").substring(0,
							JSONConfig.MAP_URLS.get("wdscjk").indexOf("&")));

			isCollectURL = JSONConfig.MAP_URLS.get("root")
					+ JSONConfig.MAP_URLS.get("scjk").substring(0,
							JSONConfig.MAP_URLS.get("scjk").indexOf("&"));
			// t is 1 for this list, and the delete URL ends at ci= for the row id.
			isCollectURL+= "&ui="+ui+"&p="+password+"&t="+"1"+"&m=0&ci=";
			root.append("&ui=" + ui + "&p=" + password + "&t=" + "1");
		}
	}
	/*
	 * 向ListView中插入json数据的方法
	 */
	@SuppressWarnings("unchecked")
	private void addGridView(String url, String path) {
		// On the worker thread; an empty response skips parsing and posts nothing.
		String res = HttpUtil.getResponse(url, path);
		if (!"".equals(res)) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				if (jsonObject.isNull("datas")) {
					// Code 2 ends the footer indicator when datas is absent or null.
					handler.obtainMessage(2).sendToTarget();
				} else {
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					// Parsing into rows waits for handler case 4.
					handler.obtainMessage(4, jsonArray).sendToTarget();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/*
	 * 解析json数组并加入结果信息
	 */
	private void appendResultData(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// opt returns null for a missing index, but i stays below length().
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", jsonObject.getString("id"));
				map.put("nickName", jsonObject.getString("nickName"));
				map.put("title", jsonObject.getString("title"));
				map.put("daren", jsonObject.getString("daren"));
				map.put("share", jsonObject.getString("share"));
				// The head path is stored as returned, with no root prefix.
				map.put("img", jsonObject.getString("head"));
				map.put("praise", jsonObject.getString("praise"));
				map.put("userId", jsonObject.getString("userId"));
				// Built from values already stored, e.g. daren 5, praise 3, share 2 gives "达人值：5
				// 被赞：3 分享：2".
				map.put("desc", "达人值：" + map.get("daren") + " 被赞："
						+ map.get("praise") + " 分享："+ map.get("share"));
				// A missing key throws before this add, and the outer catch drops the remaining
				// entries.
				infos.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void praise(int praiseNum) {
		
	}

	@Override
	public void collect(int isFlag) {
		
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Page index advances before the request, giving pn=1 on the first pull-up.
		currentIndex++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				addGridView(root + "&pn=" + currentIndex, "");
				// Follows the data message from the same thread, so rows land before the footer
				// closes.
				handler.obtainMessage(1).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Clearing here, before the worker starts, leaves the adapter matching the empty list.
		infos.clear();
		rAdapter.notifyDataSetChanged();
		currentIndex = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null root skips the request, but code 0 is still sent to stop the spinner.
				if (root != null) addGridView(root.toString(), null);
				handler.obtainMessage(0).sendToTarget();
			}
		}).start();
	}

	/**
	 * Built with the looper of the thread creating the fragment; infos is appended and trimmed
	 * only inside these cases or the header refresh.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				rAdapter.notifyDataSetChanged();
				refreshView.onHeaderRefreshComplete();
				break;
			case 1:
				rAdapter.notifyDataSetChanged();
				refreshView.onFooterRefreshComplete();
				break;
			case 2:
				// 当json中datas不存在时
				rAdapter.notifyDataSetChanged();
				refreshView.onFooterRefreshComplete();
				break;
			
			case 3:
				int position =(Integer) msg.obj;
				// The position is shifted by the first visible position to find the row's child
				// view, e.g. 7 with first visible 5 gives child 2.
				lv.deleteItem(lv.getChildAt(position - lv.getFirstVisiblePosition()));
				// Removed before notify so the adapter sees the smaller list.
				infos.remove(position);
				rAdapter.notifyDataSetChanged();
				break;
			case 4:
				// 在主线程把解析结果加入列表
				appendResultData((JSONArray) msg.obj);
				rAdapter.notifyDataSetChanged();
				break;
		    }
		}
	};


	@Override
	public void collect(int isFlag, int position) {
		if(mDialog != null){
			mDialog.dismiss();
			mDialog=null;
		}
		 // A flag other than 0 leaves the row and only closes the dialog.
		 if(isFlag==0){
			 handler.obtainMessage(3, position).sendToTarget();
		 }
	}

	
}
