package com.belvitro.assistant.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The recommend tab's banner pager (layout recommend_main, id vp).
 */
public class Mypager extends ViewPager {

	public Mypager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
