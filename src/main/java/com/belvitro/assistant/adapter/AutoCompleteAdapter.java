/*
 * Offers the given words as one-line dropdown rows, and ArrayAdapter's built-in filter narrows
 * them as the user types.
 */
package com.belvitro.assistant.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * AdvancedAutoCompleteTextView 的补全列表：给定的词中以输入开头的
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

	public AutoCompleteAdapter(Context context, List<String> words) {
		super(context, android.R.layout.simple_dropdown_item_1line, words);
	}
}
