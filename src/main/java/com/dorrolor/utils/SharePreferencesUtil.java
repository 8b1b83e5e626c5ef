/*
 * Reads and writes single boolean and string values in a named private preference file. The file
 * is opened through the context on every call, and the singleton holds no state.
 */
package com.dorrolor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SharePreferencesUtil {
	private static SharePreferencesUtil instance = new SharePreferencesUtil();

	public static SharePreferencesUtil getInstance() {
		return instance;
	}

	private SharedPreferences sp(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key gives false here, and getString gives null.
	 */
	public boolean getBoolean(Context context, String fileName, String key) {
		return sp(context, fileName).getBoolean(key, false);
	}

	public void putBoolean(Context context, String fileName, String key,
			boolean value) {
		// commit writes to storage before returning, unlike apply.
		sp(context, fileName).edit().putBoolean(key, value).commit();
	}

	public String getString(Context context, String fileName, String key) {
		return sp(context, fileName).getString(key, null);
	}

	public void putString(Context context, String fileName, String key,
			String value) {
		sp(context, fileName).edit().putString(key, value).commit();
	}
}
