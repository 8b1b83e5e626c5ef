/*
 * Sets up every subclass screen the same way: no title bar, fixed portrait, the layout from
 * bindLayout inflated with no parent, and a weak-reference registration with the application. It
 * then calls initView with the inflated root and doBusiness, in that order. onDestroy undoes the
 * registration.
 */
package com.zendabex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zendabex.app.MyApplication;
import com.dorrolor.https.AsyncHttpHelper;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends Activity implements IBaseActivity {
	/**
	 * Static and overwritten by each subclass's onCreate, so it refers to the most recently
	 * created screen.
	 */
	public static Context context;
	private View mContextView = null;
	private MyApplication mApplication = null;
	public Operation mOperation = null;
	private WeakReference<Activity> activitys = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏

		mContextView = LayoutInflater.from(this).inflate(bindLayout(),null);
		setContentView(mContextView);

		mApplication = (MyApplication) getApplicationContext();
		activitys = new WeakReference<Activity>(this);
		mApplication.pushTask(activitys);
		mOperation = new Operation(this);
		
		context = BaseActivity.this;
		
		initView(mContextView);
		doBusiness(this);
	}

	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels this activity's HTTP requests, then unregisters from the application.
		AsyncHttpHelper.stopRequest(this);
		// Passes the same WeakReference object that onCreate gave to pushTask.
		mApplication.removeTask(activitys);
	}
}
