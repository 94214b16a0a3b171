package com.belvitro.assistant.activity;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The numbered images of a post, paged: extras "format" (a URL with %d for the image number),
 * "count" (how many, numbered from 0) and "index" (the number of the image to open on). They are
 * shown as the gallery's list of URLs.
 */
public class PostLargeImgActivity extends AppLargeImgNewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArrayList<String> imgs = new ArrayList<String>();
		for (int i = 0; i < getIntent().getIntExtra("count", 0); i++)
			imgs.add(String.format(getIntent().getStringExtra("format"), i));
		getIntent().putExtra("imgs", imgs).putExtra("current", getIntent().getIntExtra("index", 0)).putExtra("from", "post");
		super.onCreate(savedInstanceState);
	}
}
