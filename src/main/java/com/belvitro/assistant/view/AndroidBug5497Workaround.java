/*
 * On every layout pass of the activity's content view, sets its height to the window's visible
 * height, which shrinks when the soft keyboard covers the bottom. assistActivity must run after
 * setContentView, because it reads the first child of android.R.id.content. The listener keeps the
 * instance reachable, so callers need not hold it.
 */
package com.belvitro.assistant.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏界面弹出键盘时窗口不会缩小：让内容的高度跟随可见区域，根布局因此得到尺寸变化
 */
public class AndroidBug5497Workaround {

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private final View content;
	private int usableHeightPrevious;

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
		content = frame.getChildAt(0);
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				content.getWindowVisibleDisplayFrame(r);
				int usableHeight = r.bottom - r.top;
				// Only a change is applied, because requestLayout starts another layout pass and
				// this listener would otherwise run again and again.
				if (usableHeight != usableHeightPrevious) {
					content.getLayoutParams().height = usableHeight;
					content.requestLayout();
					usableHeightPrevious = usableHeight;
				}
			}
		});
	}
}
