/*
 * Shows a three-tab list of strategy posts, keeping one post list and one page counter per tab and
 * displaying whichever tab `index` selects. The layout is built once in onCreateView, and that
 * first build loads page 1 of all three tabs. Pulling down reloads the visible tab from its first
 * page; pulling up fetches that tab's next page and appends it. Each network reply arrives in an
 * AsyncTask's onPostExecute, passes through appendData into infos, and then posts a message to
 * handler, which refreshes the adapter and ends the refresh animation.
 */
package com.belvitro.assistant.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.MainActivity;
import com.belvitro.assistant.activity.SearchActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.GoodPostsInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.PostListUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

// 攻略模块
public class StrategyFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
    
	ListView listView;
	PullToRefreshView refreshView;
	MyAdaper myAdaper;
	LinearLayout rootLayout;
	/**
	 * One post list per tab, indexed 0..2 like `index`; each list is created in onCreateView
	 * before any load starts.
	 */
	private List<GoodPostsInfo.DATA>[] infos = new List[3];
	/**
	 * Selected tab, 0..2. The adapter and the item click both read infos[index], so changing this
	 * value and notifying the adapter switches what the list shows.
	 */
	private int index;
	/**
	 * Zero-based counter of the last page fetched for each tab. URLs send nPage+1, so after a
	 * reset the first request asks for page 1.
	 */
	private int[] nPage = new int[3];
	
	private String topUrl = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		try {
		
			// Sends the title text to the activity's handler as message 0.
			MainActivity.sel.handler.obtainMessage(0, "攻略").sendToTarget();	
			MainActivity currentActivity = (MainActivity)getActivity();
			currentActivity.setSearchBtnSee();
			currentActivity.setSettingBtnUnSee();
			currentActivity.searchType = SearchActivity.SearchType.ST_STRATEGY;
		
			// The inflated layout and loaded lists are kept in fields, so a later call returns the
			// earlier view and data without fetching again.
			if(rootLayout == null) {
				index = 0;
	    		topUrl = JSONConfig._instance.root+JSONConfig._instance.raiders;
				
				for(int i=0; i<infos.length; i++) {
					infos[i] = new ArrayList<GoodPostsInfo.DATA>();
				}
				
				rootLayout = (LinearLayout)inflater.inflate(R.layout.strategy, container, false);
			
		        listView = (ListView) rootLayout.findViewById(R.id.lv_rank_list);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						GoodPostsInfo.DATA info = infos[index].get(position);
						PostListUtil.OnItemClick(getActivity(), 1, info);
					}
				});
				
				
				refreshView = (PullToRefreshView)rootLayout.findViewById(R.id.rank);
	            refreshView.setOnHeaderRefreshListener(this);
	            refreshView.setOnFooterRefreshListener(this);
	            
	            View strategyTop = rootLayout.findViewById(R.id.rl_strategy_tab);
				SizeUtil.setSize(getResources(), strategyTop, R.drawable.bg_strategy);
				
				RadioButton rb1 = (RadioButton)rootLayout.findViewById(R.id.bt_update);
				SizeUtil.setSize(getResources(), rb1, R.drawable.strategy_update_btn1);
				rb1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each tab button follows the same steps: set the index, have the adapter
						// re-read the new tab's list, then scroll back to the top.
						index = 0;
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						listView.setSelection(0);
					}
				});
				RadioButton rb2 = (RadioButton)rootLayout.findViewById(R.id.bt_evaluate);
				SizeUtil.setSize(getResources(), rb2, R.drawable.strategy_evaluate_btn1);
				rb2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						index = 1;
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						listView.setSelection(0);
					}
				});
				RadioButton rb3 = (RadioButton)rootLayout.findViewById(R.id.bt_news);
				SizeUtil.setSize(getResources(), rb3, R.drawable.strategy_news_btn1);
				rb3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						index = 2;
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						listView.setSelection(0);
					}
				});

				myAdaper = new MyAdaper();
				listView.setAdapter(myAdaper);
				
				
				// The busy indicator is cleared by handler message 0, which the first of the three
				// initial loads to finish sends.
				MainActivity.ShowBusy(true);
				LoadData(-1);
			}
			
			// A View can have only one parent, so the reused layout is removed from its old
			// container before it is returned.
			ViewGroup parent = (ViewGroup) rootLayout.getParent();
			if (parent != null) {
				parent.removeView(rootLayout);
			}
			
			return rootLayout;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		final int index = this.index; // the tab pulled, though another is chosen before its page comes
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					
					String url = "";
					
					switch(index) {
					case 0:
						// The raiders template holds placeholders: $0 is the page number, $1 the
						// tab number and $2 the user id. For example, with nPage[0] at 0 after a
						// reset, the pre-increment sets it to 1 and the URL asks for page 2.
						url = JSONConfig._instance.root+JSONConfig._instance.raiders.replace("$0", (++nPage[index]+1)+"").replace("$1", "0").replace("$2", MyUserInfo.GetMyUserInfo(getActivity()).data.id+"");
						break;
					case 1:
						url = JSONConfig._instance.root+JSONConfig._instance.raiders.replace("$0", (++nPage[index]+1)+"").replace("$1", "1").replace("$2", MyUserInfo.GetMyUserInfo(getActivity()).data.id+"");
						break;
					case 2:
						url = JSONConfig._instance.root+JSONConfig._instance.raiders.replace("$0", (++nPage[index]+1)+"").replace("$1", "2").replace("$2", MyUserInfo.GetMyUserInfo(getActivity()).data.id+"");
						break;
					}
					
					new AsyncTask<String, Void, String>() {
						@Override
						protected String doInBackground(String... params) {
							
				    		return HttpUtil.getResponse(params[0], null);
						}

						@Override
						protected void onPostExecute(String res) {
							// Rows are appended before the message is sent, so the adapter already
							// sees them when it is notified.
							appendData(res, index);
							handler.obtainMessage(1).sendToTarget();
						}
					}.execute(url);
					

				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}).start();
	}

	/**
	 * Message 0 ends a header (reload) refresh and message 1 ends a footer (next page) refresh;
	 * both make the adapter re-read the current tab.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 0:
						MainActivity.ShowBusy(false);
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						refreshView.onHeaderRefreshComplete();
						break;
					case 1:
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						refreshView.onFooterRefreshComplete();
						MainActivity.ShowBusy(false);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads only the visible tab; LoadData(-1) is used only on the first build to load all
		// three.
		LoadData(index);
	}
	
	// 加载新的攻略数据
	void LoadData(final int idx) {
		try {
			String url = "";
			// An idx of -1 matches all three blocks, so every tab reloads; 0, 1 or 2 reloads only
			// that tab. Each block resets its counter first, so the request asks for page 1.
			if(idx == 0 || idx == -1) {
				
				nPage[0] = 0;
				url = JSONConfig._instance.root+JSONConfig._instance.raiders.replace("$0", (nPage[0]+1)+"").replace("$1", "0").replace("$2", MyUserInfo.GetMyUserInfo(getActivity()).data.id+"");
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						
			    		return HttpUtil.getResponse(params[0], null);
					}

					@Override
					protected void onPostExecute(String res) {
						// The list is cleared only when the reply arrives, so the old rows stay
						// visible while the request runs.
						infos[0].clear();
						nPage[0] = 0;
						appendData(res, 0);
						handler.obtainMessage(0).sendToTarget();
					}
				}.execute(url);
			}
			
			if(idx == 1 || idx == -1) {
				
				nPage[1] = 0;
				url = JSONConfig._instance.root+JSONConfig._instance.raiders.replace("$0", (nPage[1]+1)+"").replace("$1", "1").replace("$2", MyUserInfo.GetMyUserInfo(getActivity()).data.id+"");
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						
			    		return HttpUtil.getResponse(params[0], null);
					}

					@Override
					protected void onPostExecute(String res) {
						infos[1].clear();
						nPage[1] = 0;
						appendData(res, 1);
						handler.obtainMessage(0).sendToTarget();
					}
				}.execute(url);
			}
			
			if(idx == 2 || idx == -1) {
				
				nPage[2] = 0;
				url = JSONConfig._instance.root+JSONConfig._instance.raiders.replace("$0", (nPage[2]+1)+"").replace("$1", "2").replace("$2", MyUserInfo.GetMyUserInfo(getActivity()).data.id+"");
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						
			    		return HttpUtil.getResponse(params[0], null);
					}

					@Override
					protected void onPostExecute(String res) {
						infos[2].clear();
						nPage[2] = 0;
						appendData(res, 2);
						handler.obtainMessage(0).sendToTarget();
					}
				}.execute(url);
			}
		} catch (Exception e) {
			// If building a request throws, message 0 is still sent, so the busy indicator and the
			// header animation both end.
			handler.obtainMessage(0).sendToTarget();
		}
	}
	
	private void appendData(final String res, int idx) {
		// An empty response, a failed JSON parse or a missing data array all leave the tab's list
		// unchanged.
		if("".equals(res))
			return;
		
		GoodPostsInfo info = new GoodPostsInfo();
		if(JSONUtil.JsonToObject(res, info)) {
			if(info.data==null)
				return;
			
			// Locks the tab's list while the new page's entries are added in reply order.
			synchronized (infos[idx]) {
 				for(int i=0; i<info.data.length; i++) {
				    infos[idx].add(info.data[i]);
				}
			}
		}
	}
	
	private class MyAdaper extends BaseAdapter{
		
		@Override
		public int getCount() {
			// Both the count and the rows come from the selected tab, so one adapter serves all
			// three tabs.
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
			GoodPostsInfo.DATA info = infos[index].get(position);
			return PostListUtil.GetView(getActivity(), info, false, false, 1, false);
		}
	}
}
