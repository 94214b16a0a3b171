package com.belvitro.assistant.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The recommend tab's banner pager. It keeps a drag that starts on it, so the pull-to-refresh and
 * scroll views around it don't take it over.
 */
public class Mypager extends ViewPager {

	public Mypager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}
}
