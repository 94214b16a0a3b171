/*
 * Shows the user's private-letter conversations in a swipe-to-delete list backed by a local chat
 * database. A pull gesture starts a worker thread that fetches a page from the server, parses each
 * entry with Gson into preInfos and collects its chat ids into ids. The thread then saves the
 * batch to the database and, when the save succeeds, posts those ids to successUrl. Finally it
 * sends a message to the main-thread handler, which reads a page from the database into infos and
 * ends the refresh animation. initRootUrl must run before any refresh, since both URLs and ui are
 * set there.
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
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.SendPrivateLetterActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.download.sqllite.ChatRecondService;
import com.belvitro.assistant.model.ChatListInfo;
import com.belvitro.assistant.model.GsonChatListInfo;
import com.belvitro.assistant.util.ExpressionUtil;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.util.SubmitDataByHttpClientAndOrdinaryWay;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LetterListFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	
	private SwipeListView lv;		
	private PullToRefreshView refreshView;
	/**
	 * Page number sent to the server as pn; a header refresh resets it to 0 and each footer
	 * refresh raises it before fetching.
	 */
	private int currentIndex = 0;
	private SwipeAdapter rAdapter;
	/**
	 * Rows shown by the adapter, read from the local database; the adapter and both click
	 * callbacks index into this list by position.
	 */
	private List<ChatListInfo> infos = new ArrayList<ChatListInfo>();
	/**
	 * Parsed server entries of the current fetch, cleared before each refresh and handed to the
	 * database in one batch.
	 */
	private List<GsonChatListInfo> preInfos = new ArrayList<GsonChatListInfo>();
	private int startX,startY;
    private View view;
    /**
     * Fetch URL with ui and p appended; a footer refresh adds &pn=page to it.
     */
    private StringBuffer root;
    private ChatRecondService db;
    /**
     * User id from the userInfo preferences as text, "0" when none is stored.
     */
    private String ui;
    /**
     * Comma-terminated chat ids of the current fetch, e.g. chats 7 and 9 give "7,9,"; success
     * strips the last comma.
     */
    private StringBuffer ids = new StringBuffer("");
    /**
     * URL that reports saved chat ids back to the server, carrying the same ui and p parameters as
     * root.
     */
    private String successUrl;
    private boolean flag = true;
    private Dialog mDialog = null;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// Runs first because the refresh started below builds its request from root and ui.
    	initRootUrl();
    	db = new ChatRecondService(getActivity());
    	view = inflater.inflate(R.layout.pull_refresh_del_listview, null);
    	refreshView = (PullToRefreshView) view.findViewById(R.id.outter);
    	initListView();
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// Starts a header refresh at once, so onHeaderRefresh loads the list as soon as the view
		// exists.
		refreshView.headerRefreshing();
		return view;
	}
	
    /**
	 * 初始化listview
	 */
	private void initListView(){
		lv = (SwipeListView) view.findViewById(R.id.lv_show);
		lv.setEmptyView(view.findViewById(R.id.myText));
		rAdapter = new SwipeAdapter(getActivity(), lv.getRightViewWidth(), "删除记录");
		rAdapter.setOnRightItemClickListener(new onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// The conversation is removed from the database first; the row leaves the list
				// only when the database answers success.
				boolean ok = db.delChatListById(infos.get(position).getSendId(), ui).equals("success");
				if(ok){
					// getChildAt counts only visible rows, so the first visible position is
					// subtracted: position 12 with row 10 at the top gives child 2.
					lv.deleteItem(lv.getChildAt(position - lv.getFirstVisiblePosition()));
					infos.remove(position);
					rAdapter.notifyDataSetChanged();
				}
			}
		});							
		lv.setAdapter(rAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(getActivity(), SendPrivateLetterActivity.class);
				intent.putExtra("sendId",infos.get(position).getSendId());
				startActivityForResult(intent, 101);
			}
		});
	}

    /**
     * 初始化 root url
     */
    private void initRootUrl(){
    	try {
    		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    		ui = sp.getLong("id", 0) + "";
    		String password = sp.getString("password", "");
    		// URLs are built only once the configuration map is filled; each configured path is
    		// cut at its first ampersand, so "path?a=1&b=2" keeps "path?a=1" before ui and p are
    		// added.
    		if(JSONConfig.MAP_URLS.size() != 0){
    			root = new StringBuffer(JSONConfig.MAP_URLS.get("root")
    				+JSONConfig.MAP_URLS.get("qqsxjk").substring(0,JSONConfig.MAP_URLS.get("qqsxjk").indexOf("&")));
    			successUrl = JSONConfig.MAP_URLS.get("root")
    					+JSONConfig.MAP_URLS.get("jssxcgjk").substring(0,JSONConfig.MAP_URLS.get("jssxcgjk").indexOf("&"));
    		}
    		
    		successUrl += "&ui="+ui+"&p="+password;
    		root.append("&ui="+ui+"&p="+password);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * 加载数据
	 */
	private void addGridView(String url,String path) {
		try{
			// Runs on a worker thread and adds nothing on an empty response; a null datas field
			// sends message 2, which only ends the footer animation.
			String res = HttpUtil.getResponse(url, path);
			if(!"".equals(res)){
				try{
					JSONObject jsonObject = new JSONObject(res);
					if(jsonObject.isNull("datas")){
						handler.obtainMessage(2).sendToTarget();
					}else{
						JSONArray jsonArray = jsonObject.getJSONArray("datas");
						appendData(jsonArray);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
	/**
	 * 第一次加载数据和刷新更多数据
	 */
	private void appendData(JSONArray jsonArray){
		try{	
			Gson gson = new Gson();
			for (int i=0; i<jsonArray.length(); i++) { 
				// Each element is turned back into JSON text so Gson can map it onto
				// GsonChatListInfo.
				String json = jsonArray.opt(i).toString();
				GsonChatListInfo info = gson.fromJson(json, GsonChatListInfo.class);
				List<GsonChatListInfo.Chat> cls = info.getChats();
				for(GsonChatListInfo.Chat cl : cls){
					ids.append(cl.getId()+",");
				}
				preInfos.add(info);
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
		// Only the fetch buffers are cleared; infos keeps its rows so the next page is appended
		// below them.
		preInfos.clear();
		ids.setLength(0);
		new Thread(new Runnable() {
			public void run() {
				String result = "";
				try{
					addGridView(root+"&pn="+currentIndex,"");
					if(preInfos.size()>0)
						result = db.saveFromLetter(ui,preInfos);
					if(result.equals("success")){
						success(ids.toString());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Sent even when fetch or save failed, so the footer animation always ends; the
				// handler passes currentIndex*10 and 10 to getChatList, e.g. 20 and 10 for page 2.
				handler.obtainMessage(4, result).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 刷新新数据
	 */
	public void onHeaderRefresh(PullToRefreshView view) {
		// Empties the shown rows and the fetch buffers and returns to page 0 before refetching.
		infos.clear();
		ids.setLength(0);
		preInfos.clear();
		currentIndex = 0;
		new Thread(new Runnable() {
			public void run() {
				String result = "";
				try{
					// Page 0 uses root without a pn parameter.
					addGridView(root.toString(),null);
					if(preInfos.size() > 0)
						result =  db.saveFromLetter(ui,preInfos);
					if(result.equals("success")){
						success(ids.toString());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				handler.obtainMessage(0, result).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 设置已下载成功的记录
	 * @param ids
	 */
	private void success(String ids){		
        	SubmitDataByHttpClientAndOrdinaryWay httpClient = new SubmitDataByHttpClientAndOrdinaryWay(handler);
        	Map<String,String> map = new HashMap<String,String>();
        	// An empty id list posts nothing; otherwise the trailing comma is dropped, so "7,9,"
        	// is sent as ids=7,9.
        	if(ids.length() > 0){
        		map.put("ids", ids.substring(0, ids.length()-1));
        		httpClient.toSubmitDataByDoPost(map,successUrl);
        	}
	}
	
	/**
	 * Created with the fragment on the main thread, so its cases may touch views and infos;
	 * workers only post messages with a what code and an optional object.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
					case 0:
						// Header result: passes currentIndex, which is 0 here, and 10 to the
						// database and stops the header animation.
						List<ChatListInfo> chatListInfos = db.getChatList(ui,currentIndex,10);
						infos.addAll(chatListInfos);
						rAdapter.notifyDataSetChanged();
						refreshView.onHeaderRefreshComplete();
						break;
					case 2:
						refreshView.onFooterRefreshComplete();
						break;
					case 3:
						// Removes the row whose position arrives in msg.obj.
						int position = (Integer)msg.obj;
						infos.remove(position);
						rAdapter.notifyDataSetChanged();
						break;
					case 4:
						List<ChatListInfo> chatListInfos1 = db.getChatList(ui,currentIndex*10,10);
						infos.addAll(chatListInfos1);
						rAdapter.notifyDataSetChanged();
						refreshView.onFooterRefreshComplete();
						break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Binds rows straight from infos; each row has a content area and a delete area as wide as the
	 * list's right view.
	 */
	private class SwipeAdapter extends BaseAdapter {
		private Context mContext = null;
		private int mRightWidth = 0;
		private onRightItemClickListener mListener = null;
		private String mDelText;
		
		public SwipeAdapter(Context ctx, int rightWidth,String text){
			mContext = ctx;
			mDelText = text;
			mRightWidth = rightWidth;
		}
		
		public int getCount() {
			return infos.size();
		}

		public Object getItem(int position) {
			// Returns null; the click callbacks read infos by position instead.
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			try{
				ViewHolder holder;
				if( convertView == null ){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.list_del_item, parent, false);
					holder = new ViewHolder();
					holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
					holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
					holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
					SizeUtil.setSize(mContext.getResources(), holder.iv_icon, R.drawable.app_icon_def);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}		
				// Layout parameters are reset on every bind, so a recycled row gets its content
				// width and its delete width of mRightWidth back.
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.item_left.setLayoutParams(lp1);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				holder.item_right.setLayoutParams(lp2);
				ChatListInfo info = infos.get(position);
				// The avatar is loaded only when a head URL is present.
				if(!info.getHeadUrl().equals(""))
					ImageUtil.syncLoaderImage(info.getHeadUrl(), holder.iv_icon,1);
				holder.tv_title.setText(info.getNameNick());
				holder.tv_time.setText(info.getTime());
				// Matches f000 to f099 and f100 to f107, e.g. f023 or f105; passed with the
				// message text to ExpressionUtil to build the styled text.
				String zhengze="f0[0-9]{2}|f10[0-7]";
				String content = info.getContent();
				try {
					SpannableString spannableString = ExpressionUtil.getExpressionString(getActivity(), content,zhengze);
					holder.tv_msg.setText(spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.item_right_txt.setText(mDelText);
				// A new listener is set on each bind so a recycled row reports its current
				// position.
				holder.item_right.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if( mListener != null ){
							mListener.onRightItemClick(v, position);
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder{
			RelativeLayout item_left;
			RelativeLayout item_right;
			ImageView iv_icon;
			TextView tv_title;
			TextView tv_msg;
			TextView tv_time;
			TextView item_right_txt;
		}
		
		public void setOnRightItemClickListener(onRightItemClickListener listener) {
			mListener = listener;
		}
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tests the result code, not the request code; 101 starts a full header reload.
		if (resultCode == 101) {
			refreshView.headerRefreshing();
		}
	}
}
