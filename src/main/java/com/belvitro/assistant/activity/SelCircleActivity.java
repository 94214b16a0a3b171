/*
 * Lists the circles the current user has joined and returns the one picked. An AsyncTask fetches
 * userCircle page after page until a page comes back empty. onPostExecute appends each circle to
 * circles and its title to the adapter. Both lists are filled in the same order, so a tapped row's
 * position indexes circles directly for the id and title returned.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.CircleList;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;

import java.util.ArrayList;

/**
 * 选择圈子：列出我加入的圈子（userCircle），点选后返回RESULT_OK，附id(int)和title
 */
public class SelCircleActivity extends Activity {
	/**
	 * Runs parallel to the adapter's titles: index n here is row n in the list.
	 */
	private final ArrayList<CircleList.DATA> circles = new ArrayList<CircleList.DATA>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_circle);
		ListView lv = (ListView) findViewById(R.id.lv_circle);
		lv.setEmptyView(findViewById(R.id.myText));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("id", circles.get(position).id)
						.putExtra("title", circles.get(position).title));
				finish();
			}
		});
		// Read once on the main thread. The task puts it into both $1 and $2 of every page
		// request.
		final long myId = MyUserInfo.GetMyUserInfo(this).data.id;
		new AsyncTask<Void, Void, ArrayList<CircleList.DATA>>() {
			protected ArrayList<CircleList.DATA> doInBackground(Void... params) {
				ArrayList<CircleList.DATA> all = new ArrayList<CircleList.DATA>();
				// 逐页读取，直到某页为空
				for (int page = 1;; page++) {
					CircleList result = new CircleList();
					String res = HttpUtil.getResponse(JSONConfig._instance.root + JSONConfig._instance.userCircle
							.replace("$0", "" + page).replace("$1", "" + myId).replace("$2", "" + myId), null);
					// An empty body, a parse failure, missing data or a zero-length page each end
					// the loop. A failure partway through therefore returns the circles gathered
					// so far.
					if ("".equals(res) || !JSONUtil.JsonToObject(res, result) || result.data == null
							|| result.data.length == 0) {
						return all;
					}
					for (CircleList.DATA circle : result.data) {
						all.add(circle);
					}
				}
			}

			protected void onPostExecute(ArrayList<CircleList.DATA> result) {
				circles.addAll(result);
				for (CircleList.DATA circle : result) {
					adapter.add(circle.title);
				}
			}
		}.execute();
	}

	public void backKey(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
