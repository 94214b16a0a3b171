package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * the WeChat platform, or its circle of friends.
 */
public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super("微信");
	}

	public void setToCircle(boolean toCircle) {
		platform = toCircle ? "微信朋友圈" : "微信";
	}
}
