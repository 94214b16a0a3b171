/*
 * Wraps one content view between a hidden header and footer tip added in onFinishInflate, so the
 * content must be the only child declared in the layout and ends up at index 1. A vertical drag
 * beyond 20 pixels is taken from the content only when it can't scroll further that way. On
 * release a drag beyond 100 pixels refreshes, down for the header and up for the footer, and the
 * listener must call the matching complete method to hide the tip.
 */
package com.belvitro.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局，包住一个列表或滚动视图
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;
	private TextView header, footer;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = newTip(context, "正在刷新...");
		footer = newTip(context, "正在加载...");
	}

	private TextView newTip(Context context, String text) {
		TextView tip = new TextView(context);
		tip.setText(text);
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(0, 20, 0, 20);
		tip.setVisibility(GONE);
		return tip;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The declared child already exists at this point, so inserting the header at 0 puts the
		// content at index 1, where content() looks for it.
		addView(header, 0);
		addView(footer);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener onHeaderRefreshListener) {
		this.onHeaderRefreshListener = onHeaderRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener onFooterRefreshListener) {
		this.onFooterRefreshListener = onFooterRefreshListener;
	}

	/**
	 * 显示头部并刷新
	 */
	public void headerRefreshing() {
		header.setVisibility(VISIBLE);
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		footer.setVisibility(VISIBLE);
		if (onFooterRefreshListener != null) {
			onFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(GONE);
	}

	private View content() {
		return getChildAt(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			// Example: a 30-pixel drag down while the content is at its top is taken here; the
			// same drag mid-list stays with the content.
			return (dy > 20 && !content().canScrollVertically(-1)) || (dy < -20 && !content().canScrollVertically(1));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			// dy uses downY from the ACTION_DOWN seen in onInterceptTouchEvent; a drag of 21 to
			// 100 pixels is taken but starts nothing on release.
			if (dy > 100) {
				headerRefreshing();
			} else if (dy < -100) {
				footerRefreshing();
			}
		}
		// Returning true keeps the rest of the gesture coming here after interception, so the
		// ACTION_UP arrives.
		return true;
	}
}
