/*
 * Shows a paged list of featured apps whose URL template comes from JSONConfig.MAP_URLS under
 * "jpbw". Pull-down and pull-up each run a worker thread that parses one JSON page into temp. The
 * thread then sends message 0 or 1 to the handler, which on the main thread either replaces the
 * displayed infos with temp or appends temp to it. index remembers the last page loaded: header
 * loads use page 0 and footer loads step it forward by one.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.TopAppInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.PullToRefreshView.OnFooterRefreshListener;
import com.belvitro.assistant.view.PullToRefreshView.OnHeaderRefreshListener;
import com.belvitro.assistant.view.SildingFinishView;
import com.belvitro.assistant.view.SildingFinishView.OnSildingFinishListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoutiqueActivity extends Activity implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {

	private ListView listView;
	private MyAdaper myAdaper;

	/**
	 * infos backs the adapter; temp is the page most recently parsed by a worker thread.
	 */
	private List<TopAppInfo> infos;

	private PullToRefreshView refreshView;
	private List<TopAppInfo> temp;
	
	private int index;
	
	/**
	 * Template whose "$" is replaced by the page number; if empty, footer loads send no request.
	 */
	private String boutiqueUrl = "";

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Replacing rather than appending, so a header refresh drops all earlier pages.
				infos.clear();
				infos.addAll(temp);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				refreshView.onHeaderRefreshComplete();
				break;
			case 1:
				infos.addAll(temp);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				refreshView.onFooterRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boutique);
		
		boutiqueUrl = JSONConfig.MAP_URLS.get("jpbw");
		index = 0;
		infos = new ArrayList<TopAppInfo>();
		temp = new ArrayList<TopAppInfo>();
		listView = (ListView) findViewById(R.id.lv_boutique_list);

		refreshView = (PullToRefreshView) findViewById(R.id.boutique);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		myAdaper = new MyAdaper();
		listView.setAdapter(myAdaper);

		ImageView back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(this);

		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails.setOnSildingFinishListener(new OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				BoutiqueActivity.this.finish();

			}
		});
		// Puts the refresh view into its header-refreshing state for the first load.
		refreshView.headerRefreshing();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				temp.clear();
				if(!TextUtils.isEmpty(boutiqueUrl)){
					String json = HttpUtil
							.getResponse(
									JSONConfig._instance.root
											+ boutiqueUrl.replace("$", String.valueOf(++index)), "");
					appendData(json);
					// nothing came back, stay on the current page
					if(temp.size() == 0){
						// An empty page rolls index back, so with index 1 the next pull asks for
						// page 1 again.
						--index;
					}
				}
				// Sent even when no request was made, so the footer indicator still completes,
				// with nothing appended.
				handler.obtainMessage(1).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				index = 0;
				temp.clear();
				String circleListUrl = "";
				// With an empty template the URL stays "", and only the second argument to
				// getResponse is left to supply data.
				if(!TextUtils.isEmpty(boutiqueUrl)){
					circleListUrl = JSONConfig._instance.root
							+ boutiqueUrl.replace("$", "0");
				}
				String json = HttpUtil
						.getResponse(
								circleListUrl,
								"/assistant/json/boutique.list");
				appendData(json);
				handler.obtainMessage(0).sendToTarget();
			}
		}).start();
	}

	/**
	 * Expects a JSON array of objects that each hold id, appIco, gameType, appLanguage, title,
	 * isFree and packetSize. A missing key throws JSONException, which stops parsing and keeps the
	 * items already added to temp.
	 */
	private void appendData(String json) {
		try {
			if (!"".equals(json)) {
				JSONArray jsonArr = new JSONArray(json);
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonArr.opt(i);
					TopAppInfo info = new TopAppInfo();
					info.setId(jsonObj.getInt("id"));
					info.setAppIco(jsonObj.getString("appIco"));
					info.setGameType(jsonObj.getString("gameType"));
					info.setAppLanguage(jsonObj.getString("appLanguage"));
					info.setTitle(jsonObj.getString("title"));
					info.setIsFree(jsonObj.getInt("isFree"));
					info.setPacketSize(jsonObj.getString("packetSize"));
					temp.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;
		}
	}

	private class MyAdaper extends BaseAdapter {
		@Override
		public int getCount() {
			return (infos!=null)?infos.size():0;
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
			// Inflates rank_item only when there is no recycled row to reuse; only the name and
			// icon are filled in.
			if (convertView == null) {
				convertView = View.inflate(BoutiqueActivity.this,
						R.layout.rank_item, null);
			}
			TopAppInfo info = infos.get(position);
			((TextView) convertView.findViewById(R.id.app_name)).setText(info.getTitle());
			// appIco is a path relative to the server root.
			ImageUtil.syncLoaderImage(JSONConfig._instance.root + info.getAppIco(),
					(ImageView) convertView.findViewById(R.id.app_icon), 2);

			return convertView;
		}
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		TextView type;
		TextView isFree;
	}
}
