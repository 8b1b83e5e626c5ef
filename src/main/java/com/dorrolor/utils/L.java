/*
 * Logs errors under a fixed or given tag and masks token values in JSON text.
 */
package com.dorrolor.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
	private static final String TAG = "coach";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/** 要写进日志的应答里隐去 accessToken */
	public static String hideToken(String json) {
		// For example, {"accessToken" : "abc"} becomes {"accessToken":"***"}; spaces around the
		// colon are allowed.
		return json.replaceAll("\"accessToken\"\\s*:\\s*\"[^\"]*\"", "\"accessToken\":\"***\"");
	}
}
