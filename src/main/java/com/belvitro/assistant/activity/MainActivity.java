/*
 * Hosts the app's five bottom tabs and the shared title bar, search and settings buttons, busy
 * overlay and unread-letter badge. onCreate chooses the tab set, starts an update check, registers
 * a receiver for "actionletternum" and builds the tabs through initView. That receiver and
 * onActivityResult both lead to setLetterIcon, which redraws the badge from the unread count held
 * by MyApplication. Fragments reach this screen through its public methods, the title handler, and
 * the static sel used by ShowBusy. sel is set in onCreate, so ShowBusy works only after onCreate
 * has run.
 */
package com.belvitro.assistant.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.fragment.AccountFragment;
import com.belvitro.assistant.fragment.BbsFragment;
import com.belvitro.assistant.fragment.BbsFragment1;
import com.belvitro.assistant.fragment.BbsFragment2;
import com.belvitro.assistant.fragment.BbsFragment3;
import com.belvitro.assistant.fragment.RankFragment;
import com.belvitro.assistant.fragment.RecommendFragment;
import com.belvitro.assistant.fragment.StrategyFragment;
import com.belvitro.assistant.model.UpdateVersion;
import com.belvitro.assistant.util.AutoUpdateAppUtils;
import com.belvitro.assistant.util.Contanst;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.MyApplication;
import com.belvitro.assistant.util.SizeUtil;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private LayoutInflater layoutInflater;

    private FragmentTabHost mTabHost;

    /**
     * Number of tabs, taken from fragmentArray; with five entries, initView adds five tabs.
     */
    private int count;

    /**
     * fragmentArray, mImageViewArray and mTextviewArray are matched by index, so tab i uses entry
     * i of each; all three must keep the same length.
     */
    private Class fragmentArray[] = { RecommendFragment.class, RankFragment.class,
            StrategyFragment.class, BbsFragment.class, AccountFragment.class };

    private int mImageViewArray[] = { R.drawable.tab_recommend_btn, R.drawable.tab_rank_btn,
            R.drawable.tab_strategy_btn, R.drawable.tab_bbs_btn, R.drawable.tab_account_btn };

    private String mTextviewArray[] = { "推荐", "排行", "攻略", "圈子", "账号" };

    /**
     * The search button sends this value's ordinal as the "type" extra, so whatever code sets this
     * field changes what the next search opens with.
     */
    public SearchActivity.SearchType searchType = SearchActivity.SearchType.ST_POST;

    private ImageButton searchBtn, settingBtn;

    /**
     * getTabItemView sets this again on every call, so after initView it points at the badge of
     * the last tab.
     */
    private ImageView hasMessage;

    private SharedPreferences sp;

    private  TextView title;
    
    private Bitmap topBmp;

    private MyReceiverLetter myReceiverLetter;

    /**
     * Sets the title text from msg.obj, which must be a String.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String tittle = (String) msg.obj;
            title.setText(tittle);
        }
    };

    
    
    public static Dialog mDialog = null;
	RelativeLayout laybusy;
    /**
     * Fetches version info from the server in the background. An update is offered only when the
     * response is neither null nor empty; the APK path is fixed under external storage.
     */
    private void autoUpdate() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return HttpUtil.getResponse(JSONConfig._instance.root
						+ JSONConfig._instance.version, null);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null && !"".equals(result)) {
					UpdateVersion ver = new UpdateVersion();
					JSONUtil.JsonToObject(result, ver);
					String apkPath = Environment.getExternalStorageDirectory() + "/assistant/app/myapp.apk";
					AutoUpdateAppUtils.autoUpdateApp(MainActivity.this,
							ver.data.versionCode, ver.data.version,
							ver.data.url, 0, ver.data.desc,
							apkPath, R.drawable.app_icon_def, ver.data.forced == 1, true);
				}
				return;
			}

		}.execute();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_main);
    	// When verifyState is 0, tabs 1 to 3 get other fragments and icons before initView reads
    	// the arrays. Their text labels stay the same.
    	if(JSONConfig._instance.verifyState == 0)
    	{
    		mImageViewArray[1] = R.drawable.tab_elite_btn;
    		mImageViewArray[2] = R.drawable.tab_plaza_btn;
    		mImageViewArray[3] = R.drawable.tab_my_btn;
    		fragmentArray[1] = BbsFragment1.class;
    		fragmentArray[2] = BbsFragment2.class;
    		fragmentArray[3] = BbsFragment3.class;
    	}
    		

        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        autoUpdate();
        LifeUtil.submitData(this);
        registerBoradcastReceiver();
        sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        // Stored before initView and before laybusy is found; ShowBusy needs both sel and laybusy
        // to be set.
        sel = this;
        this.topBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.top);
        this.topBmp.getWidth();
        initView();

        searchBtn = (ImageButton) this.findViewById(R.id.ib_search);
        searchBtn.setVisibility(View.VISIBLE);
        SizeUtil.setSize(getResources(), searchBtn, R.drawable.search);
		searchBtn.setOnClickListener(this);
        settingBtn = (ImageButton) this.findViewById(R.id.btn_config_main);
        settingBtn.setVisibility(View.INVISIBLE);
        SizeUtil.setSize(getResources(), settingBtn, R.drawable.account_setting);
        settingBtn.setOnClickListener(this);
        title = (TextView) this.findViewById(R.id.main_title);
        laybusy = (RelativeLayout) this.findViewById(R.id.lay_busy);
        laybusy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 忙碌遮罩层吞掉点击事件
			}
		});
    }
    /**
     * Holds the most recently created MainActivity, so ShowBusy always acts on that instance.
     */
    public static MainActivity sel;
    
    /**
     * Shows or hides the overlay that blocks touches on the tab content; null counts as false.
     */
    public static void ShowBusy(Boolean bShow){
    	if(bShow)
    		sel.laybusy.setVisibility(View.VISIBLE);
    	else
    		sel.laybusy.setVisibility(View.GONE);
    }
    public void setSearchBtnUnSee() {
        searchBtn.setVisibility(View.INVISIBLE);
    }

    public void setSettingBtnSee() {
        settingBtn.setVisibility(View.VISIBLE);
    }

    public void setSearchBtnSee() {
        searchBtn.setVisibility(View.VISIBLE);
    }

    public void setSettingBtnUnSee() {
        settingBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化组件
     */
    private void initView() {
    	View topView = this.findViewById(R.id.top_tab);
        SizeUtil.setSize(getResources(), topView, R.drawable.top);
        layoutInflater = LayoutInflater.from(this);

        // setup must come before any addTab call, because the host needs the fragment manager and
        // content container.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        count = fragmentArray.length;
        
        
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // 设置Tab按钮的背景
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
            // The badge is updated only after the last tab has been built, because hasMessage then
            // refers to that tab's badge.
            if (i == count - 1) {
            	this.setLetterIcon();
            }
        }
    }

    /**
     * 给Tab按钮设置图标
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        // Every tab view has this badge, but only the reference from the last call is kept and
        // shown or hidden.
        hasMessage = (ImageView) view.findViewById(R.id.imageView1);
        SizeUtil.setSize(getResources(), hasMessage, R.drawable.icon_account);
        SizeUtil.setSize(216, 198, imageView);
        imageView.setImageResource(mImageViewArray[index]);
        return view;
    }

    // 注册广播
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilterLetter = new IntentFilter();
        myIntentFilterLetter.addAction("actionletternum");
        // 注册广播
        myReceiverLetter = new MyReceiverLetter();
        registerReceiver(myReceiverLetter, myIntentFilterLetter);
    }

    /**
     * 设置信件图标显示或者隐藏
     */
    private void setLetterIcon() {
        // 判断用户是否设置了显示信件显示信件功能
        sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The line above points sp at the "setting" file, replacing the "userInfo" file set in
        // onCreate. A missing "receiveLetter" key counts as true.
        boolean isReceiveLetter = sp.getBoolean("receiveLetter", true);
        // 判断是否有未读的信件
        MyApplication myApplication = (MyApplication) MainActivity.this.getApplication();
        // For example, 3 unread letters with the setting on show the badge; 0 unread, or the
        // setting off, hides it.
        if (myApplication.getAllLetterNum() > 0 && isReceiveLetter) {
            hasMessage.setVisibility(View.VISIBLE);
        } else {
            hasMessage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_search:
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            intent.putExtra("type", searchType.ordinal());
            startActivity(intent);

            break;

        case R.id.btn_config_main:
            Intent intent2 = new Intent(MainActivity.this, SettingActivity.class);
            // The result code is not checked; onActivityResult refreshes the badge after any
            // return.
            startActivityForResult(intent2, Contanst.ACCOUT_TO_SETTING);

            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back asks for confirmation and only "是" closes the screen; the event is always
            // consumed, so the default back handling never runs.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("确定要退出吗？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("否", null);
            builder.show();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 重写OnActivityResult方法： 收件箱数量变化更新UI
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This sends the same broadcast as elsewhere, so the badge reloads after any started
        // screen returns.
        Intent mIntent = new Intent("actionletternum");
        sendBroadcast(mIntent);
    }

    // 收件箱变化后收件箱数量加减的广播接收器
    class MyReceiverLetter extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "actionletternum" changes the badge.
            if (intent.getAction().equals("actionletternum")) {
                setLetterIcon();
            }
        }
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

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(myReceiverLetter);
        super.onDestroy();
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		// Any exception from saving state is printed rather than thrown, so a save failure does
		// not crash the app.
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
