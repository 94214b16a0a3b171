/*
 * Builds a RelativeLayout holding a single-line AutoCompleteTextView with a delete icon pinned to
 * its right edge. The child views are created in initViews, which the code-only constructor calls
 * directly and inflation reaches through onFinishInflate. The attribute constructor therefore only
 * reads the hint, so textHint is set before initViews uses it. A TextFilterWatcher on the inner
 * field filters the input, keeps the cursor at the end, shows the delete icon only while there is
 * text, and cuts text longer than a length limit. setAdapter, setThreshold and
 * getAutoCompleteTextView all act on the inner field, so they need initViews to have run first.
 */
package com.belvitro.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvitro.assistant.R;
import com.belvitro.assistant.adapter.AutoCompleteAdapter;
import com.belvitro.assistant.util.Utils;

/**
 * 自定义的带删除按钮的自动补全控件
 * 
 */

public class AdvancedAutoCompleteTextView extends RelativeLayout {

	/**
	 * A regex character class passed, together with the current text, to Utils.stringFilter on
	 * every text change.
	 */
	private final String FILTER_CHAR = "[%#$^&!,/\\:*?<>|\"\n\t]";

	/**
	 * Default length limit for each TextFilterWatcher; setEditTextLength can change it.
	 */
	private final int DEF_EDIT_TEXT_LEN = 20;

	private Context context;

	private AutoCompleteTextView mEditView;

	private ImageView mDeleteImageView = null;

	private String textHint = "请输入关键字";

	public AdvancedAutoCompleteTextView(Context context) {
		super(context);
		this.context = context;
		initViews(); // made in code: no inflation calls onFinishInflate
	}

	public AdvancedAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AdvancedAutoCompleteTextView);
		// Without the attribute the default hint stays.
		String hint = a.getString(R.styleable.AdvancedAutoCompleteTextView_autoCompleteHint);
		if (hint != null) {
			textHint = hint;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		RelativeLayout.LayoutParams mAcEditTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mEditView = new AutoCompleteTextView(context);
		mEditView.setSingleLine(true);
		mEditView.setBackgroundResource(R.drawable.search_bar);
		mEditView.setHint(textHint);
		mEditView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditView.setLayoutParams(mAcEditTextParams);
		mEditView.setPadding(30, 0, 0, 0);
		mEditView.addTextChangedListener(new TextFilterWatcher(mEditView,
				FILTER_CHAR));

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.rightMargin = 10;

		mDeleteImageView = new ImageView(context);
		mDeleteImageView.setVisibility(View.GONE);
		mDeleteImageView.setLayoutParams(p);
		mDeleteImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mDeleteImageView.setImageResource(R.drawable.delete);
		mDeleteImageView.setClickable(true);
		mDeleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty Editable, which hides
				// this icon again.
				mEditView.setText("");
			}
		});

		addView(mEditView);
		addView(mDeleteImageView);
	}

	/**
	 * mEditView stays null until initViews runs, so on an inflated view these delegates fail if
	 * they are called before onFinishInflate.
	 */
	public void setAdapter(AutoCompleteAdapter adapter) {
		mEditView.setAdapter(adapter);
	}

	public void setThreshold(int threshold) {
		mEditView.setThreshold(threshold);
	}

	/**
	 * @return the inner auto-complete text view
	 */
	public AutoCompleteTextView getAutoCompleteTextView() {
		return mEditView;
	}

	public class TextFilterWatcher implements TextWatcher {

		private int textLength = 0;
		private int selectionEnd = 0;
		private EditText edit = null;
		private int strLength = DEF_EDIT_TEXT_LEN;
		private String filterStr;

		public TextFilterWatcher(EditText edit, String filterStr) {
			this.edit = edit;
			this.filterStr = filterStr;
		}

		public void setEditTextLength(int length) {

			strLength = length;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			textLength = before + count;
			String strValid = edit.getText().toString();
			String str = Utils.stringFilter(strValid, filterStr);
			if (str != null) {
				if (!strValid.equals(str)) {
					// The text is replaced only when the filter changed it. The nested
					// onTextChanged this causes finds the text unchanged, so the re-entry stops
					// after one pass.
					edit.setText(str);
				}
			}

			// Puts the cursor at the end after every change, including after the setText above.
			edit.setSelection(edit.length());

			// afterTextChanged compares this final length against strLength.
			textLength = edit.length();
		}

		@Override
		public void afterTextChanged(Editable s) {

			// The delete icon's visibility follows whether the field is empty after each edit.
			if (s.length() > 0) {
				mDeleteImageView.setVisibility(VISIBLE);
			} else {
				mDeleteImageView.setVisibility(GONE);
			}
			// For example, with the limit 20 and 23 characters, the cursor is at 23 from
			// onTextChanged, so s.delete(20, 23) keeps the first 20. The setText call then sends
			// the shortened text back through the watcher.
			if (textLength > strLength) {
				selectionEnd = edit.getSelectionEnd();
				s.delete(strLength, selectionEnd);

				edit.setText(s.toString());
			}

		}

	}
}
