/*
 * Shows a fixed-layout page with a sized title bar and logo; the back button or a swipe on the
 * outer SildingFinishView closes it.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;

public class GoWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_web);
		//标题栏设置
		RelativeLayout laytitle = (RelativeLayout)findViewById(R.id.lay_title);
		SizeUtil.setSize(this.getResources(), laytitle, R.drawable.top);
		
		ImageView back = (ImageView)findViewById(R.id.back);
		SizeUtil.setSize(getResources(), back, R.drawable.logo);
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				GoWebActivity.this.finish();
			}
		});
	}
	
	/**
	 * The View parameter matches the form Android requires for an XML onClick handler.
	 */
	public void backKey(View v)
	{
		this.finish();
	}
	
	
	
	/**
	 * Analytics resume and pause calls are paired so the agent can time each visit.
	 */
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
