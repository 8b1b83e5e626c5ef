/*
 * Checks whether external storage is mounted and returns its root path.
 */
package com.dorrolor.utils;

import android.os.Environment;

public class SDCardUtils {

	// SD卡是否可用
	public static boolean isSDCardEnable() {
		// A read-only mount counts as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	// SD卡根目录, 不带结尾的 /
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
