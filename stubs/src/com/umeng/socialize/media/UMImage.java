package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK (a sign-in and share service, not served by any registry): 
 * an image to share, from a resource.
 */
public class UMImage {

	public final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
