package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * the 短信 platform.
 */
public class SmsHandler extends UMSsoHandler {

	public SmsHandler() {
		super("短信");
	}
}
