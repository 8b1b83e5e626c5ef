/*
 * Reads this app's own package info and exposes its version code and name. When the lookup fails
 * they fall back to 0 and null.
 */
package com.dorrolor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前应用的版本信息
 */
public class PackageUtil {

	/**
	 * Flags 0 asks only for the basic fields, which include versionCode and versionName.
	 */
	private static PackageInfo getInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getInfo(context);
		return info == null ? null : info.versionName;
	}
}
