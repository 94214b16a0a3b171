package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * the 新浪微博 platform.
 */
public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super("新浪微博");
	}
}
