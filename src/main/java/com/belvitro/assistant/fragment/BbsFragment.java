/*
 * Game-circle forum screen with three tabs in one ListView: featured posts (index 0), the circle
 * list (1) and the user's circles (2). RefreshPage builds request URLs on a new thread and starts
 * one AsyncTask per tab. Each task's onPostExecute clears the list on a header refresh, appends
 * the parsed JSON, and sends message 0 or 1 to handler, which redraws the list and ends the
 * pull-to-refresh. nPage1 to nPage3 hold each tab's last loaded page. The view tree ll is built
 * once and returned again on later onCreateView calls. A login broadcast reloads the third tab.
 */
package com.belvitro.assistant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.belvitro.assistant.activity.BbsDetailGameActivity;
import com.belvitro.assistant.activity.MainActivity;
import com.belvitro.assistant.activity.SearchActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.CirclePartInfo;
import com.belvitro.assistant.model.GoodPostsInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.CircleListUtil;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.PostListUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class BbsFragment extends Fragment implements 
					PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	private PullToRefreshView refreshView; 
	private ListView listView;
	/**
	 * This list and the other two are locked while they are read and appended, because the adapter
	 * and the append methods both touch them.
	 */
	private List<GoodPostsInfo.DATA> goodPostInfos;
	private List<CirclePartInfo.DATA> circlePartInfos;
	private List<CirclePartInfo.DATA> myCircleInfos;
	private BaseAdapter myAdaper;
	/**
	 * Picks the list the adapter shows: 0 posts, 1 circles, 2 my circles; any other value shows no
	 * rows.
	 */
	public int index =0;
	/**
	 * Zero-based page counter; the URL asks for nPage1+1, so a value of 0 requests page 1.
	 */
	private int nPage1 =0;
	private int nPage2 = 0;
	private int nPage3 = 0;
	/**
	 * Cached root view. Non-null means setup has already run, so a recreated view skips loading
	 * data again.
	 */
	public LinearLayout ll;
	
	private String topUrl = "";
	
	private boolean isfirst=true;
	private MyReceiver myReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		try {
			// Sends message 0 with the screen title to MainActivity's static handler.
			MainActivity.sel.handler.obtainMessage(0, "游戏圈").sendToTarget();
			MainActivity activity = (MainActivity)getActivity();
			activity.setSearchBtnSee();
			activity.setSettingBtnUnSee();
			activity.searchType = SearchActivity.SearchType.ST_POST;
			// All setup, including the first data load and receiver registration, happens only
			// when no cached view exists.
			if (ll == null) {
				topUrl = JSONConfig._instance.root + JSONConfig._instance.appDownTop;
				goodPostInfos = new ArrayList<GoodPostsInfo.DATA>();
				circlePartInfos = new ArrayList<CirclePartInfo.DATA>();
				myCircleInfos = new ArrayList<CirclePartInfo.DATA>();
				ll = (LinearLayout) inflater.inflate( R.layout.bbs, container, false);
				View view = ll.findViewById(R.id.rl_bbs_tab);
				
				SizeUtil.setSize(getResources(), view, R.drawable.bg_strategy);
				
				listView = (ListView)ll.findViewById(R.id.lv_rank_list);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only the posts tab reacts to item clicks here. Rows of tab 2 set their
						// own click listener in getView, and tab 1 rows get none here.
						if (index==0)
						{
							GoodPostsInfo.DATA info  = goodPostInfos.get(position);
							
							PostListUtil.OnItemClick(getActivity(),2,info);
						}
					}
				});
				refreshView =(PullToRefreshView) ll.findViewById(R.id.rank);
				refreshView.setOnHeaderRefreshListener(this);
				refreshView.setOnFooterRefreshListener(this);
				
				RadioButton rb1 = (RadioButton) ll.findViewById(R.id.bt_bbs_essence);
				RadioButton rb2 = (RadioButton) ll.findViewById(R.id.bt_bbs_game);

				SizeUtil.setSize(getResources(), rb1, R.drawable.bbs_hot_btn1);
				rb1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switching tabs only changes index and redraws the rows already loaded;
						// nothing is fetched.
						index = 0;
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						listView.setSelection(0);
					}
				});
				SizeUtil.setSize(getResources(), rb2, R.drawable.bbs_game_btn1);
				rb2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						index = 1;
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						listView.setSelection(0);
					}
				});
				
				RadioButton rb3 = (RadioButton) ll.findViewById(R.id.bt_bbs_my);

				SizeUtil.setSize(getResources(), rb3, R.drawable.bbs_mycircle_btn1);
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
				


				// The busy indicator stays on until handler receives message 0 or 1.
				MainActivity.ShowBusy(true);
				

				// -1 loads all three tabs. Each finished task sends message 0, so the indicator is
				// hidden by whichever tab finishes first.
				this.RefreshPage(-1,true);
				// Once per fragment, like the lists it reloads; onDestroy unregisters it.
				registerBoradcastReceiver();

			}
			// A view that still has a parent cannot be added to a new container; Android throws an
			// IllegalStateException. The cached ll is therefore detached from its old parent
			// before it is returned.
			ViewGroup parent = (ViewGroup) ll.getParent();
			if (parent != null) {
				parent.removeView(ll);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null leaves the fragment without a view.
			return null;
		}

		return ll;
	}
	@Override
	public void onDestroy() {
		// myReceiver is null when registration never created it.
		if (myReceiver != null)
			getActivity().unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	public void registerBoradcastReceiver() {
		try {
		  IntentFilter myIntentFilter = new IntentFilter(); 
		  myIntentFilter.addAction("actionlogin"); //注册广播事件
		  //注册广播     
		  myReceiver = new MyReceiver();
		  this.getActivity().registerReceiver(myReceiver, myIntentFilter);    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Increments the current tab's counter before loading. For example, after the first load
	 * nPage1 is 0 (page 1), so a footer pull sets it to 1 and requests page 2, appending without
	 * clearing.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		if (index==0) nPage1+=1;
		if (index==1) nPage2+=1;
		if (index==2) nPage3+=1;
		RefreshPage(index,false);
	}
	/**
	 * Every method reads the list selected by index and locks that list, because appendData and
	 * the other append methods lock the same object.
	 */
	private class MyAdaper extends BaseAdapter {
		@Override
		public int getCount() {
			
			int n=0;
			if (index==0)
			synchronized (goodPostInfos) {
				n =  goodPostInfos.size();
			}
			else if (index==1)
				synchronized (circlePartInfos) {
					
					n =  circlePartInfos.size();
				}
			else if (index==2)
			{
				synchronized (myCircleInfos) {
					
					n =  myCircleInfos.size();
				}
			}
			return n;
		}

		@Override
		public Object getItem(int position) {
			// Always null; click handlers read the lists directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				
				
				
				if (index==0)
				synchronized (goodPostInfos) {
						
					GoodPostsInfo.DATA info = goodPostInfos.get(position);
					// Rows are built new by the list helpers on each call; the convertView passed
					// in is not reused.
					convertView = PostListUtil.GetView(getActivity(), info, false,false,2,true);
				}
				else if (index==1)
				{
					synchronized (circlePartInfos) {
						CirclePartInfo.DATA info = circlePartInfos.get(position);
						convertView = CircleListUtil.GetViewCirleLarge(getActivity(), null,  info);
						
					}
					
				}
				
				else if (index==2)
					synchronized (myCircleInfos) {
						// Final so the click listener below can use it after getView returns.
						final CirclePartInfo.DATA info = myCircleInfos.get(position);
						convertView = CircleListUtil.GetView(getActivity(), null,  info);
						
						convertView.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								
								Intent intent = new Intent(getActivity(),
										BbsDetailGameActivity.class);
								intent.putExtra("id", info.id);
								intent.putExtra("title", info.title);
								
								startActivity(intent);
							}});
					}
				else
					convertView = null;
				return convertView;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when an exception is caught, which gives the list a null row.
			return null;
		}
	}
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// On a login broadcast, only the my-circles tab is reloaded from page 1 and its
				// list is cleared.
				if(intent.getAction().equals("actionlogin")){    
					RefreshPage(2,true);
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	    }
	}	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		try {
			// Only the visible tab is reset and reloaded. onPostExecute also sets the counter to 0
			// when clearing.
			if (index==0) nPage1=0;
			if (index==1) nPage2=0;
			if (index==2) nPage3=0;
			RefreshPage(index,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the response into a new CirclePartInfo and appends its data in order. An empty
	 * response, a failed parse or a null data array leaves myCircleInfos unchanged.
	 */
	protected void appendDataMyCircle(String res) {
		if (!"".equals(res)) {
			synchronized (myCircleInfos) {
				CirclePartInfo info = new CirclePartInfo();
				if (JSONUtil.JsonToObject(res, info)) {
					
					if (info.data != null)
					{
						for (int i = 0; i < info.data.length; i++) {
							myCircleInfos.add(info.data[i]);
						}
					}
				}
			} 
		}
	}
	/**
	 * nIndex -1 loads all three tabs; 0, 1 or 2 loads only that tab. bRefreshHeader chooses
	 * between replacing the list and appending to it.
	 */
	void RefreshPage(final int nIndex,final boolean bRefreshHeader)
	{
		Thread t = new Thread(new Runnable() {
            @Override
            public void run() {                                         
            	Looper.prepare();//线程没有Looper,就要自己生成
            	try
            	{
			String url ;
				
				if (nIndex==0||nIndex==-1)
				{
					// "$0" becomes the page to fetch (counter plus 1) and "$1" becomes the current
					// user's id.
					url = JSONConfig._instance.root +
							JSONConfig._instance.goodPosts.replace("$0",""+(nPage1+1)).
							replace("$1",""+MyUserInfo.GetMyUserInfo(getActivity()).data.id);
					AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
						@Override
						protected String doInBackground(String... params) {
							return HttpUtil.getResponse(params[0], null);
						}
						@Override
						protected void onPostExecute(String result) {
								// The list is cleared only when the response arrives, so old rows
								// stay on screen until then.
								if (bRefreshHeader)
								{
									nPage1=0;
									goodPostInfos.clear();
								}
								appendData(result);
								// Message 0 ends the header refresh and message 1 ends the footer
								// refresh; both redraw the list.
								if (bRefreshHeader){
									handler.obtainMessage(0).sendToTarget();
								}else{
									handler.obtainMessage(1).sendToTarget();
								}
						}
					};
					task.execute(url);
				}
				
				if (nIndex==1||nIndex==-1)
				{
					// The circle URL uses "$0" for the page and "$2" for the current user's id.
					url = JSONConfig._instance.root +
							JSONConfig._instance.circlePart.replace("$0",""+(nPage2+1))
							.replace("$2",""+MyUserInfo.GetMyUserInfo(getActivity()).data.id);
					AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
						@Override
						protected String doInBackground(String... params) {
							return HttpUtil.getResponse(params[0], null);
						}
						@Override
						protected void onPostExecute(String result) {
							if (bRefreshHeader)
							{
								nPage2=0;
								circlePartInfos.clear();
							}
							appendDataCircle(result);
							if (bRefreshHeader){
								handler.obtainMessage(0).sendToTarget();
							}else{
								handler.obtainMessage(1).sendToTarget();
							}
						}
					};
					task.execute(url);
				}
				
				if (nIndex==2||nIndex==-1)
				{
					// The user-circles URL takes two ids: "$1" from the user saved in the
					// "userInfo" preferences and "$2" from MyUserInfo.GetMyUserInfo.
					final MyUserInfo userinfo =new MyUserInfo();
					SharedPreferences sp = getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
					userinfo.LoadFromPerference(sp);

					url = JSONConfig._instance.root +
							JSONConfig._instance.userCircle.replace("$0",""+(nPage3+1)).replace("$1",""+userinfo.data.id)
									.replace("$2",""+MyUserInfo.GetMyUserInfo(getActivity()).data.id);
					AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
						@Override
						protected String doInBackground(String... params) {
							return HttpUtil.getResponse(params[0], null);
						}
						@Override
						protected void onPostExecute(String result) {
							if (bRefreshHeader)
							{
								nPage3=0;
								myCircleInfos.clear();
							}
							appendDataMyCircle(result);
							if (bRefreshHeader){
								handler.obtainMessage(0).sendToTarget();
							}else{
								handler.obtainMessage(1).sendToTarget();
							}
						}
					};
					task.execute(url);
				}
            	}catch(Exception ex)
            	{
            		ex.printStackTrace();
            		// Any exception while building URLs or starting tasks still sends message 0,
            		// so the refresh spinner and busy indicator are stopped.
            		handler.obtainMessage(0).sendToTarget();
            	}
			}
		});
		t.start();
	}

        
	
	/**
	 * Same parse-and-append rule as appendDataMyCircle, for the featured posts list.
	 */
	private void appendData(String res) {
		if (!"".equals(res)) {
			synchronized (goodPostInfos) {
				GoodPostsInfo info = new GoodPostsInfo();
				if (JSONUtil.JsonToObject(res, info)) {
					
					if (info.data != null)
					{
						for (int i = 0; i < info.data.length; i++) {
							goodPostInfos.add(info.data[i]);
						}
					}
				}
			} 
		}
	}
	/**
	 * Same parse-and-append rule, for the circle list.
	 */
	private void appendDataCircle(String res) {
		if (!"".equals(res)) {
			synchronized (circlePartInfos) {
				CirclePartInfo info = new CirclePartInfo();
				if (JSONUtil.JsonToObject(res, info)) {
					
					if (info.data != null)
					{
						for (int i = 0; i < info.data.length; i++) {
							circlePartInfos.add(info.data[i]);
						}
					}
				}
			} 
		}
	}
	/**
	 * Created when the fragment is constructed, so it runs on that thread's Looper. Both messages
	 * redraw the list and hide the busy indicator; other message codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
					refreshView.onHeaderRefreshComplete();
					MainActivity.ShowBusy(false);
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
}
