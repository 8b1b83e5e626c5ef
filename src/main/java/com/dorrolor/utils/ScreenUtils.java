/*
 * Returns the current display width in pixels, which follows the screen orientation.
 */
package com.dorrolor.utils;

import android.content.Context;

public class ScreenUtils {

	// 屏幕宽度(像素)
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
