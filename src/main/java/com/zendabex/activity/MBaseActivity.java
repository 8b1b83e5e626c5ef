/*
 * Base for the app's activities. It fixes portrait orientation, removes the title bar, registers a
 * weak reference to itself with MyApplication in onCreate, and unregisters that same reference in
 * onDestroy.
 */
package com.zendabex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.zendabex.app.MyApplication;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class MBaseActivity extends Activity {

	private MyApplication mApplication = null;
	/**
	 * The same reference object is pushed and removed, so removeTask receives exactly what
	 * pushTask was given.
	 */
	private WeakReference<Activity> activity  = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity = new WeakReference<Activity>(this);
		mApplication = (MyApplication) getApplicationContext();
		mApplication.pushTask(activity);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.removeTask(activity);
	}
}
