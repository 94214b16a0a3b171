/*
 * Lists albums fetched page by page in a pull-to-refresh list; tapping any row, including the
 * header row at position 0, opens AlbumDetailActivity with that album's id. Header and footer
 * refreshes each fetch on a new thread, parse the JSON into the shared temp list, and post a
 * message to handler. On the main thread, handler then replaces or extends infos, reallocates the
 * viewList row cache, notifies the adapter and ends the refresh. The adapter caches one view per
 * position in viewList rather than reusing convertView, and the scroll listener nulls cache
 * entries far off screen.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.AlbumInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivityNew extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener
{

	private PullToRefreshView refreshView;
	/**
	 * Rows shown by the adapter; entry 0 is drawn with the header layout and its img field, the
	 * rest with the item layout and their ico field.
	 */
	private List<AlbumInfo.DATA> infos;
	/**
	 * Filled by worker threads and merged into infos on the main thread by handler, which then
	 * clears it.
	 */
	private List<AlbumInfo.DATA> temp;
	private MyAdaper myAdaper;
	private ListView listView;
	private LinearLayout ll;
	boolean hadFirst;

	/**
	 * Zero-based page index; requests send nPage + 1, so a header refresh asks for page 1 and the
	 * first footer refresh, after ++nPage makes it 1, asks for page 2.
	 */
	private int nPage = 0;
	private String topUrl = "";
	/**
	 * One cached row view per position, indexed by getView; it is replaced with a new array of
	 * infos.size() nulls whenever the data changes.
	 */
	View[] viewList = new View[0];
	RelativeLayout laybusy;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		RelativeLayout layTitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(this.getResources(), layTitle, R.drawable.top);
		ImageView btnBack = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(this.getResources(), btnBack, R.drawable.logo);
		btnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		laybusy = (RelativeLayout) findViewById(R.id.lay_busy);
		// swallows taps while the busy overlay is shown
		laybusy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
		});

		topUrl = JSONConfig._instance.root + JSONConfig._instance.appAlbum;
		infos = new ArrayList<AlbumInfo.DATA>();
		temp = new ArrayList<AlbumInfo.DATA>();
		listView = (ListView) findViewById(R.id.lv_rank_list);

		refreshView = (PullToRefreshView) findViewById(R.id.rank);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		myAdaper = new MyAdaper();
		listView.setAdapter(myAdaper);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				// drop cached views more than 5 rows away from the visible range
				int i = firstVisibleItem - 5;
				// Example: with firstVisibleItem 12 and last visible position 20, entries 7 down
				// to 0 and 25 upward are cleared; when firstVisibleItem is below 5 the first loop
				// does not run.
				while (i >= 0)
				{
					viewList[i--] = null;
				}
				i = listView.getLastVisiblePosition() + 5;
				while (i < viewList.length)
				{
					viewList[i++] = null;
				}

			}
		});
		// The overlay stays up until handler processes the result of this first header refresh.
		laybusy.setVisibility(View.VISIBLE);
		onHeaderRefresh(refreshView);
		toMouseFinish();
	}
	
	public void toMouseFinish()
	{
		SildingFinishView llDetails=(SildingFinishView) findViewById(R.id.outter);
		llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener()
		{
			@Override
			public void onSildingFinish()
			{
				AlbumActivityNew.this.finish();
			}
		});
	}

	public void backKey(View view)
	{
		finish();
	}

	/**
	 * Rows come from viewList, not convertView, so a view is inflated once per position until the
	 * scroll listener or a data change drops it.
	 */
	private class MyAdaper extends BaseAdapter
	{
		private View headView;

		@Override
		public int getCount()
		{
			return infos.size();
		}

		@Override
		public Object getItem(int postion)
		{
			return null;
		}

		@Override
		public long getItemId(int postion)
		{
			return postion;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			if (0 == position)
			{
				// A cached header is reused, but its fields and click listener are set again on
				// every call so they reflect infos.get(0).
				if (null == viewList[0])
				{
					viewList[0] = headView = View.inflate(AlbumActivityNew.this,
							R.layout.hadview_list_album, null);
				} else
				{
					headView = viewList[0];
				}
				ImageView imgHead = (ImageView) headView
						.findViewById(R.id.ulbum_icon);
				TextView textHeadTitle = (TextView) headView
						.findViewById(R.id.ulbum_name);
				TextView textHeadContent = (TextView) headView
						.findViewById(R.id.txt_content);
				final AlbumInfo.DATA info = infos.get(0);
				SizeUtil.setSize(getResources(), imgHead,
						R.drawable.album_top_def);
				// The image URL is the configured sources base plus the album's img path.
				ImageUtil.syncLoaderImage(
						JSONConfig._instance.sources + info.img, imgHead, 3);
				textHeadTitle.setText(info.title);
				textHeadContent.setText(info.content);

				headView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(AlbumActivityNew.this,
								AlbumDetailActivity.class);
						intent.putExtra("typeId", info.id);
						startActivity(intent);
					}
				});
				convertView = headView;
			} else
			{
				if (null == viewList[position])
				{
					convertView = viewList[position] = View.inflate(
							AlbumActivityNew.this, R.layout.album_item, null);
				} else
				{
					convertView = viewList[position];
				}

				RelativeLayout lay = (RelativeLayout) convertView
						.findViewById(R.id.lay_nick);
				SizeUtil.setSize(getResources(), lay, R.drawable.album_item_bg);

				final AlbumInfo.DATA info = infos.get(position);
				TextView txtappname = (TextView) convertView
						.findViewById(R.id.ulbum_name);
				txtappname.setText(info.title);
				ImageView img = (ImageView) convertView
						.findViewById(R.id.ulbum_icon);
				SizeUtil.setSize(getResources(), img, R.drawable.album_def);

				ImageUtil.syncLoaderImage(
						JSONConfig._instance.sources + info.ico, img, 3);
				TextView txtContent = (TextView) convertView
						.findViewById(R.id.txt_content);
				txtContent.setText(info.content);
				// textView1 is hidden only on the last row and shown on every other row.
				if (position == infos.size() - 1)
				{
					convertView.findViewById(R.id.textView1).setVisibility(
							View.GONE);
				} else
				{
					convertView.findViewById(R.id.textView1).setVisibility(
							View.VISIBLE);
				}

				// The listener captures this row's info, so the id sent as typeId matches the
				// tapped position.
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(AlbumActivityNew.this,
								AlbumDetailActivity.class);
						intent.putExtra("typeId", info.id);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// Unlike the header refresh, this worker has no try/catch, so a failing fetch or user
		// lookup stops it before message 1 is posted and the footer refresh is never completed.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The album URL template takes the page number in place of $0 and the current
				// user's id in place of $1.
				String url = JSONConfig._instance.root
						+ JSONConfig._instance.appAlbum.replace("$0",
								(++nPage + 1) + "").replace("$1",
								MyUserInfo.GetMyUserInfo(AlbumActivityNew.this).data.id
										+ "");

				String res = HttpUtil.getResponse(url, null);
				appendData(res);
				// Message 1 tells handler to append temp to the existing rows.
				handler.obtainMessage(1).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Exceptions are swallowed so message 0 is still posted, which ends the header
				// refresh and hides the busy overlay even when the fetch fails.
				try
				{
					nPage = 0;
					String url = JSONConfig._instance.root
							+ JSONConfig._instance.appAlbum.replace("$0",
									(nPage + 1) + "").replace(
									"$1",
									MyUserInfo.GetMyUserInfo(
											AlbumActivityNew.this).data.id
											+ "");
					String res = HttpUtil.getResponse(url, null);
					appendData(res);
				} catch (Exception e)
				{
				}
				handler.obtainMessage(0).sendToTarget();
			}
		}).start();
	}

	/**
	 * Runs on a worker thread; an empty response, a failed parse or a null data array adds
	 * nothing, otherwise every item is appended to temp in server order.
	 */
	private void appendData(String res)
	{
		if (!"".equals(res))
		{
			AlbumInfo info = new AlbumInfo();
			if (JSONUtil.JsonToObject(res, info) && info.data != null)
			{
				for (int i = 0; i < info.data.length; i++)
				{
					temp.add(info.data[i]);
				}
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch the views.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// A footer result appends to the current rows; resizing viewList to the new count
			// keeps every position valid in getView.
			case 1:
				infos.addAll(temp);
				viewList = new View[infos.size()];
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				refreshView.onFooterRefreshComplete();
				break;
			// A header result replaces all rows, so the list restarts from page 1 data.
			case 0:
				infos.clear();
				infos.addAll(temp);
				viewList = new View[infos.size()];
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				refreshView.onHeaderRefreshComplete();
				laybusy.setVisibility(View.GONE);
				break;
			}
			// Clearing temp after every message, including an unknown what value, leaves the next
			// fetch starting from an empty list.
			temp.clear();
		}
	};

	@Override
	protected void onResume()
	{
	    super.onResume();
	    // Resume and pause are reported to the Umeng analytics agent after the framework call.
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{       
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
}
