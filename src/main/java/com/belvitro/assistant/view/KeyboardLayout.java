/*
 * Reports height changes of this RelativeLayout to a single listener: a smaller height sends true,
 * a larger one false, so 1800 to 1000 sends true. A width-only change reports nothing, and a new
 * listener replaces the old.
 */
package com.belvitro.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局：键盘弹出（高度变小）或收起（高度变大）时通知监听者
 */
public class KeyboardLayout extends RelativeLayout {

	public interface onSizeChangedListener {
		void onChanged(boolean isShow);
	}

	private onSizeChangedListener listener;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(onSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 第一次布局（oldh 为 0）不算键盘变化
		if (listener != null && oldh != 0 && h != oldh) {
			listener.onChanged(h < oldh);
		}
	}
}
