/*
 * Inflates the bbs_detail_appbar layout without a parent and returns it as the fragment's view,
 * keeping a reference in `view`.
 */
package com.belvitro.assistant.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvitro.assistant.R;

@SuppressLint("NewApi")
public class bbsDetailAppbarFragment extends Fragment {
	View view;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//获取布局
		view = View.inflate(getActivity(), R.layout.bbs_detail_appbar, null);  
		return view;
	}

}
