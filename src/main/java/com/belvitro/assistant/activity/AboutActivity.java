/*
 * Shows the about screen. It sizes the title bar and images with SizeUtil and fills in the
 * installed version name. Taps on the link images either open a web page or copy contact text to
 * the clipboard. A swipe on the outer SildingFinishView and the back key both close the screen,
 * and resume and pause are forwarded to the Umeng analytics agent.
 */
package com.belvitro.assistant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;

public class AboutActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(this.getResources(), laytitle, R.drawable.top);
		ImageView back = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(this.getResources(), back, R.drawable.logo);
		
		// Swiping the outer container away finishes this activity, the same result as backKey.
		SildingFinishView llDetails=(SildingFinishView) findViewById(R.id.outter);
		llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener()
		{
			@Override
			public void onSildingFinish()
			{
				AboutActivity.this.finish();
			}
		});
		TextView texvVN = (TextView) findViewById(R.id.textView2);
		// The package looks up its own name, so NameNotFoundException is not expected here; if it
		// is thrown, setText is skipped and the view keeps the text from the layout.
		try
		{
			texvVN.setText("Android V"
					+ this.getPackageManager().getPackageInfo(
							this.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		ImageView imglogo = (ImageView) findViewById(R.id.imglogo);
		SizeUtil.setSize(this.getResources(), imglogo, R.drawable.about_ico);

		ImageView imgslogan = (ImageView) findViewById(R.id.imgslogan);
		SizeUtil.setSize(this.getResources(), imgslogan, R.drawable.about_slogan);

		ImageView imgurl = (ImageView) findViewById(R.id.imgurl);
		SizeUtil.setSize(this.getResources(), imgurl, R.drawable.about_url);
		imgurl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_VIEW with an http URI is handed to whichever installed app handles web
				// links.
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.studio.example"));
				startActivity(it);
			}
		});

		ImageView imgmail = (ImageView) findViewById(R.id.imgmail);
		SizeUtil.setSize(this.getResources(), imgmail, R.drawable.about_mail);
		imgmail.setOnClickListener(new View.OnClickListener()
		{
			// Suppresses lint's API-level check for the android.content clipboard classes used
			// below.
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip;
				// The label "mail" only describes the clip; the copied text is the address itself,
				// and a long toast confirms the copy.
				clip = ClipData.newPlainText("mail", "info@mail.example");
				clipboard.setPrimaryClip(clip);
				Toast.makeText(AboutActivity.this, "已复制到剪贴板",
						Toast.LENGTH_LONG).show();
			}
		});
		
		ImageView imgbusiness = (ImageView) findViewById(R.id.imgbusiness);
		SizeUtil.setSize(this.getResources(), imgbusiness, R.drawable.about_business);
		imgbusiness.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip;
				// Same clipboard flow as the mail image, but the copied text is the phone number.
				clip = ClipData.newPlainText("phone", "5550100");
				clipboard.setPrimaryClip(clip);
				Toast.makeText(AboutActivity.this, "已复制到剪贴板",
						Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Public with a single View parameter, the signature Android requires for a method named by a
	 * layout onClick attribute.
	 */
	public void backKey(View v)
	{
		finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	    // super.onResume runs first, then the analytics agent is told the screen is active;
	    // onPause mirrors this.
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{       
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

}
