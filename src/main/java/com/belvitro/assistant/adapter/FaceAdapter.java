/*
 * Shows one page of faces and inserts a face's code, rendered as a picture, at the cursor when the
 * face is tapped.
 */
package com.belvitro.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvitro.assistant.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一页表情：点击表情把它的代码（"str"）以图片形式插入输入框
 */
public class FaceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	/**
	 * Each map must hold an Integer under "image" and a String under "str". Other types fail the
	 * casts in getView and onItemClick.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private EditText editText;

	public FaceAdapter(Context context, ArrayList<HashMap<String, Object>> list, EditText editText) {
		this.context = context;
		this.list = list;
		this.editText = editText;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is one that getView returned earlier, and getView only returns
		// ImageViews, so the cast holds.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		imageView.setImageResource((Integer) list.get(position).get("image"));
		return imageView;
	}

	/**
	 * 点击显示中那页的表情；把页翻走的滑动不插入
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.isShown()) {
			String str = (String) list.get(position).get("str");
			// getSelectionStart is -1 when the field has no cursor, so the face then goes at the
			// start. The code string is passed as both arguments of getExpressionString.
			editText.getText().insert(editText.getSelectionStart() < 0 ? 0 : editText.getSelectionStart(),
					ExpressionUtil.getExpressionString(context, str, str));
		}
	}
}
