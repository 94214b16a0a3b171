/*
 * Turns its own extras into the ones AppLargeImgNewActivity reads ("from" set to post, "imgs" as a
 * list, "current" from position). They are written into the intent before super.onCreate, so the
 * parent finds them.
 */
package com.belvitro.assistant.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 大图浏览：extras imageUrls（图片地址数组）、position（打开第几张），由 AppLargeImgNewActivity 的 "post" 方式显示
 */
public class ImagePagerActivity extends AppLargeImgNewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("from", "post")
				.putExtra("imgs", new ArrayList<String>(Arrays.asList(getIntent().getStringArrayExtra("imageUrls"))))
				.putExtra("current", getIntent().getIntExtra("position", 0));
		super.onCreate(savedInstanceState);
	}
}
