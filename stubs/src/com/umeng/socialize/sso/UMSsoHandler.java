package com.umeng.socialize.sso;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * a share platform; added ones are listed when sharing.
 */
public class UMSsoHandler {

	public static final List<String> PLATFORMS = new ArrayList<String>();
	protected String platform;

	public UMSsoHandler(String platform) {
		this.platform = platform;
	}

	public void addToSocialSDK() {
		if (!PLATFORMS.contains(platform)) {
			PLATFORMS.add(platform);
		}
	}
}
