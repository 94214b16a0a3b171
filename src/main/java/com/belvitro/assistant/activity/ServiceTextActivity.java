/*
 * Shows the contact-service page: lays out a sized title bar and back icon, lets a swipe on the
 * outer view close the activity, and loads a web page in a WebView. Its URL joins the sources base
 * and the term path, plus a "t" query parameter.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.Date;

/**
 * 联系客服
 */
public class ServiceTextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_text);

		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		// SizeUtil is given a drawable resource for the title bar and another for the back icon.
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top); 

		ImageView back = (ImageView) findViewById(R.id.back); 
		SizeUtil.setSize(getResources(), back, R.drawable.logo);
		
		toMouseFinish();
		WebView webView = (WebView) findViewById(R.id.webView1);
		// The "t" parameter is the current time in milliseconds, so each opening requests a
		// different URL.
		String url =JSONConfig._instance.sources+JSONConfig._instance.term+"?t="+new Date().getTime();
		webView.loadUrl(url);
	}
	
	public void toMouseFinish(){
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
        llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
	}
	
	/**
	 * Hides the soft keyboard through the given view's window token before closing, so it does not
	 * stay up after finish.
	 */
	public void backKey(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		finish();
	}
	
	@Override
	protected void onResume() {
		// Umeng session tracking, paired with the call in onPause.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
