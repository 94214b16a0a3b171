/*
 * On process start stores itself in the static _instance and sets JSONConfig.URL from a string
 * resource, so both are set before any activity or service is created. The unread count lives only
 * in memory; the two-argument setter also broadcasts Contanst.ACTION_LETTER.
 */
package com.belvitro.assistant.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;

/**
 * 应用：保存全局实例与未读私信数
 */
public class MyApplication extends Application {

	public static MyApplication _instance;

	private long allLetterNum;// 未读私信条数

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		JSONConfig.URL = getString(R.string.config_url);
	}

	public long getAllLetterNum() {
		return allLetterNum;
	}

	public void setAllLetterNum(long allLetterNum) {
		this.allLetterNum = allLetterNum;
	}

	/**
	 * 设置未读私信数并广播，让显示红点的界面刷新
	 */
	public void setAllLetterNum(Context context, long allLetterNum) {
		setAllLetterNum(allLetterNum);
		context.sendBroadcast(new Intent(Contanst.ACTION_LETTER));
	}
}
