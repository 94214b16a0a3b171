/*
 * Lists upcoming games group by group. A reload fetches the list of groups, each with a time
 * string and a count, and then the entries of the first group. Each pull-up loads the next group's
 * entries. Workers fill infos with parsed TopAppInfo entries and send handler a bare message;
 * handler, on the main thread, turns infos into inflated row views in items and then empties
 * infos. The adapter returns those prebuilt views directly, so items holds one view per row shown.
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
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGameActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private ListView listView;
	private PullToRefreshView refreshView;
	private MyAdaper myAdaper;

	private List<View> items;
	/**
	 * Staging list between a worker and handler: appendData fills it off the main thread, and
	 * handler empties it after building views.
	 */
	private List<TopAppInfo> infos;

	/**
	 * Groups from the latest reload, in server order; index points into this list.
	 */
	private List<ItemData> newGameList;
	/**
	 * Position in newGameList of the group loaded last; a reload sets it back to 0.
	 */
	private int index = 0;

	private List<TopAppInfo> temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boutique);

		index = 0;
		infos = new ArrayList<TopAppInfo>();
		items = new ArrayList<View>();
		newGameList = new ArrayList<NewGameActivity.ItemData>();

		((TextView) findViewById(R.id.title)).setText("新游预热");
		listView = (ListView) findViewById(R.id.lv_boutique_list);

		refreshView = (PullToRefreshView) findViewById(R.id.boutique);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		myAdaper = new MyAdaper();
		listView.setAdapter(myAdaper);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails
				.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						NewGameActivity.this.finish();
					}
				});

		refreshView.headerRefreshing();

	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// infos holds only the most recently loaded group, not everything loaded so far.
				// Moves to the next group if there is one. Otherwise index steps back so it stays
				// on the last group. With 3 groups and index 2, ++index gives 3, the check fails,
				// index returns to 2 and nothing is loaded.
				if (newGameList.size() > ++index) {
					ItemData _itemData = newGameList.get(index);
					appendData(_itemData);
				} else {
					index--;
				}

				handler.obtainMessage(1).sendToTarget();

			}
		}).start();

	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Starts over from the first group, discarding the groups from the last reload.
				index = 0;
				newGameList.clear();
				String res = HttpUtil.getResponse(JSONConfig._instance.root
						+ JSONConfig.MAP_URLS.get("xyyr"),
						"/assistant/json/newgame.list");
				// An empty response leaves newGameList empty, so no entries are loaded and handler
				// shows an empty list.
				if (!"".equals(res)) {
					try {
						JSONArray array = new JSONArray(res);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.opt(i);
							ItemData _itemData = new ItemData();
							// getInt and getString throw JSONException when a key is missing. That
							// ends the loop, and the groups parsed before it are kept.
							_itemData.setCount(object.getInt("count"));
							_itemData.setTimeStr(object.getString("time"));
							newGameList.add(_itemData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Only the first group is loaded here; later groups come one per pull-up.
				if (newGameList.size() > 0) {
					ItemData _itemData = newGameList.get(0);
					appendData(_itemData);
				}
				handler.obtainMessage(0).sendToTarget();
			}
		}).start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A reload rebuilds the rows from scratch, so rows added by earlier pull-ups are
				// dropped.
				items.clear();
				appendView();
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				refreshView.onHeaderRefreshComplete();
				break;
			case 1:
				// Appends the new group's rows below those already shown. If the pull-up found no
				// next group, infos is empty and nothing is added.
				appendView();
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				refreshView.onFooterRefreshComplete();

				break;
			}
			// Emptied after every message, so the next worker's appendData starts from nothing.
			// The views already built keep their own text and icon.
			infos.clear();
		}
	};

	/**
	 * Builds one row per entry in infos. The icon URL is the configured root plus the entry's
	 * appIco path, loaded through ImageUtil.
	 */
	private void appendView() {
		for (TopAppInfo info : infos) {
			View item = View.inflate(this, R.layout.newgame_item, null);
			((TextView) item.findViewById(R.id.app_name)).setText(info.getTitle());
			ImageUtil.syncLoaderImage(JSONConfig._instance.root + info.getAppIco(),
					(ImageView) item.findViewById(R.id.app_icon), 2);
			items.add(item);
		}
	}

	private void appendData(ItemData _itemData) {
		String res = null;
		String hotUrl = "";

		// If the xyyrlb template is missing or empty, hotUrl stays empty and HttpUtil gets the
		// empty string. Otherwise every "$" in the template becomes the group's time string.
		if (!TextUtils.isEmpty(JSONConfig.MAP_URLS.get("xyyrlb"))) {
			hotUrl = JSONConfig._instance.root
					+ JSONConfig.MAP_URLS.get("xyyrlb").replace("$",
							_itemData.getTimeStr());
		}

		// The second argument is built from the same time string, so each group gets its own path.
		res = HttpUtil.getResponse(hotUrl, "/assistant/json/newgame" + _itemData.getTimeStr() +".list");

		// An empty response adds no entries.
		if ("".equals(res)) {
		} else {
			try {
				JSONArray array = new JSONArray(res);
				for (int j = 0; j < array.length(); j++) {
					JSONObject object = (JSONObject) array.opt(j);
					TopAppInfo _apInfo = new TopAppInfo();
					// A missing key throws JSONException, which ends the loop; the entries added
					// before it stay in infos.
					_apInfo.setId(object.getInt("id"));
					_apInfo.setAppIco(object.getString("appIco"));
					_apInfo.setGameType(object.getString("gameType"));
					_apInfo.setAppLanguage(object.getString("appLanguage"));
					_apInfo.setTitle(object.getString("title"));
					_apInfo.setIsFree(object.getInt("isFree"));
					_apInfo.setPacketSize(object.getString("packetSize"));
					/**
					 * 添加到infos
					 */
					infos.add(_apInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * One group from the group list. Its time string selects the group's entries in appendData,
	 * and count is stored as parsed.
	 */
	private class ItemData {
		private String timeStr;
		private int count;

		public String getTimeStr() {
			return timeStr;
		}

		public void setTimeStr(String timeStr) {
			this.timeStr = timeStr;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Hands out the views built in appendView straight from items, ignoring convertView.
	 */
	private class MyAdaper extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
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
			return items.get(position);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics library sees when this
		// screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Adapter over a list of prebuilt views supplied to its constructor; each item id is 0.
	 */
	private class ItemAdapter extends BaseAdapter {
		private List<View> items;

		public ItemAdapter(List<View> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return items.get(position);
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
