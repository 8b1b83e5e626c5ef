/*
 * Progress bar set to indeterminate in its constructor, so it only spins and shows no value.
 */
package com.dorrolor.ddbb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 列表加载中的转圈进度条
 */
public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
