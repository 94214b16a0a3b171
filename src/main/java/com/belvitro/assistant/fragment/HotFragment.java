/*
 * Builds a one-column, non-scrolling grid whose adapter reads RecommendFragment.sel.listHot on
 * every call, so the rows follow the list's current contents each time the grid redraws. Both row
 * views and taps are handed to IndexGameListUtil with the item at that position. The grid is kept
 * in a static field, so other code reaches the instance made by the latest onCreateView.
 */
package com.belvitro.assistant.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.belvitro.assistant.util.IndexGameListUtil;
import com.belvitro.assistant.view.NoScrollGridView;

/**
 * The recommend tab's hot games: the apps RecommendFragment loads into listHot, in game rows that
 * open the app's details. index is the page last loaded, from 0.
 */
public class HotFragment extends Fragment {

	/**
	 * Replaced on each onCreateView, so it only ever points at the most recently created grid.
	 */
	public static NoScrollGridView grid;
	public static int index;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		grid = new NoScrollGridView(getActivity());
		grid.setNumColumns(1);
		grid.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				// The size is read live rather than cached, so after listHot changes the adapter
				// must be told to redraw.
				return RecommendFragment.sel.listHot.size();
			}

			@Override
			public Object getItem(int position) {
				return RecommendFragment.sel.listHot.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is not passed on, so any reuse of row views is up to
				// IndexGameListUtil.GetView.
				return IndexGameListUtil.GetView(getActivity(), RecommendFragment.sel.listHot.get(position), position);
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IndexGameListUtil.OnItemClick(getActivity(), RecommendFragment.sel.listHot.get(position));
			}
		});
		return grid;
	}
}
