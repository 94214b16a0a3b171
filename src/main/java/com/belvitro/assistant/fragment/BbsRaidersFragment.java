/*
 * A fragment that shows a paged list of posts read as JSON, with pull-down to reload and pull-up
 * to load more. onCreateView builds the layout once, builds the request URL from
 * JSONConfig.MAP_URLS plus the constructor's parameters, and starts a header refresh. Each refresh
 * runs the HTTP call on a new thread, parses the "datas" array into GoodPostsInfo rows and posts
 * them to the handler. The handler replaces (what 0) or appends to (what 1) the shared infos list
 * and notifies the adapter, which reads each item's data[0].
 */
package com.belvitro.assistant.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.RaiDersShowDetailActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.GoodPostsInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.util.TimeUtil;
import com.belvitro.assistant.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BbsRaidersFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener  {

	private View				view;

	private ListView lv;
	/**
	 * Page counter: header refresh resets it to 0, and each footer load raises it before the
	 * request, so the first extra page asks for p=1.
	 */
	private int currentIndex = 0;
	/**
	 * Base request URL; if MAP_URLS is empty at init it holds only the appended parameters.
	 */
	private StringBuffer root = new StringBuffer();
	private PullToRefreshView refreshView;
	private List<GoodPostsInfo> infos = new ArrayList<GoodPostsInfo>();
	
	
	private Map<String,String> paramsMap = new HashMap<String,String>();
	public BbsRaidersFragment(){}
	public BbsRaidersFragment(HashMap<String, String> valueMap) {
		this.paramsMap = valueMap;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result;
		try {
			// The view is kept across calls so the loaded rows survive; it is inflated and
			// refreshed only the first time.
			if (view == null) {
				view = inflater.inflate(R.layout.pull_refresh_listview, null);
				initRootUrl();

				refreshView = (PullToRefreshView) view
						.findViewById(R.id.outter);
				lv = (ListView) view.findViewById(R.id.lv_show);
				lv.setEmptyView(view.findViewById(R.id.myText));
				refreshView.setOnHeaderRefreshListener(this);
				refreshView.setOnFooterRefreshListener(this);

				lv.setAdapter(new MyAdaper());
				
				refreshView.headerRefreshing();
			}
			
			// A kept view may still sit in the previous container, and a view with a parent cannot
			// be added again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			result = view;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	
	private StringBuffer initRootUrl(){
		if(JSONConfig.MAP_URLS.size()!=0){
			// Keeps gljk up to its first "&": root "R" and gljk "G?k=1&p=0" give "RG?k=1". If gljk
			// has no "&", substring(0, -1) throws and onCreateView returns null.
			root = new StringBuffer(JSONConfig.MAP_URLS.get("root")+JSONConfig.MAP_URLS.get("gljk").substring(0, JSONConfig.MAP_URLS.get("gljk").indexOf("&")));
		}
		if(paramsMap!=null){
			for (Iterator<String> i = paramsMap.keySet().iterator(); i.hasNext();){
				String k = i.next();
				// Each pair is appended as &k=v without encoding, in HashMap order.
				root.append("&"+k+"="+paramsMap.get(k));
			}
		}
		return root;
	}

	private void addGridView(String getUrl,String path,List<GoodPostsInfo> rows){
		String res = HttpUtil.getResponse(getUrl, path);
		// On an empty response nothing is added, yet the caller still posts the empty rows, so a
		// header refresh clears the list.
		if(!"".equals(res)){
			try {
				JSONObject jsonObject = new JSONObject(res);
				// Message 2 has no case in handleMessage, so only the caller's later message
				// reaches the list.
				if(jsonObject.isNull("datas")){// 没有信息
					handler.obtainMessage(2).sendToTarget();
				}else{
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					appendResultData(jsonArray, rows);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void appendResultData(JSONArray jsonArray, List<GoodPostsInfo> rows) {
		try {
			for(int i = 0; i < jsonArray.length(); i ++){
				// A non-object entry throws here; the rows parsed before it are kept.
				JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
				
				GoodPostsInfo info = new GoodPostsInfo();
				JSONUtil.JsonToObject(jsonObject.toString(), info); // the strategy in data[0]
				rows.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		new Thread(new Runnable() {
			public void run() {
				currentIndex = currentIndex + 1;
				List<GoodPostsInfo> rows = new ArrayList<GoodPostsInfo>();
				addGridView(root + "&p=" + currentIndex,"",rows);
				// Sent even when rows is empty so the footer spinner always stops.
				handler.obtainMessage(1, rows).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		currentIndex = 0;
		new Thread(new Runnable() {
			public void run() {
				// The first page is read on the worker thread; message 0 replaces the list with it
				// and tells the adapter.
				List<GoodPostsInfo> rows = new ArrayList<GoodPostsInfo>();
				// The first page goes without a "p" parameter; footer pages add "&p=".
				addGridView(root.toString(),"/assistant/json/raiders.list",rows);
				handler.obtainMessage(0, rows).sendToTarget();
			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread creating the
	 * fragment; infos is changed only here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					infos.clear();
					infos.addAll((List<GoodPostsInfo>) msg.obj);
					((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
					refreshView.onHeaderRefreshComplete();
					break;
				case 1:
					// Footer pages are appended after the rows already shown.
					infos.addAll((List<GoodPostsInfo>) msg.obj);
					((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
					refreshView.onFooterRefreshComplete();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private class MyAdaper extends BaseAdapter {
		private static final String TAG = "BbsCircleFragment";

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			// The list does not use getItem or getItemId; getView reads infos directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			try {
				// A recycled row already carries its ViewHolder in its tag, so only new rows are
				// inflated and looked up.
				if (convertView != null) {
					view = convertView;
					Log.i(TAG, "使用历史缓存的view对象" + position);
				} else {
					Log.i(TAG, "创建新的view对象" + position);
					view = LayoutInflater.from(getActivity()).inflate(R.layout.bbs_raiders_item, null);
					
					ViewHolder holder = new ViewHolder();
					holder.appIcon=(ImageView) view.findViewById(R.id.app_icon);
					SizeUtil.setSize(getResources(), holder.appIcon,R.drawable.app_icon_def);
					holder.appName=(TextView) view.findViewById(R.id.app_name);
					holder.appTime=(TextView) view.findViewById(R.id.app_time);
					view.setTag(holder);
				}
				final GoodPostsInfo info = infos.get(position);
				ViewHolder holder = (ViewHolder) view.getTag();
				// Each item needs at least one data entry; an empty or null array throws and this
				// row's view becomes null.
				holder.appName.setText(info.data[0].title);
				holder.appTime.setText(TimeUtil.getTime(info.data[0].createTime));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),RaiDersShowDetailActivity.class);
						// The detail screen gets the first entry's id as a string extra named
						// "id".
						intent.putExtra("id", info.data[0].id + "");
						startActivity(intent);
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				view = null;
			}
			return view;
		}
	}
	class ViewHolder{
		ImageView appIcon;
		TextView appName;
		TextView appTime;
	}
}
