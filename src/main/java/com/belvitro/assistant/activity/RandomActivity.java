/*
 * Shows a list of apps for a randomly chosen id. Each load runs on a new thread: it asks the
 * server for an id range, picks an id in it that differs from the previous pick when the range
 * allows, and fetches that id's list. The raw JSON goes to the handler, which parses it into temp
 * on the main thread and then copies temp into infos, the list the adapter shows. Loads start from
 * onCreate and from each refresh tap.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.TopAppInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomActivity extends Activity implements View.OnClickListener {
	/**
	 * 界面控件
	 */
	// 随机刷新按钮
	private ImageView refresh;
	// 展示内容空间：ListView
	private ListView listView;
	
	/**
	 * url地址
	 */
	// 随机获取连接地址
	private String randomUrl = "";
	// 随机获取列表
	private String randomListUrl = "";
	
	/**
	 * 全局变量
	 */
	private List<TopAppInfo> infos,temp;
	// 处理ListView更新
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// A null or empty reply clears infos too, so a failed load leaves an empty list rather
			// than the old one.
			switch (msg.what) {
			case 0:
				// The pick is parsed here, on the main thread, so loads started by quick taps
				// never fill temp at once.
				temp.clear();
				if(!TextUtils.isEmpty((String) msg.obj)){
					appendData((String) msg.obj);
				}
				// infos is replaced whole rather than appended to, so each refresh shows only the
				// newest pick.
				infos.clear();
				infos.addAll(temp);
				((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				break;
			}
		};
	};
	// 保存上一个随机生成的随机数
	private int randomNum = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_random);
		// Both values are paths that loadData prefixes with the configured root.
		randomUrl = JSONConfig.MAP_URLS.get("sjfx");
		randomListUrl = JSONConfig.MAP_URLS.get("sjfxlb");
		listView = (ListView) findViewById(R.id.lv_random_list);
		refresh = (ImageView) findViewById(R.id.refresh);
		infos = new ArrayList<TopAppInfo>();
		temp = new ArrayList<TopAppInfo>();
		refresh.setOnClickListener(this);
		listView.setAdapter(new MyAdaper());
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
        llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
              
        	public void onSildingFinish() {
        		RandomActivity.this.finish();
        	}
        });
		// 默认加载
        loadData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh:
			loadData();
			break;
		}
	}
	/**
	 * 加载数据
	 */
	private void loadData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String resList = null;
				// 返回可随机的ID范围
				String res = HttpUtil.getResponse(JSONConfig._instance.root+randomUrl, "");
				if(!TextUtils.isEmpty(res)){
					try {
						JSONObject jsonObject = new JSONObject(res);
						int start = jsonObject.getInt("start");
						int end = jsonObject.getInt("end");
						Random r = new Random();
						// nextInt(end-start+1) yields 0 to end-start, so for start 5 and end 8 the
						// pick is one of 5, 6, 7 or 8.
						int random = r.nextInt(end-start+1)+start;
						// With a single-id range no different value exists, so the loop is skipped
						// instead of spinning forever.
						while(start != end && random == randomNum){
							random = r.nextInt(end-start+1)+start;
						}
						// Kept for the next load so one refresh does not repeat the last id.
						randomNum = random;
						if(!TextUtils.isEmpty(randomListUrl)){
							// The "$" in the list template is replaced by the picked id.
							resList = HttpUtil.getResponse(JSONConfig._instance.root+randomListUrl.replace("$", random+""), "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Always posts, even on failure, with resList null so the handler empties the
				// list.
				handler.obtainMessage(0, resList).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 添加数据到集合
	 * @param res
	 */
	private void appendData(String res){
		
		if (!"".equals(res)) {
			try {
				JSONArray jsonArray = new JSONArray(res);
				TopAppInfo top = null;
				// Each element must have every key read below; a missing key throws and stops the
				// loop, but items added before it stay in temp.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					top = new TopAppInfo();
					top.setId(jsonObject.getInt("id"));
					top.setAppIco(jsonObject.getString("appIco"));
					top.setGameType(jsonObject.getString("gameType"));
					top.setAppLanguage(jsonObject.getString("appLanguage"));
					top.setTitle(jsonObject.getString("title"));
					top.setIsFree(jsonObject.getInt("isFree"));
					top.setPacketSize(jsonObject.getString("packetSize"));
					temp.add(top);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	}
	private class MyAdaper extends BaseAdapter{
		@Override
		public int getCount() {
			return infos.size();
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
			View view = convertView==null?View.inflate(RandomActivity.this, R.layout.rank_item, null):convertView;
			// Only the title and the icon, loaded from root plus the app's icon path, are filled
			// from the row's item; a reused row view keeps its other contents.
			TopAppInfo info = infos.get(position);
			((TextView) view.findViewById(R.id.app_name)).setText(info.getTitle());
			ImageUtil.syncLoaderImage(JSONConfig._instance.root + info.getAppIco(),
					(ImageView) view.findViewById(R.id.app_icon), 2);
			return view;
		}
	}
	/**
	 * 优化listView显示
	 */
	static class ViewHolder{
		TextView name;
		ImageView icon;
		TextView type;
		TextView size;
		TextView isFree;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Session analytics start here and end in onPause, so each visit to this screen is
		// counted.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
