/*
 * Binds each map's "img", "title" and "desc" to a row made of content plus a right-hand button of
 * fixed width. The button's click goes, with the row position, to the single listener set by
 * setOnRightItemClickListener. While no listener is set, the click does nothing.
 */
package com.belvitro.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.util.ImageUtil;

import java.util.List;
import java.util.Map;

/**
 * 可滑动删除的列表（SwipeListView）的行：左边 img 图标、title、desc，右边宽 rightWidth 的按钮，点它回调 onRightItemClick
 */
public class SwipeAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> data;
	private int mRightWidth;
	private String mRightText;
	/**
	 * Null until setOnRightItemClickListener is called. It can be set after rows are drawn,
	 * because each click reads it at click time.
	 */
	private onRightItemClickListener mListener = null;

	public SwipeAdapter(Context ctx, List<Map<String, String>> data, int rightWidth, String rightText) {
		mContext = ctx;
		this.data = data;
		mRightWidth = rightWidth;
		mRightText = rightText;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_del_item, parent, false);
		}
		// 左边占满行宽，右边的按钮在行外，滑动时露出
		View right = convertView.findViewById(R.id.item_right);
		// Set on every bind, not only on inflate, so new and recycled rows alike get the
		// configured width. The height fills the row.
		right.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		Map<String, String> item = data.get(position);
		// The "img" value is used as the complete image address, with no sources prefix added.
		ImageUtil.syncLoaderImage(item.get("img"), (ImageView) convertView.findViewById(R.id.iv_icon), 1);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(item.get("title"));
		((TextView) convertView.findViewById(R.id.tv_msg)).setText(item.get("desc"));
		((TextView) convertView.findViewById(R.id.item_right_txt)).setText(mRightText);
		// A fresh listener on each bind captures this call's position, so a recycled row reports
		// its current position rather than an old one.
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}
}
