/*
 * Caps an EditText at max characters and passes msg to T.showShort whenever typed or pasted input
 * has to be cut.
 */
package com.zendabex.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.dorrolor.utils.T;

/**
 * 限制输入长度, 超出时提示
 */
public class EditTextLengthFilter {

	public static void lengthFilter(final Context context, EditText editText,
			int max, final String msg) {
		// setFilters replaces any filters the EditText already had.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// LengthFilter returns null when the input fits unchanged, and the shortened
				// (possibly empty) text when it does not, so the message fires only when input is
				// cut.
				CharSequence out = super.filter(source, start, end, dest, dstart, dend);
				if (out != null) {
					T.showShort(context, msg);
				}
				return out;
			}
		} });
	}
}
