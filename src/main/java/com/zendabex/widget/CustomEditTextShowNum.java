/*
 * A vertical LinearLayout that inflates an EditText and a counter TextView into itself and keeps
 * the counter at "typed/limit". The TextWatcher refreshes the counter after every change, and
 * setMaxNum installs the length cap and redraws the counter. The content setters and getters pass
 * straight through to the EditText.
 */
package com.zendabex.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;

/**
 * 带字数统计的输入框，显示 "已输入/上限"
 */
public class CustomEditTextShowNum extends LinearLayout {

	private EditText mEditText;
	private TextView mNumText;
	/**
	 * This stays 0 until setMaxNum is called, so the counter reads "n/0" before then.
	 */
	private int mMaxNum;

	public CustomEditTextShowNum(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// attachToRoot true puts the inflated views inside this LinearLayout, which is why
		// findViewById on this view finds them.
		LayoutInflater.from(context).inflate(R.layout.custom_edittext_view, this, true);
		mEditText = (EditText) findViewById(R.id.custom_edittext);
		mNumText = (TextView) findViewById(R.id.custom_numtext);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This also runs for changes made from code, so setContentText updates the counter
				// too.
				showNum();
			}
		});
	}

	/** 设置最多可输入的字数 */
	public void setMaxNum(int maxNum) {
		mMaxNum = maxNum;
		// Replaces every earlier filter on the EditText with a cap of maxNum characters.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxNum) });
		showNum();
	}

	public void setContentHint(String hint) {
		mEditText.setHint(hint);
	}

	public String getContentText() {
		return mEditText.getText().toString();
	}

	public void setContentText(String text) {
		mEditText.setText(text);
		// Moves the cursor after the new text.
		mEditText.setSelection(mEditText.getText().length());
	}

	private void showNum() {
		// length() counts UTF-16 chars, so 12 chars with a limit of 50 show "12/50".
		mNumText.setText(mEditText.length() + "/" + mMaxNum);
	}
}
