package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * the 邮件 platform.
 */
public class EmailHandler extends UMSsoHandler {

	public EmailHandler() {
		super("邮件");
	}
}
