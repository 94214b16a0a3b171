/*
 * Shows the comments of one item, identified by the typeId and id intent extras, inside a
 * CommentFragment built from a URL, and lets the user write a new comment. The comment button
 * opens SendCommonActivity with request code 101. When that activity returns, onActivityResult
 * refreshes the fragment through its onHeaderRefresh. The close button finishes the screen.
 */
package com.belvitro.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.fragment.CommentFragment;
import com.belvitro.assistant.model.MessageInfo;

import java.util.List;

/**
 * 评论展示
 */
public class CommentActivity extends FragmentActivity {

	private String id;
	private String typeId;
	private String commentURL;
	private ImageView close;
	private ListView show;
	
	private List<MessageInfo> msgList = null;
	private FragmentTransaction ft;
	private CommentFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		typeId = getIntent().getStringExtra("typeId");
		id = getIntent().getStringExtra("id");
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendIntent();
			}
		});
		// the comments of this item, read from hfjk (which also takes a new one), in pages as the app's comments show
		commentURL = JSONConfig.MAP_URLS.get("root") + JSONConfig.MAP_URLS.get("hfjk").substring(0, JSONConfig.MAP_URLS.get("hfjk").indexOf("&"))
				+ "&t=" + typeId + "&ci=" + id;
		// The URL built above keeps the hfjk entry only up to its first '&', so that entry must
		// contain one or substring throws. For example, root R and hfjk "x&y" with typeId 3 and id
		// 9 give R + "x&t=3&ci=9".
		fragment = new CommentFragment(commentURL);
		ft = getSupportFragmentManager().beginTransaction();
		// The fragment is kept in a field so onActivityResult can refresh it.
		ft.add(R.id.comments, fragment).commit();
	}


	private void close() {
		finish();
	}

	@SuppressWarnings("unused")
	private int currIndex = 0;
	public Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			
			}
		}
	};
	
	public void sendIntent() {
		Intent intent = new Intent(CommentActivity.this, SendCommonActivity.class);
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Missing preferences give the user id "0" and an empty password.
		String selfId = sp.getLong("id", 0) + "";
		String pwd = sp.getString("password", "");
		String sendCommentURL = JSONConfig.MAP_URLS.get("root") + JSONConfig.MAP_URLS.get("hfjk").substring(0, JSONConfig.MAP_URLS.get("hfjk").indexOf("&"));
		// The send URL adds the stored user id and password as ui and p, ahead of the same t and
		// ci parameters the list URL uses; the extra key is spelled "sendCommontURL".
		sendCommentURL += ("&ui=" + selfId + "&p="+pwd + "&t=" + typeId + "&ci=" + id);
		intent.putExtra("sendCommontURL", sendCommentURL);
		intent.putExtra("title", "评论");
		startActivityForResult(intent, 101);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 101 refreshes the list whatever the result code, so it also reloads when
		// the user backs out without sending.
		switch (requestCode) {
		case 101:
			fragment.onHeaderRefresh(null);
			break;
		}
		
	}
    @Override
	protected void onResume() {
    	super.onResume();
		// Each resume is paired with the Umeng analytics pause in onPause so the page session is
		// counted.
		MobclickAgent.onResume(this);	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
