package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * the content shared to one platform.
 */
public class BaseShareContent {

	public String content, title, targetUrl;
	public UMImage image;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}
}
