/*
 * Asks the server, as the signed-in coach client, whether a request may be sent, and passes the
 * raw reply to the caller's callback. requestNet takes no arguments: the form map holds only user
 * credentials, clientType and a fixed checkType, and goes to HttpClientUtils.post with this object
 * as listener; requestComplete forwards the result unchanged to dataCallBack.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpAysnTaskInterface;
import com.dorrolor.https.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

public class CheckCanSendRequestService implements HttpAysnTaskInterface{
	private static final String TAG 			= 		"---CheckCanSendRequestService-->";
	private Context 					context;
	private Integer 					mTag;
	@SuppressWarnings("rawtypes")
	private HttpAysnResultInterface 	callback;

	/**
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public CheckCanSendRequestService(Context context, Integer mTag, HttpAysnResultInterface callback) {
		super();
		this.context 	    = 		context;
		this.mTag  		    = 		mTag;
		this.callback 	    = 		callback;
	}

	/**
	 * 请求网络
	 */
	public void requestNet(){
		try {
			String program_list_url = context.getResources().getString(R.string.check_send_request);

			Map<String, String>             map                 =       new HashMap<String, String>();
			UserInfoEntity userInfo = AppHelper.getUserInfoObject(context);
			
			// If no user info is stored, the check is sent without userId and accessToken.
			if(userInfo != null){
				map.put("userId", 				userInfo.getId());
				map.put("accessToken", 			userInfo.getAccessToken());
			}
			
			map.put("clientType", 				"android_coach");
			// checkType is always the literal "2" and clientType android_coach, so every call of
			// requestNet posts the same fields apart from the user's credentials.
			map.put("checkType", 				"2");

			// Copying before removing accessToken keeps the token in the posted map while leaving
			// it out of the log.
			Map<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("accessToken");
			String url = "http://api.example/jiaxiaoweb/webservice" + program_list_url + logMap.toString();
			Log.e(TAG, "url = " + url );

			HttpClientUtils httpAysnTask = new HttpClientUtils();
			httpAysnTask.post(context, mTag, program_list_url, map, CheckCanSendRequestService.this);
		}catch(Exception e){
			// Exceptions are logged only; requestNet does not report them to the callback.
			Log.e(TAG, "doProgramList error:" + e.toString());
		}
	}

	/**
	 * 調用回調函數
	 */
	@Override
	public void requestComplete(Object tag, Object result, boolean isRunSuccess) {
		if(this.callback!=null){
			this.callback.dataCallBack(tag,parseJsonObject(result), isRunSuccess);
		}	
	}

	/**
	 * 直接返回原始結果
	 * @param result
	 * @return
	 */
	public Object parseJsonObject(Object result) {
		return result;
	}
}
