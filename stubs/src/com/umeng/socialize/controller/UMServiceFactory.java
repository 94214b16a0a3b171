package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * gives the share controller.
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
