/*
 * Shows a short toast by passing straight through to T.showShort.
 */
package com.dorrolor.utils;

import android.content.Context;

public class ToastUtil {

	public static void showNormalToast(Context context, String message) {
		T.showShort(context, message);
	}
}
