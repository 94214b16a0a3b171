package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * the 腾讯微博 platform.
 */
public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super("腾讯微博");
	}
}
