/*
 * Watches each touch before the list handles it and compares the release point with the press
 * point; a downward drag of more than 100 pixels, released while the list is at its top, calls the
 * listener. Every event still goes on to normal list handling. onRefreshComplete needs the adapter
 * to be a BaseAdapter, or the cast throws.
 */
package com.belvitro.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 下拉刷新的列表：在顶部向下拉后松手时通知刷新
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private float downY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 刷新完成：按改变后的数据重绘列表
	 */
	public void onRefreshComplete() {
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY > 100 && !canScrollVertically(-1)
				&& onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}
}
