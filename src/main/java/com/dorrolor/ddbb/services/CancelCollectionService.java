/*
 * Posts a cancel request for a coach id on behalf of the signed-in user and passes the raw reply
 * to the caller's callback. requestNet fills bodyMap and hands it to HttpClientUtils.post with
 * this object as listener; requestComplete forwards the result, unchanged by parseJsonObject, to
 * dataCallBack when a callback exists.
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
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class CancelCollectionService implements HttpAysnTaskInterface{
	private static final String TAG 			= 		"---CancelCollectionService-->";
	private Context 					context;
	private Integer 					mTag;
	@SuppressWarnings("rawtypes")
	private HttpAysnResultInterface 	callback;

	/**
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public CancelCollectionService(Context context, Integer mTag, HttpAysnResultInterface callback) {
		super();
		this.context 	    = 		context;
		this.mTag  		    = 		mTag;
		this.callback 	    = 		callback;
	}

	/**
	 * 请求网络
	 */
	public void requestNet(String coachId){
		try {
			String program_list_url = context.getResources().getString(R.string.cancel_coach_collection);

			// No entries are added to this RequestParams, so the logged URL shows the path plus
			// its empty text rather than the fields in bodyMap.
			RequestParams 				map 	 			 = 		new RequestParams();
			Map<String, String> 		    bodyMap 				 = 		new HashMap<String, String>();
			UserInfoEntity userInfo = AppHelper.getUserInfoObject(context);
			
			// Missing user info means userId and accessToken are left out and the post still
			// proceeds.
			if(userInfo != null){
				bodyMap.put("userId", 				userInfo.getId());
				bodyMap.put("accessToken", 			userInfo.getAccessToken());
			}
			
			bodyMap.put("clientType", 				"android_user");
			// businessid and type "1" match AddCollectionService exactly; only the R.string path
			// selects cancel instead of add.
			bodyMap.put("businessid", 				coachId);
			bodyMap.put("type", 				"1");

			String url = "http://api.example/jiaxiaoweb/webservice" + program_list_url + map.toString();
			Log.e(TAG, "url = " + url );

			HttpClientUtils httpAysnTask = new HttpClientUtils();
			// bodyMap is what gets posted, token included.
			httpAysnTask.post(context, mTag, program_list_url, bodyMap, CancelCollectionService.this);
		}catch(Exception e){
			// Exceptions here are logged only; the callback hears nothing from requestNet itself.
			Log.e(TAG, "doProgramList error:" + e.toString());
		}
	}

	/**
	 * 調用回調函數
	 */
	@Override
	public void requestComplete(Object tag, Object result, boolean isRunSuccess) {
		if(this.callback!=null){
			// A null callback drops the reply silently.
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
