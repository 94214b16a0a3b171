package com.belvitro.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 向右滑动关闭界面的布局
 */
public class SildingFinishView extends RelativeLayout {

	public interface OnSildingFinishListener {
		void onSildingFinish();
	}

	private OnSildingFinishListener onSildingFinishListener;
	private float downX, downY;

	public SildingFinishView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSildingFinishListener(OnSildingFinishListener onSildingFinishListener) {
		this.onSildingFinishListener = onSildingFinishListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			return dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& dx > 2 * Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && ev.getX() - downX > getWidth() / 3
				&& onSildingFinishListener != null) {
			onSildingFinishListener.onSildingFinish();
		}
		return true;
	}
}
