/*
 * Shows one discussion circle: a header row, either an app bar or a member strip, followed by a
 * pull-to-refresh list of posts, plus join, leave, post and search actions. onHeaderRefresh and
 * onFooterRefresh each fetch a page on a plain background thread. appendData parses the response
 * into the shared temp field, and the thread then posts message 0 (reload) or 1 (append) to the
 * handler, which copies temp into infos and posts on the UI thread and redraws the list. temp is
 * therefore a one-slot handoff between a worker thread and the handler. JoinCircle sends join or
 * leave through an AsyncTask and switches the two buttons only when the server reports success.
 */
package com.belvitro.assistant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.SearchActivity.SearchType;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.AppDetail;
import com.belvitro.assistant.model.CircleInfo;
import com.belvitro.assistant.model.CircleJoin;
import com.belvitro.assistant.model.GoodPostsInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.ProtocolBase;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.CircleListUtil;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.MyApplication;
import com.belvitro.assistant.util.PostListUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.ProgressBtn;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.PullToRefreshView.OnFooterRefreshListener;
import com.belvitro.assistant.view.PullToRefreshView.OnHeaderRefreshListener;
import com.belvitro.assistant.view.SildingFinishView;
import com.belvitro.assistant.view.SildingFinishView.OnSildingFinishListener;
import com.belvitro.assistant.view.SkinProgressbar;

import java.util.ArrayList;

public class BbsDetailGameActivity extends FragmentActivity implements OnClickListener,OnHeaderRefreshListener, OnFooterRefreshListener{
	private PullToRefreshView refreshView;
	private ListView listView;
	private MyAdaper myAdaper;
	/**
	 * Sent to SearchActivity as its ordinal, so the search screen opens in post mode.
	 */
	public SearchType searchType = SearchType.ST_POST;
	private CircleInfo infos;
	/**
	 * Rows shown after the header rows; the handler clears it on message 0 and only adds to it on
	 * message 1.
	 */
	ArrayList<GoodPostsInfo.DATA> posts=new ArrayList<GoodPostsInfo.DATA>();
	/**
	 * Zero-based page counter; every request sends nPage + 1, so the first request asks for page
	 * 1.
	 */
	private int nPage=0;
	private int circleId=0;
	Button btnAdd,btnDel;
	TextView title;
	/**
	 * Set to null at the start of every fetch and filled only by a successful parse, so after a
	 * failed fetch the handler sees null and leaves the list unchanged.
	 */
	private CircleInfo temp;
	RelativeLayout laybusy;
	AppDetail appDetail;
	String appname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_detail_game);
		try {
			laybusy = (RelativeLayout) findViewById(R.id.lay_busy);
			// swallow clicks while the busy overlay is shown
			laybusy.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
				}
			});
			RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
			SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
			ImageView imgback = (ImageView) findViewById(R.id.back);
			SizeUtil.setSize(getResources(), imgback, R.drawable.logo);
			ImageView search = (ImageView) findViewById(R.id.iv_fix_ky);
			SizeUtil.setSize(getResources(), search, R.drawable.search);
			search.setOnClickListener(this);
			title=(TextView) findViewById(R.id.title);
			Bundle extras=this.getIntent().getExtras();
			circleId=extras.getInt("id");
			appname=extras.getString("title");
			Button btnPost=(Button)findViewById(R.id.btn_post);
			SizeUtil.setSize(getResources(), btnPost,R.drawable.comment_post_btn1);
			btnPost.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A user id of 0 counts as not logged in; the toast asks the user to log in
					// first.
					if(MyUserInfo.GetMyUserInfo(BbsDetailGameActivity.this).data.id==0||"".equals(String.valueOf(MyUserInfo.GetMyUserInfo(BbsDetailGameActivity.this).data.id)))
					{
						Toast.makeText(BbsDetailGameActivity.this, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Until the first load has filled infos the click does nothing, because
						// the composer needs the circle name.
						if(BbsDetailGameActivity.this.infos!=null&&BbsDetailGameActivity.this.infos.data!=null){
							Intent intent=new Intent(BbsDetailGameActivity.this,PostPostActivity.class);
							Bundle bd=new Bundle();
							bd.putInt("id", circleId);
							bd.putString("circle", BbsDetailGameActivity.this.infos.data.circleName);
							intent.putExtras(bd);
							startActivity(intent);
						}
					}
				}
			});
			btnAdd=(Button)findViewById(R.id.btn_add);
			SizeUtil.setSize(getResources(), btnAdd,R.drawable.circle_add1);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(MyUserInfo.GetMyUserInfo(BbsDetailGameActivity.this).data.id==0||"".equals(String.valueOf(MyUserInfo.GetMyUserInfo(BbsDetailGameActivity.this).data.id)))
					{
						Toast.makeText(BbsDetailGameActivity.this, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
					}
					else
					{
						BbsDetailGameActivity.this.JoinCircle(true);
					}
				}
			});
			btnDel=(Button)findViewById(R.id.btn_del);
			SizeUtil.setSize(getResources(), btnDel,R.drawable.circle_del1);
			btnDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Leaving has no login check, unlike joining.
					BbsDetailGameActivity.this.JoinCircle(false);
				}
			});
			RelativeLayout lay=(RelativeLayout)findViewById(R.id.lay_comment_post);
			Bitmap bmp0= BitmapFactory.decodeResource(this.getResources(),R.drawable.comment_post_bg);
			SizeUtil.setHeight(bmp0,lay);
			listView = (ListView) findViewById(R.id.lv_rank_list);
			refreshView = (PullToRefreshView) findViewById(R.id.rank);
			 refreshView.setOnHeaderRefreshListener(this);
			 refreshView.setOnFooterRefreshListener(this);
			myAdaper = new MyAdaper();
			listView.setAdapter(myAdaper);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row 0 is a header and ignores taps. With app detail loaded, row 1 is the
					// member strip and is ignored too, so row 2 maps to posts[0]. Without app
					// detail, row 1 maps to posts[0].
					if(position==0){
						if(BbsDetailGameActivity.this.appDetail != null && BbsDetailGameActivity.this.appDetail.data != null){
							return;
						}
						else
						{
							return;
						}
					}else if(position==1 && BbsDetailGameActivity.this.appDetail != null){
						
					}else{
						int pos=0;
						if(BbsDetailGameActivity.this.appDetail != null && BbsDetailGameActivity.this.appDetail.data != null){
							pos=position-2;
						}
						else
						{
							pos=position-1;
						}
						// Subtracts the same header offset that getView uses, so a tap opens the
						// post drawn in that row.
						PostListUtil.OnItemClick(BbsDetailGameActivity.this,2,posts.get(pos));
					}
				}
				
			});
			// The overlay blocks input until message 0 hides it, and that message is sent even
			// when the load fails.
			laybusy.setVisibility(View.VISIBLE);
			// The first load reuses the pull-down path, which also resets nPage and fetches app
			// detail.
			onHeaderRefresh(refreshView);
			toMouseFinish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// what == 0: first page reloaded, what == 1: next page appended
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				
			switch(msg.what){
			// Full reload: if temp is null, infos stays null and getCount returns 0, so the list
			// shows empty.
			case 0:
				posts.clear();
				infos=null;
				if (temp != null) {
					infos=temp;
					if(temp.data != null && temp.data.posts != null){
						for(int i=0;i<temp.data.posts.length;i++){
							posts.add(temp.data.posts[i]);
						}
					}
					// Long names are cut for the title bar; a 10-character name shows its first 8
					// characters followed by "...".
					if(infos.data.circleName.length()>8){
						title.setText(infos.data.circleName.substring(0, 8)+"...");
					}
					else 
					{
						title.setText(infos.data.circleName);
					}
					// inCircle 0 means the user is not a member, so only the join button is shown;
					// any other value shows only leave.
					if(infos.data.inCircle == 0 ){
						btnDel.setVisibility(View.GONE);
						btnAdd.setVisibility(View.VISIBLE);
					}
					else
					{
						btnDel.setVisibility(View.VISIBLE);
						btnAdd.setVisibility(View.GONE );
					}
					listView.requestLayout();
				}
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				// Ends the pull-down animation and hides the busy overlay on every reload, whether
				// or not data arrived.
				refreshView.onHeaderRefreshComplete();
				laybusy.setVisibility(View.GONE);
				break;
			case 1:
				// Append: posts from the next page go after the existing ones; infos is taken from
				// this page only if no reload has set it yet.
				if (temp != null) {
					if(infos==null)
						infos=temp;
					if(temp.data != null && temp.data.posts != null){
						for(int i=0;i<temp.data.posts.length;i++){
							posts.add(temp.data.posts[i]);
						}
					}
					listView.requestLayout();
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
				refreshView.onFooterRefreshComplete();
				break;
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private class MyAdaper extends BaseAdapter{
		@Override
		public int getCount() {
			// Returns 0 until a circle is loaded. After that it counts one member-strip row, one
			// extra row when app detail is loaded, and the posts; 20 posts with app detail gives
			// 22 rows.
			return infos != null && infos.data != null ?
					(appDetail != null && appDetail.data != null ? posts.size()+2 : posts.size()+1)
					: 0;
		}

		@Override
		public Object getItem(int position) {
			// Row data is not exposed here; click handling reads posts directly with the header
			// offset.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Builds a new app-bar row on every call from infos.data and appDetail, with no view
		 * reuse.
		 */
		View GetAppView(){
			View appbarView=View.inflate(BbsDetailGameActivity.this, R.layout.bbs_detail_appbar, null);
			
			TextView txtname=(TextView)appbarView.findViewById(R.id.app_name);
			
			TextView noteCountAndroid=(TextView)appbarView.findViewById(R.id.txt_downcount);
			TextView lifeCountAndroid=(TextView)appbarView.findViewById(R.id.TextView02);
			
			SkinProgressbar proglife=(SkinProgressbar)appbarView.findViewById(R.id.prog_life);
			proglife.SetBmp(getResources(),R.drawable.bbs_active_null, R.drawable.bbs_active_value);
			SizeUtil.setSize(getResources(), proglife, R.drawable.bbs_active_null);
			
			ImageView imgCicle=(ImageView)appbarView.findViewById(R.id.app_icon);
			SizeUtil.setSize(getResources(), imgCicle, R.drawable.app_icon_def);
			
			ProgressBtn btnDown=(ProgressBtn)appbarView.findViewById(R.id.bt_download_app);
			SizeUtil.setSize(getResources(), btnDown, R.drawable.downbtn_open);
			
			txtname.setText(infos.data.app.title);
			
			noteCountAndroid.setText(String.valueOf(infos.data.postCount));
			lifeCountAndroid.setText(String.valueOf(infos.data.lifeCount));
			// The life bar uses maxLife as its maximum and lifeCount as its current value.
			proglife.setMax(infos.data.maxLife);
			proglife.setProgress(infos.data.lifeCount);
			
			// The icon address is the configured sources prefix followed by the relative ico path.
			ImageUtil.syncLoaderImage(JSONConfig._instance.sources + infos.data.app.ico,imgCicle,2);
			
			btnDown.SetAppDetail(appDetail);
			btnDown.UpdateDownBtn();

			// Tapping the bar opens the app's detail screen using the app id from the circle data.
			appbarView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BbsDetailGameActivity.this, DetailsActivity.class);
					intent.putExtra("id", infos.data.app.id);
					startActivity(intent);
				}
			});
			return appbarView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				GoodPostsInfo.DATA info=null;
				View view=null;
				int pos;
				// Uses the same row layout as the click listener. convertView is ignored, so every
				// row is inflated fresh, and any exception yields a null view.
				if(position==0){
					if(appDetail != null && appDetail.data != null){
						view = GetAppView();
					}
					else
					{
						view = CircleListUtil.GetView(BbsDetailGameActivity.this,infos.data.users,0,circleId,infos.data.circleName);
					}
				}
				else if(position==1)
				{
					// This branch checks only for a non-null appDetail, while row 0 also needs
					// appDetail.data before it shows the app bar.
					if(appDetail != null ){
						view = CircleListUtil.GetView(BbsDetailGameActivity.this,infos.data.users,0,circleId,infos.data.circleName);
					}else{
						pos=position - 1;
						info = posts.get(pos);
						view = PostListUtil.GetView(BbsDetailGameActivity.this, info,false,true,2,false);
					}
				}else{
					if(appDetail != null && appDetail.data != null){
						pos=position - 2;
					}
					else
					{
						pos=position - 1;
					}
					info = posts.get(pos);
					view = PostListUtil.GetView(BbsDetailGameActivity.this, info,false,true,2,false);
				}
				return view;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	/**
	 * out is 0 for join and 1 for leave; the JSON body built from cj is posted to the circleJoin
	 * endpoint off the UI thread.
	 */
	protected void JoinCircle(final boolean bJoin) {
		CircleJoin cj=new CircleJoin();
		cj.circleId=circleId;
		if(bJoin){
			cj.out=0;
		}
		else
		{
			cj.out=1;
		}
		String json = SubmitPost.GetPostString(this, cj);
		new AsyncTask<String, Void, ProtocolBase>() {

			protected ProtocolBase doInBackground(String... params) {
				ProtocolBase ret = null;
				String json = HttpUtil.submitData(params[0],
						JSONConfig._instance.root + JSONConfig._instance.circleJoin);
				// An empty reply is treated as a failed request and reaches onPostExecute as null.
				if ("".equals(json)) {
					ret = null;
				} else {
					ret = new ProtocolBase();
					JSONUtil.JsonToObject(json, ret);
				}
				return ret;
			}

			protected void onPostExecute(ProtocolBase result) {
				// A null result, or mark 0 with an empty description, shows a generic join or
				// leave failure. mark 1 means success, and any other result shows the server's
				// description.
				if(result==null||(result.mark==0&&"".equals(result.description)))
				{
					if (bJoin) {
						Toast.makeText(BbsDetailGameActivity.this, "加入失败",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(BbsDetailGameActivity.this, "退出失败",
								Toast.LENGTH_LONG).show();
					}
				}
				else if(result.mark==1){
					if (bJoin) {
						Toast.makeText(BbsDetailGameActivity.this, "加入成功",
								Toast.LENGTH_LONG).show();
						btnDel.setVisibility(View.VISIBLE);
						btnAdd.setVisibility(View.GONE);
						// Keeps infos in step with the buttons just switched, once it has loaded.
						if(infos!=null)
							infos.data.inCircle=1;
					} else {
						Toast.makeText(BbsDetailGameActivity.this, "退出成功",
								Toast.LENGTH_LONG).show();
						btnDel.setVisibility(View.GONE);
						btnAdd.setVisibility(View.VISIBLE);
						if(infos!=null)
							infos.data.inCircle=0;
					}
					
					// Broadcasts "actionlogin" after every successful join or leave so receivers
					// can refresh.
					Intent mIntent = new Intent("actionlogin");
					sendBroadcast(mIntent);
					// The unread letter count is pushed to the application only when the server
					// reports a positive number.
					if(result.letter>0)
					{
						MyApplication myApplication=((MyApplication)getApplication());
						myApplication.setAllLetterNum(BbsDetailGameActivity.this,result.letter);
					}
				}
				else
				{
					Toast.makeText(BbsDetailGameActivity.this,
							result.description, Toast.LENGTH_LONG).show();
				}

			}

		}.execute(json);
	}
	
	public void toMouseFinish(){
		// Swiping the outer view closes the screen.
		SildingFinishView llDetails=(SildingFinishView)findViewById(R.id.outter);
		llDetails.setOnSildingFinishListener(new OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				BbsDetailGameActivity.this.finish();
			}
		});
	}
	/**
	 * Closes the screen; the public View-argument signature is the form a layout onClick attribute
	 * calls.
	 */
	public void backKey(View view) {
		finish();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_fix_ky:
			// Opens search with the mode given by searchType.
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("type", searchType.ordinal());
			startActivity(intent);
			break;
		}
	}
	/**
	 * Increments nPage before building the URL. After the initial load nPage is 0, so the first
	 * pull-up sets it to 1 and requests page 2.
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {

			public void run() {
				try {
					temp=null;
					nPage++;
					String res = HttpUtil.getResponse(JSONConfig._instance.root
							+ JSONConfig._instance.circleEnter
									.replace("$0", String.valueOf(nPage + 1))
									.replace("$1", String.valueOf(circleId))
									.replace("$2", "").replace("$3", String.valueOf(MyUserInfo.GetMyUserInfo(BbsDetailGameActivity.this).data.id)), null);
					appendData(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after an exception, so the footer spinner always stops; temp is null
				// in that case and nothing is appended.
				handler.obtainMessage(1).sendToTarget();
			}
		}).start();
	}
	/**
	 * Resets nPage so the request asks for page 1, then fetches app detail only when the circle is
	 * linked to an app.
	 */
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {

			public void run() {
				try {
					temp=null;
					nPage=0;					
					String res = HttpUtil.getResponse(JSONConfig._instance.root
							+ JSONConfig._instance.circleEnter
									.replace("$0", String.valueOf(nPage + 1))
									.replace("$1", String.valueOf(circleId))
									.replace("$2", "").replace("$3", String.valueOf(MyUserInfo.GetMyUserInfo(BbsDetailGameActivity.this).data.id)), null);
					CircleInfo info = appendData(res);
					if(info != null && info.data.app != null){
						res = HttpUtil.getResponse(JSONConfig._instance.root
								+ JSONConfig._instance.appDetail.replace("$0", String.valueOf(
								info.data.app.id)), null);
						// appDetail is replaced only on a non-empty reply, so an earlier value
						// survives a failed detail request.
						if(!"".equals(res)){
							AppDetail ad = new AppDetail();
							JSONUtil.JsonToObject(res, ad);
							appDetail = ad;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				handler.obtainMessage(0).sendToTarget();
			}
		}).start();
	}
	/**
	 * Returns the parsed circle, or null when the reply is empty, does not parse, or has no data.
	 * temp is set only on success, and the handler adds the posts to the list.
	 */
	private CircleInfo appendData(String res) {
		CircleInfo info=null;
		if (!"".equals(res)) {
			info = new CircleInfo();
			if (!JSONUtil.JsonToObject(res, info)) {
				info = null;
			} else {
				if(info.data==null)
					info=null;
				else
				{
					temp = info;
				}
			}
		}
		return info;

	}
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent, which uses the pair to time this page.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
