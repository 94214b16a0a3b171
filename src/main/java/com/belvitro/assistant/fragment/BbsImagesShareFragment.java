/*
 * Shows shared photo posts in a ListView inside a pull-to-refresh container. The request URL is
 * built once from the config plus any extra query parameters given to the constructor. Each
 * refresh runs on a new thread, parses the JSON "datas" items into maps held in a fresh list, and
 * passes that list to the handler as the message object. Only the handler, on the main thread,
 * changes infos, which the adapter reads. A pull-down replaces the rows and a pull-up appends
 * them.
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
import com.belvitro.assistant.activity.HeadMapSharedShowActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 照片分享
 * 
 */
@SuppressLint("ValidFragment")
public class BbsImagesShareFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private StringBuffer root = new StringBuffer();
	/**
	 * 0 after a pull-down; each pull-up first increments it, then requests that page.
	 */
	private int currentIndex = 0;
	private View view;
	private PullToRefreshView refreshView;
	private ListView lv;
	private final List<Map<String, String>> infos = new ArrayList<Map<String, String>>();
	/**
	 * The constructor with arguments replaces this map; a null map is allowed, because initRootUrl
	 * checks for it.
	 */
	private Map<String, String> paramsMap = new HashMap<String, String>();

	/**
	 * With this constructor paramsMap stays empty, so only the base URL is used.
	 */
	public BbsImagesShareFragment() {
	}

	// 通过构造方法来获取 父活动的传过来的参数
	public BbsImagesShareFragment(final HashMap<String, String> paramsMap) {
		this.paramsMap = paramsMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			if (view == null) {
				view = inflater.inflate(R.layout.pull_refresh_listview, null); // 根布局
				// 1 初始化 url
				initRootUrl();
				// 2 初始化
				refreshView = (PullToRefreshView) view.findViewById(R.id.outter);
				lv = (ListView) view.findViewById(R.id.lv_show);
				// The list shows myText whenever the adapter reports zero rows.
				lv.setEmptyView(view.findViewById(R.id.myText));
				// 3 监听刷新动作
				refreshView.setOnHeaderRefreshListener(this);
				refreshView.setOnFooterRefreshListener(this);
				// 4 设置adapter
				lv.setAdapter(new MyAdaper());
				// 5 显示数据
				refreshView.headerRefreshing();
			}

			final ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		return view;
	}

	/**
	 * The base is the "root" entry plus the part of the "fxtpckjk" entry before its first '&',
	 * used only when the config map has entries. Each parameter is then appended as given, as
	 * "&key=value", in HashMap order. Example: {"ui":"7"} adds "&ui=7". With an empty config map,
	 * the parameters are appended to whatever root already holds.
	 */
	private StringBuffer initRootUrl() {
		if (JSONConfig.MAP_URLS.size() != 0) {
			root = new StringBuffer(JSONConfig.MAP_URLS.get("root")
					+ JSONConfig.MAP_URLS.get("fxtpckjk").substring(0,
							JSONConfig.MAP_URLS.get("fxtpckjk").indexOf("&")));
		}

		if (paramsMap != null) {
			for (final Iterator<String> iterator = paramsMap.keySet().iterator(); iterator
					.hasNext();) {
				final String param = iterator.next();
				root.append("&" + param + "=" + paramsMap.get(param));
			}
		}
		return root;
	}

	/**
	 * Writes only into the caller's rows. A null "datas" posts message 2 and adds nothing. An
	 * empty response or a parse error leaves rows empty.
	 */
	private void addGridView(final String url, final String path, final List<Map<String, String>> rows) {
		final String response = HttpUtil.getResponse(url, path);
		if (!"".equals(response)) {
			try {
				final JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.isNull("datas")) {
					handler.obtainMessage(2).sendToTarget();
					return;
				}

				final JSONArray jsonArray = jsonObject.getJSONArray("datas");
				appendResultData(jsonArray, rows);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each row map has the keys id, userId, title, img and comment. A missing key throws, which
	 * stops the loop and keeps the rows already added.
	 */
	private void appendResultData(final JSONArray jsonArray, final List<Map<String, String>> rows) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				final Map<String, String> map = new HashMap<String, String>();
				map.put("id", jsonObject.getString("id"));
				map.put("userId", jsonObject.getString("userId"));
				map.put("title", jsonObject.getString("title"));
				map.put("img", jsonObject.getString("img"));
				map.put("comment", jsonObject.getString("comment"));
				rows.add(map);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上拉更新
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				currentIndex++;
				// A new list for each request keeps this worker thread from touching infos.
				final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				addGridView(root + "&p=" + currentIndex, "", rows);
				handler.obtainMessage(1, rows).sendToTarget();
			}
		}).start();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Reset on the calling thread before the worker starts, so the next pull-up requests page
		// 1.
		currentIndex = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The first page is read here; message 0 then replaces the list with it and redraws
				// it.
				final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				addGridView(root.toString(), "/assistant/json/circle.list", rows);
				handler.obtainMessage(0, rows).sendToTarget();
			}
		}).start();
	}

	/**
	 * The adapter reads infos directly. getItem and getItemId return fixed values, so only
	 * getCount and getView matter.
	 */
	private class MyAdaper extends BaseAdapter {
		private static final String TAG = "BbsCircleFragment";

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(final int position) {
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as its tag, so its child views are not
			// looked up again.
			if (view != null) {
				Log.i(TAG, "使用历史缓存的view对象" + position);
				holder = (ViewHolder) view.getTag();
			} else {
				Log.i(TAG, "创建新的view对象" + position);
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.bbs_share_image_top, null);

				holder = new ViewHolder();
				holder.iv1 = (ImageView) view.findViewById(R.id.iv_show1);
				holder.iv2 = (ImageView) view.findViewById(R.id.iv_show2);
				holder.iv3 = (ImageView) view.findViewById(R.id.iv_show3);

				holder.title = (TextView) view.findViewById(R.id.title);
				holder.txt = (TextView) view.findViewById(R.id.txt);
				view.setTag(holder);
			}

			String[] images = null;
			final Map<String, String> info = infos
					.get(position);

			if (infos != null) {
				if (infos.size() > 0) {

					// img holds image URLs separated by spaces. Example: "a b c d" gives 4 images:
					// iv2 and iv3 become visible, only the first three are loaded, and 4 is
					// counted.
					images = info.get("img").split(" ");
					holder.iv2.setVisibility(images.length > 1 ? View.VISIBLE : View.INVISIBLE);
					holder.iv3.setVisibility(images.length > 2 ? View.VISIBLE : View.INVISIBLE);

					for (int i = 0; i < images.length; i++) {
						if (i < 3) { // 最多显示3张图片
							if (i == 0)
								ImageUtil.syncLoaderImage(images[i],
										holder.iv1, 2);
							if (i == 1)
								ImageUtil.syncLoaderImage(images[i],
										holder.iv2, 2);
							if (i == 2)
								ImageUtil.syncLoaderImage(images[i],
										holder.iv3, 2);
						}
					}
				}
			}

			holder.title.setText(info.get("title"));
			// Example: img "a b" and comment "5" give the text "2图 5评论".
			holder.txt
					.setText(images == null ? "0" : images.length + "图 "
							+ info.get("comment") + "评论");

			// 点击进入图片分享详情
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final Intent intent = new Intent(getActivity(),
							HeadMapSharedShowActivity.class);
					intent.putExtra("userId", info.get("userId"));
					intent.putExtra("id", info.get("id"));
					startActivity(intent);
				}
			});
			return view;
		}
	}

	class ViewHolder {
		TextView title;
		TextView txt;
		ImageView iv1;
		ImageView iv2;
		ImageView iv3;
	}

	/**
	 * 0 replaces the list with the rows read and 1 appends them, each redraws it and ends the matching
	 * refresh; 2 only ends the footer refresh.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			try {
				switch (msg.what) {
				case 0:
					infos.clear();
					// msg.obj is the rows list that the worker thread built for this request.
					infos.addAll((List<Map<String, String>>) msg.obj);
					((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
					refreshView.onHeaderRefreshComplete();
					break;
				case 1:
					infos.addAll((List<Map<String, String>>) msg.obj);
					((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
					refreshView.onFooterRefreshComplete();
					break;
				case 2:

					refreshView.onFooterRefreshComplete();
					break;

				default:
					break;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	};
}
