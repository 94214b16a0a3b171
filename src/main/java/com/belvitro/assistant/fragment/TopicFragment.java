package com.belvitro.assistant.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvitro.assistant.util.PostListUtil;
import com.belvitro.assistant.view.NoScrollGridView;

/**
 * The recommend tab's topics: the hot posts RecommendFragment loads into listTopic, in post rows
 * that open the post (or the strategy). index is the page last loaded, from 0.
 */
public class TopicFragment extends Fragment {

	public static NoScrollGridView grid;
	public static int index;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		grid = new NoScrollGridView(getActivity());
		grid.setNumColumns(1);
		grid.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return RecommendFragment.sel.listTopic.size();
			}

			@Override
			public Object getItem(int position) {
				return RecommendFragment.sel.listTopic.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return PostListUtil.GetView(getActivity(), RecommendFragment.sel.listTopic.get(position), false, true, 2, true);
			}
		});
		return grid;
	}
}
