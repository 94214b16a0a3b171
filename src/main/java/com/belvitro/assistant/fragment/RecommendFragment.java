/*
 * Shows a recommend tab made of an endless ad banner, a scrolling text bar, and a topic or hot
 * list held in a child fragment that two buttons swap. onLoad fetches on a worker thread and
 * leaves its results in tempApp and tempTopic, then posts message 1. The handler then appends them
 * to listTopic and listHot on the main thread, notifies the list grids and calls OnReceiveData,
 * which builds the banner once. The static TopicFragment.index and HotFragment.index hold the page
 * to fetch: pull-down resets the shown list to page zero and clears it, and pull-up advances it.
 * clickItem records the shown tab and steers every refresh and notify.
 */
package com.belvitro.assistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.AlbumActivityNew;
import com.belvitro.assistant.activity.AlbumDetailActivity;
import com.belvitro.assistant.activity.DetailsActivity;
import com.belvitro.assistant.activity.MainActivity;
import com.belvitro.assistant.activity.SearchActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.ADBar;
import com.belvitro.assistant.model.ADInfo;
import com.belvitro.assistant.model.GoodPostsInfo;
import com.belvitro.assistant.model.IndexAppInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.IndicatorView;
import com.belvitro.assistant.view.MarqueTextView;
import com.belvitro.assistant.view.Mypager;
import com.belvitro.assistant.view.PullToRefreshView;

import java.util.ArrayList;

public class RecommendFragment extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		ViewPager.OnPageChangeListener {

	private View view;

	private Fragment TopicList;
	private Fragment hotList;
	/*推荐TAB的按钮*/
	private Button TopicBtn;//专题按钮
	private Button HotBtn;//热门按钮
	private Button AlbumBtn;//合集按钮
	private Button ActivityBtn;//活动按钮
	/**
	 * Filled page after page by the handler and emptied by onHeaderRefresh; the list fragments'
	 * grids are notified after each change.
	 */
	ArrayList<IndexAppInfo.DATA> listHot = new ArrayList<IndexAppInfo.DATA>();
	ArrayList<GoodPostsInfo.DATA> listTopic = new ArrayList<GoodPostsInfo.DATA>();
	ArrayList<ADInfo.DATA> listStrRec = new ArrayList<ADInfo.DATA>();
	private PullToRefreshView refreshView;
	private IndicatorView mIndicatorView;
	private Mypager viewPager;
	private MarqueTextView bannerText;//广告条(最上面的哪个公告)
	private Handler mHandler = new Handler();
	private boolean isDragging;//是否被拖动
	private ADInfo ad = new ADInfo(); // 广告栏（Banner）对象的一个实例
	private ADBar adBar = new ADBar(); // 新加的上方文字广告条
	/**
	 * Set after the first data arrival, so the ad and text bar requests in onLoad and the banner
	 * setup in OnReceiveData each run only once.
	 */
	private boolean hasAddad;// loading ad is completed?
	/**
	 * 0 while the topic list is shown and 1 while the hot list is; it picks which list a refresh
	 * reloads and which grid the handler notifies.
	 */
	private int clickItem = 0;
	/**
	 * Hand-off from the load thread to the handler; onLoad sets both to null before each fetch, so
	 * a failed or skipped request leaves nothing to append.
	 */
	private IndexAppInfo tempApp;
	private GoodPostsInfo tempTopic;
	/**
	 * Points at the instance whose onCreateView ran last.
	 */
	public static RecommendFragment sel;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; message 1 is the only one onLoad sends, once per load
			// whether or not its requests failed.
			try {
				switch (msg.what) {
				case 1:
					if (tempApp != null && tempApp.data != null) {
						for (int i = 0; i < tempApp.data.length; i++) {
							listHot.add(tempApp.data[i]);
						}
						tempApp = null;
					}
					if (tempTopic != null && tempTopic.data != null) {
						for (int i = 0; i < tempTopic.data.length; i++) {
							listTopic.add(tempTopic.data[i]);
						}
					}
					// Only the grid of the shown tab is told here; OnReceiveData below notifies
					// both.
					if (clickItem == 0) {
						if (TopicFragment.grid != null) {
							((BaseAdapter) TopicFragment.grid.getAdapter())
									.notifyDataSetChanged();
						}
					} else {
						if (HotFragment.grid != null) {
							((BaseAdapter) HotFragment.grid.getAdapter())
									.notifyDataSetChanged();
						}
					}
					refreshView.onHeaderRefreshComplete();
					refreshView.onFooterRefreshComplete();
					// Called after every load, though its banner part runs only on the first.
					OnReceiveData();
					refreshView.onHeaderRefreshComplete();
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Sits outside the try, so the busy indicator shown before the first load is cleared
			// even when processing throws.
			MainActivity.ShowBusy(false);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final MainActivity mainActivity = (MainActivity) RecommendFragment.this.getActivity();
		mainActivity.setSearchBtnSee();
		mainActivity.setSettingBtnUnSee();
		mainActivity.searchType = SearchActivity.SearchType.ST_APP;
		TextView tvMain = (TextView) mainActivity.findViewById(R.id.main_title);
		tvMain.setText("推荐");
		sel = this;
		// The view is inflated once and kept across calls, so returning to this tab reuses the
		// loaded banner and lists instead of fetching again.
		if (view == null) {
			view = inflater.inflate(R.layout.recommend_main, container, false);
			LinearLayout layTab = ((LinearLayout)view.findViewById(R.id.game_tab));
			// With verifyState 0 the tab buttons are hidden; banner clicks are ignored in the same
			// state.
			if(JSONConfig._instance.verifyState==0){
				layTab.setVisibility(View.GONE);
			}
			refreshView = (PullToRefreshView) view.findViewById(R.id.outter);
			mIndicatorView = (IndicatorView) view
					.findViewById(R.id.indictor);
			viewPager = (Mypager) view.findViewById(R.id.vp);
			bannerText = (MarqueTextView) view.findViewById(R.id.game_banner_text);
			SizeUtil.setSize(1080, 423, viewPager);

			/*初始化四个按钮*/
			TopicBtn = (Button) view.findViewById(R.id.game_topic);//专题按钮
			HotBtn = (Button) view.findViewById(R.id.game_hot);//热门按钮
			AlbumBtn = (Button) view.findViewById(R.id.game_album);//合集按钮
			ActivityBtn = (Button) view.findViewById(R.id.game_activity);//活动按钮
			/*设置四个按钮的大小*/
			SizeUtil.setSize(getResources(), TopicBtn, R.drawable.game_topic);
			SizeUtil.setSize(getResources(), HotBtn, R.drawable.game_hot);
			SizeUtil.setSize(getResources(), AlbumBtn, R.drawable.game_album);
			SizeUtil.setSize(getResources(), ActivityBtn, R.drawable.game_activity);
			/*设置按钮被点击的监听器*/
			TopicBtn.setOnClickListener(this);
			HotBtn.setOnClickListener(this);
			AlbumBtn.setOnClickListener(this);
			ActivityBtn.setOnClickListener(this);
			//整个滚动条的宽和高
			SizeUtil.setScaleWidth(1080, view.findViewById(R.id.game_banner));

			// Both child fragments are made once and swapped by onClick; the topic list goes in
			// first to match clickItem 0.
			TopicList = new TopicFragment();
			hotList = new HotFragment();
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content, TopicList);
			ft.commit();

			/*设置内容布局的监听*/
			refreshView.setOnHeaderRefreshListener(this);
			refreshView.setOnFooterRefreshListener(this);
			MainActivity.ShowBusy(true);
			// -1 asks onLoad for both the topic and the hot list, along with the ads.
			onLoad(-1);
		}

		// A kept view may still be attached to the container of an earlier call, and Android
		// refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void OnReceiveData() {
		try
		{
			
			if (!hasAddad) {
				if (adBar != null && adBar.data != null) {
					// The text bar entries are joined with five spaces after each one into a
					// single line for the marquee.
					StringBuffer buffer = new StringBuffer();
					for(int i = 0; i < adBar.data.length; i++)
					{
						buffer.append(adBar.data[i] + "     ");
					}
					bannerText.setText(buffer);
				}
				
				hasAddad = true;
				viewPager.setOnPageChangeListener(this);
				
				// Five page views are built and reused by page, each loading its page's ad when the
				// page is made, so the three pages kept at a time never share a view. An empty ad
				// list throws on the modulo, and the catch below leaves the pager without an adapter.
				for (int i=0; i< 5; i++) {
					View view = getActivity().getLayoutInflater().inflate(R.layout.page_item_recommand, null);
					ImageView ivItem = (ImageView) view.findViewById(R.id.imV_bann);
					SizeUtil.setSize(1080, 423, ivItem);
					ImageUtil.syncLoaderImage(JSONConfig._instance.sources + ad.data[i%ad.data.length].img, ivItem, 2);
					allViews.add(view);
				}
				
				// getCount reports 100000 pages so the banner can be swiped on and on in both
				// directions; each page maps to a view by pos % 5 and to an ad by pos % ad count.
				// For pos 30007 with 3 ads, that is view 2 showing ad 1.
				PagerAdapter adapter = new PagerAdapter() {

					@Override
					public Object instantiateItem(View container, final int pos) {
						View v = allViews.get(pos%allViews.size());
						// The image is set again because a pooled view may last have shown a
						// different ad.
						ImageUtil.syncLoaderImage(JSONConfig._instance.sources + ad.data[pos%ad.data.length].img,
								(ImageView) v.findViewById(R.id.imV_bann), 2);
						v.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Clicks do nothing while verifyState is 0, and also when typeId
								// is 0 or type is neither 0 nor 1.
								if(JSONConfig._instance.verifyState!=0){
								int typeId = ad.data[pos
										% ad.data.length].typeId;
								int type = ad.data[pos
										% ad.data.length].type;
								if (typeId != 0) {
									// Type 0 opens the detail screen with the id under "id"; type
									// 1 opens the album detail screen with it under "typeId" and
									// marks the source as "ad".
									if (type == 0) {
										Intent showContent = new Intent(
												getActivity(),
												DetailsActivity.class);
										showContent.putExtra("id", typeId);
										startActivity(showContent);
									} else if (type == 1) {
										Intent showContent = new Intent(
												getActivity(),
												AlbumDetailActivity.class);
										showContent.putExtra("typeId", typeId);
										showContent
												.putExtra("from", "ad");
										startActivity(showContent);
									}
								}
								}
							}
						});
						viewPager.addView(v);
						return v;
					}

					@Override
					public void destroyItem(View container, int position,
							Object object) {
						// Removes the same pooled view that instantiateItem added for this
						// position.
						View v = allViews.get(position%allViews.size());
						viewPager.removeView(v);
					}

					@Override
					public boolean isViewFromObject(View view, Object object) {
						// instantiateItem returns the page view itself as the key, so identity is
						// enough.
						return view == object;
					}

					@Override
					public int getCount() {
						return 100000;
					}

				};
				viewPager.setAdapter(adapter);
				// Starting at ad count times 10000 puts the first ad on screen with room to swipe
				// back; with 3 ads it starts at page 30000, and 30000 % 3 is 0.
				viewPager.setCurrentItem(ad.data.length*10000);
				// Started inside the one-time setup, so only one timer loop runs.
				autoScroll();
			}
			// Both grids are notified regardless of the shown tab; an exception earlier in the
			// method skips this, since the catch ends it.
			if (HotFragment.grid != null) {
				((BaseAdapter) HotFragment.grid.getAdapter())
						.notifyDataSetChanged();
			}
			if (TopicFragment.grid != null) {
				((BaseAdapter) TopicFragment.grid.getAdapter())
						.notifyDataSetChanged();
			}
		}catch (Exception ex) {
			
		}
		
	}

	@SuppressWarnings("static-access")
	private void onLoad(final int clickitem) {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Locking on the fragment makes overlapping loads, such as a pull-up during the
				// first load, run one after another.
				synchronized (RecommendFragment.this) {
					try {
						if (!hasAddad) {
							// "$0" in the ad path is replaced by the user id; an empty response
							// leaves the ad object as it was.
							String sResADes = HttpUtil
									.getResponse(
											JSONConfig._instance.root
													+ JSONConfig._instance.ad
															.replace(
																	"$0",
																	String.valueOf(MyUserInfo
																			.GetMyUserInfo(
																					getActivity()).data.id)),
											null);
							if (!"".equals(sResADes)) {
								ad = new ADInfo();
								JSONUtil.JsonToObject(sResADes, ad);
								for (int i = 0; i < ad.data.length; i++) {
									listStrRec.add(ad.data[i]);
								}
							}
							
							String sADBar = HttpUtil
									.getResponse(
											JSONConfig._instance.root
													+ JSONConfig._instance.adBar
															.replace(
																	"$0",
																	String.valueOf(MyUserInfo
																			.GetMyUserInfo(
																					getActivity()).data.id)),
											null);
							if (!"".equals(sADBar)) {
								adBar = new ADBar();
								JSONUtil.JsonToObject(sADBar, adBar);
							}
						}

						String resApp = null;
						String resTopic = null;
						tempApp = null;
						tempTopic = null;

						// clickitem -1 fetches both lists, 0 only the topic list and 1 only the
						// hot list.
						if (clickitem==0||clickitem==-1){
							// The zero-based page index is sent one higher, so index 0 asks for
							// page 1; "$1" takes the user id.
							resTopic = HttpUtil
									.getResponse(
											JSONConfig._instance.root
													+ JSONConfig._instance.circleHot
															.replace(
																	"$0",
																	String.valueOf(TopicFragment.index + 1))
															.replace(
																	"$1",
																	String.valueOf(MyUserInfo
																			.GetMyUserInfo(
																					getActivity()).data.id)),
											"");
							if (!"".equals(resTopic)) {
								GoodPostsInfo rs = new GoodPostsInfo();
								JSONUtil.JsonToObject(resTopic, rs);
								tempTopic = rs;
							}}
						if (clickitem==1||clickitem==-1){
							resApp = HttpUtil
									.getResponse(
											JSONConfig._instance.root
													+ JSONConfig._instance.appDarkHorseTop
															.replace(
																	"$0",
																	String.valueOf(HotFragment.index + 1))
															.replace(
																	"$1",
																	String.valueOf(MyUserInfo
																			.GetMyUserInfo(
																					getActivity()).data.id)),
											"");
							if (!"".equals(resApp)) {
								IndexAppInfo rs = new IndexAppInfo();
								JSONUtil.JsonToObject(resApp, rs);
								tempApp = rs;
							}}

					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// Sent after the catch so the handler always ends the refresh and hides the
					// busy indicator, even when a request failed.
					handler.obtainMessage(1).sendToTarget();
				}

			}

		});
		t.start();

	}

	@Override
	public void onClick(View v) {
		try {
			final MainActivity mainActivity = (MainActivity) RecommendFragment.this.getActivity();
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// A list is replaced only when it differs from the shown one, so tapping the current
			// tab changes nothing.
			switch (v.getId()) {
			case R.id.game_topic:
				mainActivity.searchType = SearchActivity.SearchType.ST_APP;
				if (clickItem != 0) {
					ft.replace(R.id.content, TopicList);
					ft.commit();
					clickItem = 0;
				}
				break;
			case R.id.game_hot:
				mainActivity.searchType = SearchActivity.SearchType.ST_APP;
				if (clickItem != 1) {
					ft.replace(R.id.content, hotList);
					ft.commit();
					clickItem = 1;
				}
				break;
			case R.id.game_album:
				// The album opens in its own screen; clickItem keeps the list shown here.
				Intent intentAlbumNew = new Intent(getActivity(),AlbumActivityNew.class);
				// Opened for a result under request code 101.
				startActivityForResult(intentAlbumNew, 101);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pull-up moves the shown list to its next page; the handler appends the new page to what
		// is already there.
		if (clickItem == 0) {
			TopicFragment.index = TopicFragment.index + 1;
		}
		if (clickItem == 1) {
			HotFragment.index = HotFragment.index + 1;
		}
		onLoad(clickItem);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down restarts the shown list at page zero and empties it at once, so the grid is
		// blank until the first page comes back.
		if(clickItem == 0 ) {
			TopicFragment.index = 0;
			listTopic.clear();
			if (TopicFragment.grid != null)
				((BaseAdapter) TopicFragment.grid.getAdapter()).notifyDataSetChanged();
		}
		
		if(clickItem == 1){
			HotFragment.index = 0;
			listHot.clear();
			if (HotFragment.grid != null)
				((BaseAdapter) HotFragment.grid.getAdapter()).notifyDataSetChanged();
		}
		onLoad(clickItem);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// Settling leaves the flag unchanged.
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			isDragging = true;
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			isDragging = false;
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The guard keeps the modulo from dividing by zero; the indicator gets the ad index, the
		// swipe offset and the ad count.
		if (ad.data.length > 0) {
			mIndicatorView.refreshIndictor(position % ad.data.length, positionOffset, ad.data.length);
		}
	}

	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * Pool of the five banner page views, filled once by OnReceiveData and shared by the adapter's
	 * create and destroy calls.
	 */
	final ArrayList<View> allViews = new ArrayList<View>();

	private void autoScroll() {
		// Every 6000 ms the banner moves one page forward unless the user is dragging it; the task
		// re-posts itself at the end.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (ad != null && ad.data != null) {
						if (ad.data.length > 0) {
							if (!isDragging) {
								if (viewPager != null) {
									int currentItem = viewPager
											.getCurrentItem() + 1;

									viewPager.setCurrentItem(currentItem);
								}
							}
						}
					}

					// This repost is inside the try, so an exception before it stops the loop for
					// good.
					mHandler.postDelayed(this, 6000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, 6000);

	}

}
