/*
 * Starts activities by class in several ways: plain, with a Bundle of extras, with one
 * Serializable extra under a given key, for a result, or back to the home screen by class name.
 */
package com.dorrolor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * 页面跳转工具
 */
public class ActivityUtils {

	public static void to(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void to(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void to(Context context, Class<?> cls, Serializable entity,
			String key) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, entity);
		context.startActivity(intent);
	}

	public static void toForResult(Activity activity, Class<?> cls,
			int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	// 回到首页
	public static void toHomeAct(Context context) {
		Intent intent = new Intent();
		// The target is named by a string and resolved in the calling app's package. With
		// CLEAR_TOP, any activities above an existing instance are finished, so that instance
		// comes to the front.
		intent.setClassName(context, "com.zendabex.activity.MainActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
