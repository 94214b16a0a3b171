/*
 * Shows the user's collected apps in a swipe-to-delete list filled straight from server pages. A
 * refresh thread fetches a page and hands the array to the main-thread handler, which turns each
 * entry into a string map in infos; the thread then posts a second message that ends the refresh
 * animation. Deleting a row sends a collect request with the app id and position, and the
 * collect(int,int) callback removes the row through the handler when its flag is 0. The view is
 * built once and reused across onCreateView calls.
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
import com.belvitro.assistant.activity.DetailsActivity;
import com.belvitro.assistant.adapter.SwipeAdapter;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.impl.IPraiseAndCollect;
import com.belvitro.assistant.impl.ImplPraiseAndCollect;
import com.belvitro.assistant.util.DialogFactory;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ViewUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏应用
 */
@SuppressLint("ValidFragment")
public class MyCollectAPPFragment extends Fragment implements IPraiseAndCollect,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	
	private SwipeListView lv;		
	private PullToRefreshView refreshView;
	private int currentIndex = 0;
	private SwipeAdapter rAdapter;
	/**
	 * Each row is a map with keys id, title, img, appIco2x, appLanguage and desc; the shared
	 * SwipeAdapter reads this same list.
	 */
	private List<Map<String,String>> infos = new ArrayList<Map<String,String>>();
	private int startX,startY;
    private View view;
    private StringBuffer root;
    private String ui;
    /**
     * Collect request URL ending in ci=, so the app id is appended directly; stays empty until
     * initRootUrl finds a filled configuration map.
     */
    private String isCollectURL = "";
    private Dialog mDialog = null;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	try{
    		// The inflated view is kept; a later call detaches it from its old parent so it can be
    		// attached again.
    		if(view == null){
	        	initRootUrl();
	        	view = inflater.inflate(R.layout.pull_refresh_del_listview, null);
	        	initRootUrl();
	        	refreshView = (PullToRefreshView) view.findViewById(R.id.outter);
	        	initListView();
	    		refreshView.setOnHeaderRefreshListener(this);
	    		refreshView.setOnFooterRefreshListener(this);
	    		refreshView.headerRefreshing();
    		}
    		ViewGroup parent = (ViewGroup)view.getParent();
    		if(null != parent){
    			parent.removeView(view);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return view;
	}
	
    /**
	 * 初始化listview
	 */
	private void initListView(){
		lv = (SwipeListView) view.findViewById(R.id.lv_show);
		lv.setEmptyView(view.findViewById(R.id.myText));
		rAdapter = new SwipeAdapter(getActivity(), infos, lv.getRightViewWidth(), "删除收藏");
		rAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
			public void onRightItemClick(View v, int position) {
				try{
					// Any earlier progress dialog is closed before a new one is shown; collect
					// closes it when the answer arrives.
					if( mDialog != null ){
						mDialog.dismiss();
						mDialog = null;
					}
					mDialog = DialogFactory.creatRequestDialog(getActivity(), "正在发送...");
					mDialog.show();
					ImplPraiseAndCollect implpac = new ImplPraiseAndCollect();
					// The row position travels with the request so the callback can remove the
					// right row.
					implpac.callBackCollect(isCollectURL+infos.get(position).get("id"), MyCollectAPPFragment.this,position);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});							
		lv.setAdapter(rAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Map<String,String> map = infos.get(position);
				Intent intent = new Intent(getActivity(), DetailsActivity.class);
		    	// The id is stored as text and converted to Integer; a non-numeric id throws here.
		    	intent.putExtra("id", Integer.valueOf(map.get("id")));
				MyCollectAPPFragment.this.startActivity(intent);
			}
		});
	}

    /**
     * 初始化 root url
     */
    private void initRootUrl(){
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		ui = sp.getLong("id", 0) + "";
		String password = sp.getString("password", "");
		// Nothing is built when the map is empty, leaving root null; onHeaderRefresh checks for
		// that before fetching.
		if(JSONConfig.MAP_URLS.size() != 0){
			root = new StringBuffer(JSONConfig.MAP_URLS.get("root")
					+JSONConfig.MAP_URLS.get("wdscjk").substring(0,JSONConfig.MAP_URLS.get("wdscjk").indexOf("&")));
			isCollectURL =  JSONConfig.MAP_URLS.get("root")
					+JSONConfig.MAP_URLS.get("scjk").substring(0,JSONConfig.MAP_URLS.get("scjk").indexOf("&"));
					
			// The collect request carries fixed t=0 and m=0 parameters, and the app id follows
			// ci=.
			isCollectURL += "&ui="+ui+"&p="+password+ "&t=" + "0" + "&m=0&ci=";
			root.append("&ui="+ui+"&p="+password+"&t=0");
		}
    }
    
	/**
	 * 加载数据
	 */
	private void addGridView(String url,String path) {
		String res = HttpUtil.getResponse(url, path);
		if(!"".equals(res)){
			try{
				JSONObject jsonObject = new JSONObject(res);
				if(jsonObject.isNull("datas")){
					handler.obtainMessage(2).sendToTarget();
				}else{
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					// Rows are added on the main thread as message 4, not on this worker thread.
					handler.obtainMessage(4, jsonArray).sendToTarget();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * 第一次加载数据和刷新更多数据
	 */
	private void appendResultData(JSONArray jsonArray){
		try{			
			for (int i=0; i<jsonArray.length(); i++) { 
				JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
				Map<String,String> map = new HashMap<String,String>();
				map.put("id", jsonObject.getString("id"));
				map.put("title", jsonObject.getString("title"));
				// The icon path gets the configured root prefix; any missing key throws and stops
				// the loop, keeping rows already added.
				map.put("img", JSONConfig._instance.root+jsonObject.getString("appIco"));
				map.put("appIco2x", jsonObject.getString("appIco2x"));
				map.put("appLanguage", jsonObject.getString("appLanguage"));
				map.put("desc", ViewUtil.getAppSize(jsonObject.getString("size")));
				infos.add(map);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 刷新更多数据
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		// Raised before the request, so the first footer refresh asks for pn=1.
		currentIndex++;
		new Thread(new Runnable() {
			public void run() {
				addGridView(root+"&pn="+currentIndex,"");
				// Posted after addGridView returns, so message 4 with the rows is already queued
				// and handled first.
				handler.obtainMessage(1).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 刷新新数据
	 */
	public void onHeaderRefresh(PullToRefreshView view) {
		infos.clear();
		// The emptied list is shown at once, before the new page arrives.
		rAdapter.notifyDataSetChanged();
		currentIndex = 0;
		new Thread(new Runnable() {
			public void run() {
				if(root != null) addGridView(root.toString(),null);
				handler.obtainMessage(0).sendToTarget();
			}
		}).start();
	}
	
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try{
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
						rAdapter.notifyDataSetChanged();
						refreshView.onFooterRefreshComplete();
						break;
					case 3:
						int position = (Integer)msg.obj;
						// getChildAt counts only visible rows, so the first visible position is
						// subtracted.
						lv.deleteItem(lv.getChildAt(position - lv.getFirstVisiblePosition()));
						infos.remove(position);
						rAdapter.notifyDataSetChanged();
						break;
					case 4:
						appendResultData((JSONArray) msg.obj);
						rAdapter.notifyDataSetChanged();
						break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	public void collect(int isFlag) {
		
	}

	public void praise(int praiseNum) {
		
	}

	/**
	 * Closes the progress dialog whatever the answer; the row is removed only when isFlag is 0,
	 * through message 3 so it happens on the handler's thread.
	 */
	public void collect(int isFlag,int position) {
		if( mDialog != null ){
			mDialog.dismiss();
			mDialog = null;
		}
		if(isFlag==0){
			handler.obtainMessage(3, Integer.valueOf(position)).sendToTarget();
		}
	}
}
