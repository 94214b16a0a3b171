/*
 * Shows the third forum tab: it sets index to 2 before the parent builds the screen, then marks
 * that tab's radio button as checked.
 */
package com.belvitro.assistant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.belvitro.assistant.R;

/**
 * 论坛Fragment3
 *
 */
public class BbsFragment3 extends BbsFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// index is set before calling the parent's onCreateView, so that call already sees this
		// tab's value.
		index=2;
		super.onCreateView(inflater, container, savedInstanceState);
		RadioGroup radioGroup=(RadioGroup)ll.findViewById(R.id.tabs_rg);
		radioGroup.check(R.id.bt_bbs_my);
		return ll;
	}

}
