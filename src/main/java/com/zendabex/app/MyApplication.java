/*
 * Application subclass that starts the map SDK and crash reporting at launch and fires two
 * asynchronous requests, one for global configuration and one for the service phone number. It
 * also holds process-wide static flags that other classes read and write. The configuration map
 * counts as available only after its request succeeds with errorCode 0; until then getConfigMap
 * returns null and sends the request again. A stack of weak activity references lets callers
 * finish all activities, or all but the bottom one.
 */
package com.zendabex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.utils.L;
import com.dorrolor.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.http.Header;

public class MyApplication extends Application {
	/**
	 * Set in onCreate and static, so other classes can reach the running Application without a
	 * Context.
	 */
	private static MyApplication instance;
	private static Context context;
	private static Map<String, Object> configMap;
	/**
	 * Process-wide login flag that AppHelper.isLogin reads and AppHelper.setLoginState writes.
	 */
	public static boolean isLogin = false;
	public static boolean hasNewMessage = false;
	public static int newMessagePoint; //消息push数量
	public static boolean hasNewPay = false;
	public static int newPayPoint;
	public static boolean isSuccess = false;
	
	public static int zhaoSheng_state;//招生页面的state状态
	

	private List<Activity> activities;
	private final Stack<WeakReference<Activity>> activitys = new Stack<WeakReference<Activity>>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(getApplicationContext());
		if (activities != null) {
			activities = null;
		}
		activities = new ArrayList<Activity>();
		// context must be assigned before getKefuPhone runs, because that method posts with this
		// static field and later saves through it.
		context = this;
		instance = this;
		getGlobalConfigParams();
		getKefuPhone();

		initBugLy();
	}
	private void initBugLy() {
		String appId = "YOUR_BUGLY_APP_ID";
		boolean isDebug = true;
		// The debug flag is true, so crash reporting is started in debug mode.
		CrashReport.initCrashReport(this, appId, isDebug);
	/**
	 * true代表App处于调试阶段，false代表App发布阶段
	 */
	}

	public void getGlobalConfigParams() {

		RequestParams params = AsyncHttpHelper.getRequestParams();
		AsyncHttpHelper.post(MyApplication.this, R.string.global_config, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							configMap = JSONParser.parse(new String(responseBody));
							// isSuccess becomes true only when errorCode is 0. Otherwise configMap
							// still holds the parsed reply, but getConfigMap keeps returning null.
							// Any parse or cast failure is only logged.
							if((int)configMap.get("errorCode") == 0){
								isSuccess = true;
							}
						} catch (Exception e) {
							L.e(e.toString());
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}
	
	public Map<String, Object> getConfigMap(){
		if(isSuccess){
			return configMap;
		}else{
			// Every call before success fires a new request and returns null at once, so callers
			// must handle null and ask again later.
			getGlobalConfigParams();
			return null;
		}
	}

	public static MyApplication getInstance() {
		if (MyApplication.instance != null) {
			return instance;
		} else {
			instance = new MyApplication();
			return instance;
		}

	}

	public static Context getContext() {
		return context;
	}

	/**
	 * 缓存Activity
	 * 
	 * @param target
	 */
	public void pushTask(WeakReference<Activity> target) {
		activitys.push(target);
	}

	/**
	 * 删除Activity
	 * 
	 * @param target
	 */
	public void removeTask(WeakReference<Activity> target) {
		activitys.remove(target);
	}

	/**
	 * Indexes at or above the stack size are ignored.
	 */
	public void removeTask(int taskIndex) {
		if (activitys.size() > taskIndex) {
			activitys.remove(taskIndex);
		}
	}

	public void removeToTop() {
		int end = activitys.size();
		int start = 1;
		// Walks from the top down to index 1, finishing every activity except the one at the
		// bottom of the stack. The entries stay on the stack until removeTask is called.
		for (int i = end - 1; i >= start; i--) {
			if (!activitys.get(i).get().isFinishing()) {
				activitys.get(i).get().finish();
			}
		}
	}

	public void removeAll() {
		for (WeakReference<Activity> task : activitys) {
			if (!task.get().isFinishing()) {
				task.get().finish();
			}
		}
	}
	
	//获取客服电话
	public void getKefuPhone(){
		RequestParams params = new RequestParams();
		AsyncHttpHelper.post(context, R.string.get_service_phone, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					Map<String,Object> rootMap = JSONParser.parse(new String(responseBody));
					if((int)rootMap.get("errorCode") == 0){
						// An empty-string data field means no phone is set, and nothing is saved.
						if(!"".equals(rootMap.get("data"))){
							Map<String,Object> data = (Map<String, Object>) rootMap.get("data");
							AppHelper.saveKefuPhoneNumber(context, data.get("servicePhone")+"");
						}
					}else{
						ToastUtil.showNormalToast(context, rootMap.get("errorInfo").toString());
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Log.i("--------", "获取客服电话失败");
			}
		});
	}
}
