package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * keeps the platforms and the content that were set; openShare shows them and sends nothing.
 */
public class UMSocialService {

	public static class Config {
		public void setSsoHandler(UMSsoHandler handler) {
			handler.addToSocialSDK();
		}
	}

	public final List<Object> media = new ArrayList<Object>();
	public String content;
	private final Config config = new Config();

	public Config getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(Object media) {
		this.media.add(media);
	}

	public void openShare(Activity activity, boolean forceAuth) {
		StringBuilder text = new StringBuilder(content == null ? "" : content);
		for (Object m : media) {
			if (m instanceof BaseShareContent) {
				text.append('\n').append(((BaseShareContent) m).title).append(' ').append(((BaseShareContent) m).targetUrl);
			}
		}
		new AlertDialog.Builder(activity).setTitle(text)
				.setItems(UMSsoHandler.PLATFORMS.toArray(new String[0]), null).show();
	}
}
