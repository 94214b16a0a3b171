/*
 * Shows another player's profile (avatar, nickname, level, life value, fan count and follow state)
 * above one list that switches among three tabs: circles, the player's posts and collected posts.
 * onCreate wires the views and listeners, then calls LoadData(true, -1), which fetches the profile
 * and all three lists on AsyncTasks that parse JSON on a worker thread and update shared lists and
 * views in onPostExecute. The adapter reads the shared tab index nIndex to pick its list, and the
 * pull-to-refresh callbacks reset or advance that tab's page counter before reloading. A follow
 * button toggles following through a submitted post, and a letter button opens a conversation with
 * the player.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.CirclePartInfo;
import com.belvitro.assistant.model.GoodPostsInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.ProtocolBase;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserAttention;
import com.belvitro.assistant.model.UserInfo;
import com.belvitro.assistant.util.CircleListUtil;
import com.belvitro.assistant.util.Contanst;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.PostListUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;

import java.util.ArrayList;

public class PlayerInfoActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	/**
	 * Id of the player being viewed, read from the "id" intent extra; it fills the $1 slot of
	 * every request URL and is compared with the logged-in user's id to hide the letter button on
	 * one's own profile.
	 */
	int id;
	RelativeLayout laybusy;
	MyUserInfo myinfo;
	TextView txtname;
	TextView txtfans;
	TextView txtlevel;
	TextView txtdlz;
	TextView txtTitle;
	/**
	 * Zero-based page counters for the circle, post and collect tabs; requests send counter + 1,
	 * so a counter of 0 asks for page 1.
	 */
	int nPage1 = 0;
	int nPage2 = 0;
	int nPage3 = 0;
	/**
	 * Selected tab: 0 circles, 1 posts, 2 collections. The adapter, item clicks and both refresh
	 * callbacks branch on it.
	 */
	int nIndex = 0;
	/**
	 * Starts as an empty UserInfo so it is never null before the profile arrives; its data stays
	 * null until then, which the follow and letter handlers check before using it.
	 */
	UserInfo hisinfo = new UserInfo();

	ArrayList<CirclePartInfo.DATA> MyCircleList = new ArrayList<CirclePartInfo.DATA>();
	ArrayList<GoodPostsInfo.DATA> MyPostList = new ArrayList<GoodPostsInfo.DATA>();
	ArrayList<GoodPostsInfo.DATA> MyCollectList = new ArrayList<GoodPostsInfo.DATA>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playerinfo);
		
		View view = findViewById(R.id.rl_pi_tab);
		SizeUtil.setSize(getResources(), view, R.drawable.bg_strategy);  
		
		id = getIntent().getExtras().getInt("id");
		
		laybusy = (RelativeLayout) findViewById(R.id.lay_busy);
		// Giving the busy overlay a click listener makes it clickable, so taps while it is shown
		// land on it instead of on the views beneath.
		laybusy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		myinfo = MyUserInfo.GetMyUserInfo(this);
		
		txtname = (TextView)findViewById(R.id.txt_name);
		txtfans = (TextView)findViewById(R.id.txt_fanscount);
		txtlevel = (TextView)findViewById(R.id.txt_level);
		txtdlz = (TextView)findViewById(R.id.txt_dlz);
		
		RelativeLayout laytitle = (RelativeLayout)findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		
		ImageView imgback = (ImageView)findViewById(R.id.back);
		SizeUtil.setSize(getResources(), imgback, R.drawable.logo);
		
		ImageView imgsendletter = (ImageView)findViewById(R.id.send_letter);
		SizeUtil.setSize(getResources(), imgsendletter, R.drawable.send_letter_btn1);
		
		// No letter button on one's own profile, since it would address the current user.
		if (id == MyUserInfo.GetMyUserInfo(this).data.id){
			imgsendletter.setVisibility(View.INVISIBLE);
		}else{
			imgsendletter.setVisibility(View.VISIBLE);
		}
		
		RadioButton btn1 = (RadioButton)findViewById(R.id.bt_circle);
		SizeUtil.setSize(getResources(), btn1, R.drawable.playerinfo_tab1_1);                                                      
		RadioButton btn2 = (RadioButton)findViewById(R.id.bt_post);
		SizeUtil.setSize(getResources(), btn2, R.drawable.playerinfo_tab2_1);                                                      
		RadioButton btn3 = (RadioButton)findViewById(R.id.bt_collect);
		SizeUtil.setSize(getResources(), btn3, R.drawable.playerinfo_tab3_1);                                                      

		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching tabs only changes nIndex and tells the adapter to re-read it; no
				// request is made, so the tab shows whatever was loaded for it so far.
				nIndex = 0;
				((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
				listview.setSelection(0); 
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nIndex = 1;
				((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
				listview.setSelection(0); 
			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nIndex = 2;
				((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
				listview.setSelection(0); 
			}
		});

		final Button btnFans =(Button) findViewById(R.id.btn_fans);
		SizeUtil.setSize(getResources(), btnFans, R.drawable.player_fans_add);
		
		btnFans.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// A stored user id of 0 is treated as not logged in, and a toast asks the user to
				// log in.
				if ((MyUserInfo.GetMyUserInfo(PlayerInfoActivity.this).data.id == 0) || ("".equals(MyUserInfo.GetMyUserInfo(PlayerInfoActivity.this).data.id + ""))){
					Toast.makeText(PlayerInfoActivity.this, "还未登录，请先登录",Toast.LENGTH_SHORT).show();
				}
				else
				{       	
					// Without a loaded profile the current follow state is unknown, so no request
					// is sent.
					if (hisinfo == null || hisinfo.data == null) return;
					
					UserAttention ua = new UserAttention();
					ua.userId = id;
					// The requested state is the opposite of the current one: focus 1 (following)
					// sends 0 to unfollow, anything else sends 1 to follow.
					ua.state = ((hisinfo.data.focus == 1)?0:1);
					 //提交信息
			    	String json = SubmitPost.GetPostString(PlayerInfoActivity.this, ua);
			    	new AsyncTask<String, Integer, ProtocolBase> (){
			    		@Override
			    		protected ProtocolBase doInBackground(String... params) {

			    			// An empty response is taken as a failed request and reported with a
			    			// failure toast in onPostExecute.
			    			String json = HttpUtil.submitData(params[0], JSONConfig._instance.root + JSONConfig._instance.userAttention);
			    			
			    			if ("".equals(json)){
			    				return null;
			    			}else{
			    				ProtocolBase data = new ProtocolBase();
			    				JSONUtil.JsonToObject(json, data);
			        			return data;
			    			}
			    		}
			    		
			    		@Override
			            protected void onPostExecute(ProtocolBase result) {
			    			if (result == null)
			    			{
			    				Toast.makeText(PlayerInfoActivity.this, "关注失败",Toast.LENGTH_LONG).show();
			    			}
			    			else
			    			{
			    				// Local state changes only when the server answers with mark 1;
			    				// then focus flips and the fan count moves by one, e.g. following
			    				// a player with 10 fans shows 11 and the added background.
			    				if (result.mark == 1){
			    					
			    					hisinfo.data.focus = (hisinfo.data.focus == 1)?0:1;
						    		if (hisinfo.data.focus != 0)
						    		{
						    			hisinfo.data.fans++;
						    			txtfans.setText("粉丝 "+hisinfo.data.fans);
						    			btnFans.setBackgroundResource(R.drawable.player_fans_added);

						    		}
						    		else
						    		{
						    			hisinfo.data.fans--;
						    			txtfans.setText("粉丝 "+hisinfo.data.fans);
						    			btnFans.setBackgroundResource(R.drawable.player_fans_add);
						    		}
						    	} 

			    				// Any non-empty description from the server is shown, whether or
			    				// not the change succeeded.
			    				if (!"".equals(result.description))
			    					Toast.makeText(PlayerInfoActivity.this, result.description,Toast.LENGTH_LONG).show();
			    			}
			    		}

			        }.execute(json);					
				}				
			}
		});
		
        refreshView = (PullToRefreshView) findViewById(R.id.rank);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

                
        listview = (ListView) findViewById(R.id.lv_rank_list);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				// Only the post and collect tabs react to taps, each opening the post at that
				// position; a tap on the circle tab does nothing here.
				if (nIndex ==1 ){
					GoodPostsInfo.DATA info = MyPostList.get(position);
					PostListUtil.OnItemClick(PlayerInfoActivity.this, 2, info);
				}else if (nIndex ==2){
					GoodPostsInfo.DATA info = MyCollectList.get(position);
					PostListUtil.OnItemClick(PlayerInfoActivity.this, 2, info);
				}
			}});
        
		listview.setAdapter(new BaseAdapter() { 
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are built fresh on every call and convertView is not reused; the boolean
				// passed to PostListUtil is true when viewing one's own profile.
				View v = null;
				if (nIndex == 0){
					CirclePartInfo.DATA info = MyCircleList.get(position);
					v = CircleListUtil.GetView(PlayerInfoActivity.this, null, info);
				}
				else if (nIndex == 1){
					GoodPostsInfo.DATA info = MyPostList.get(position);
					v = PostListUtil.GetView(PlayerInfoActivity.this, info, myinfo.data.id == id, true, 2, true);
				}
				else{
					GoodPostsInfo.DATA info = MyCollectList.get(position);
					v = PostListUtil.GetView(PlayerInfoActivity.this, info, myinfo.data.id == id, true, 2, true);
				}
				return v;				
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				// Items are taken straight from the lists by position in the click handler, so
				// getItem is not relied on.
				return null;
			}
			
			@Override
			public int getCount() {
				// The count must follow the same nIndex as getView, or getView would index past
				// the end of a shorter list.
				return (nIndex == 0) ? MyCircleList.size() : ((nIndex == 1) ? MyPostList.size() : MyCollectList.size());
			}
		});
		
		laybusy.setVisibility(View.VISIBLE);
		// Index -1 loads the profile and all three lists in one pass, with the busy overlay shown
		// until the collect list completes.
		LoadData(true, -1);
	}
	
	public void backKey(View view){
		finish();
	}

	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Advances the counter of the visible tab before loading, so LoadData requests the next
		// page and appends it; e.g. nPage2 going from 0 to 1 asks for page 2.
		if (nIndex == 0)
			nPage1++;
		else if (nIndex == 1)
			nPage2++;
		else
			nPage3++;
		LoadData(false, nIndex);
	}

	/**
	 * bHeaderRefresh true clears the target list and resets its counter on completion; false
	 * appends. index picks one tab's list, or -1 for all three. The profile is fetched on every
	 * call regardless of index.
	 */
	void LoadData(final boolean bHeaderRefresh, final int index){
		
		{
			// The $0, $1 and $2 placeholders in the configured template are replaced with the
			// current user id, the viewed player id and the current user id again.
			String url = JSONConfig._instance.root + JSONConfig._instance.userInfo.replace("$0", myinfo.data.id+"").replace("$1", id+"").replace("$2", MyUserInfo.GetMyUserInfo(PlayerInfoActivity.this).data.id+"");
			new AsyncTask<String, Void, UserInfo>(){
				@Override
				protected UserInfo doInBackground(String... params) {
					
					String json = HttpUtil.getResponse(params[0], null);
					if ("".equals(json))
						return null;
					else
					{
						UserInfo data = new UserInfo();
						JSONUtil.JsonToObject(json, data);
						return data;
					}	
				}
				
				@Override
		        protected void onPostExecute(UserInfo result) {
					// A failed request or a mark of 0 leaves the previous profile and views
					// untouched.
					if (result == null || result.mark == 0)
						return;
					
					hisinfo = result; 
					ImageView imghead = (ImageView)findViewById(R.id.img_head);
					// The icon path from the profile is appended to the configured sources root to
					// form the image address.
					ImageUtil.syncLoaderImage(JSONConfig._instance.sources + hisinfo.data.ico, imghead, 7);
					txtname.setText(hisinfo.data.nickname);
					txtlevel.setText(hisinfo.data.lv+"");
					txtdlz.setText(hisinfo.data.life+"");
					txtfans.setText("粉丝数 "+hisinfo.data.fans);
					
					Button btnfans =(Button) findViewById(R.id.btn_fans);
					
					if (hisinfo.data.focus == 1)
						btnfans.setBackgroundResource(R.drawable.player_fans_added);
					else
						btnfans.setBackgroundResource(R.drawable.player_fans_add);
				}
			}.execute(url);
		} 

		// Page expression nPage1 + 1 + "" adds numerically before concatenating, so a counter of 2
		// yields "3", not "21".
		if (index == 0 || index == -1)
		{
			String url = JSONConfig._instance.root + JSONConfig._instance.userCircle.
					replace("$0", nPage1 + 1+"").replace("$1", id+"").replace("$2", myinfo.data.id+"");
			new AsyncTask<String, Void, CirclePartInfo>(){
				@Override
				protected CirclePartInfo doInBackground(String... params) {
					
					String json = HttpUtil.getResponse(params[0], null);
					if ("".equals(json))
						return null;
					else
					{
						CirclePartInfo data = new CirclePartInfo();
						JSONUtil.JsonToObject(json, data);
						return data;
					}	
				}
				
				@Override
		        protected void onPostExecute(CirclePartInfo result) {
					// Clearing happens here, after the response, so the old rows stay visible
					// during a pull-down; it also runs when the request failed, leaving the tab
					// empty.
					if (bHeaderRefresh)
					{
						nPage1 = 0;
						MyCircleList.clear();
					}
					if (result != null && result.data != null)
					{
					    for (int i = 0; i < result.data.length; i++)
					    {
					    	MyCircleList.add(result.data[i]);
					    }
					}
					((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
					if (bHeaderRefresh)
					{
						refreshView.onHeaderRefreshComplete();
					}
					else
					{
						refreshView.onFooterRefreshComplete();
					}
					// During the initial all-tab load the circle and post tasks leave the overlay
					// alone and only the collect task hides it.
					if (index != -1) laybusy.setVisibility(View.GONE);
				}
			}.execute(url);
		}
		if (index == 1 || index == -1)
		{
	        String url = JSONConfig._instance.root + JSONConfig._instance.userPosts.
	        		replace("$0", nPage2 + 1+"").replace("$1", id+"").replace("$2", myinfo.data.id+"");
	       
			new AsyncTask<String, Void, GoodPostsInfo>(){
				@Override
				protected GoodPostsInfo doInBackground(String... params) {
					
					String json = HttpUtil.getResponse(params[0], null);
					if ("".equals(json))
						return null;
					else
					{
						GoodPostsInfo data = new GoodPostsInfo();
						JSONUtil.JsonToObject(json, data);
						return data;
					}	
				}
				
				@Override
		        protected void onPostExecute(GoodPostsInfo result) {
					if (bHeaderRefresh)
					{
						nPage2 = 0;
						MyPostList.clear();
					}
					if (result != null && result.data != null)
					{
					    for (int i = 0; i < result.data.length; i++)
					    {
					    	MyPostList.add(result.data[i]);
					    }
					}
					((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
					if (bHeaderRefresh)
					{
						refreshView.onHeaderRefreshComplete();
					}
					else
					{
						refreshView.onFooterRefreshComplete();
					}
					if (index != -1) laybusy.setVisibility(View.GONE);
				}
			}.execute(url);
		}

		if (index == 2 || index == -1)
		{
	        // The collect tab uses the myCollect template, filled with the same page, player id
	        // and user id slots as the other two lists.
	        String url = JSONConfig._instance.root + JSONConfig._instance.myCollect.
	        		replace("$0", nPage3 + 1+"").replace("$1", id+"").replace("$2", myinfo.data.id+"");
	        
	        new AsyncTask<String, Void, GoodPostsInfo>(){
				@Override
				protected GoodPostsInfo doInBackground(String... params) {
					
					String json = HttpUtil.getResponse(params[0], null);
					if ("".equals(json))
						return null;
					else
					{
						GoodPostsInfo data = new GoodPostsInfo();
						JSONUtil.JsonToObject(json, data);
						return data;
					}	
				}
				
				@Override
		        protected void onPostExecute(GoodPostsInfo result) {
					if (bHeaderRefresh)
					{
						nPage3 = 0;
						MyCollectList.clear();
					}
					if (result != null && result.data != null)
					{
					    for (int i = 0; i < result.data.length; i++)
					    {
					    	MyCollectList.add(result.data[i]);
					    }
					}
					((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
					if (bHeaderRefresh)
					{
						refreshView.onHeaderRefreshComplete();
					}
					else
					{
						refreshView.onFooterRefreshComplete();
					}
					// This hides the overlay unconditionally, which is what ends the busy state
					// after the initial load with index -1.
					laybusy.setVisibility(View.GONE);
				}
			}.execute(url);  	
		}
	}


	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets only the visible tab's counter; the other tabs keep their pages and rows.
		if (nIndex == 0)
			nPage1 = 0;
		else if (nIndex == 1)
			nPage2 = 0;
		else
			nPage3 = 0;
		LoadData(true, nIndex);
	}

	PullToRefreshView refreshView;
	ListView listview;

		
	/**
	 * Opens a letter conversation with this player, returning to this activity with the
	 * TO_MYLETTER_DETAIL request code.
	 */
	public void sendLetter(View view){
		
		if ((MyUserInfo.GetMyUserInfo(this).data.id == 0) || ("".equals(MyUserInfo.GetMyUserInfo(PlayerInfoActivity.this).data.id + ""))){
			Toast.makeText(this, "还未登录，请先登录",Toast.LENGTH_SHORT).show();
			return;
		}
		// the player's profile has not been loaded yet
		if (hisinfo == null || hisinfo.data == null) return;
		// The viewed player is filled in as the other party of the conversation, using the
		// nickname and icon from the loaded profile.
		MyLetterLastList data = new MyLetterLastList();
		data.fromUserId = id;
		data.fromUserName = hisinfo.data.nickname;
		data.fromUserIco = hisinfo.data.ico;
		Intent intent = new Intent(this, LetterDetailActivity.class);
		Bundle bundle = new Bundle(); 
		bundle.putSerializable("data", data);
		intent.putExtras(bundle); 
		startActivityForResult(intent, Contanst.TO_MYLETTER_DETAIL);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
