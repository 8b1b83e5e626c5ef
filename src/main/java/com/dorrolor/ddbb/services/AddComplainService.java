/*
 * Submits a complaint of a given type with reply text for the signed-in user and returns the
 * server reply as a ComplainRootEntity. requestNet fills the form map and hands it to
 * HttpClientUtils.post with this object as listener; requestComplete parses the result with Gson
 * and forwards the entity, or null, to dataCallBack.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.ComplainRootEntity;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpAysnTaskInterface;
import com.dorrolor.https.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

public class AddComplainService implements HttpAysnTaskInterface{
	private static final String TAG 			= 		"---addComplainService-->";
	private Context 					context;
	private Integer 					mTag;
	@SuppressWarnings("rawtypes")
	private HttpAysnResultInterface 	callback;

	/**
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public AddComplainService(Context context, Integer mTag, HttpAysnResultInterface callback) {
		super();
		this.context 	    = 		context;
		this.mTag  		    = 		mTag;
		this.callback 	    = 		callback;
	}

	/**
	 * 请求网络
	 */
	public void requestNet(String reply,	int type){
		try {
			String program_list_url = context.getResources().getString(R.string.add_complain);

			Map<String, String>             map                  =       new HashMap<String, String>();
			
			UserInfoEntity userInfo = AppHelper.getUserInfoObject(context);
			
			// Without stored user info the request still goes out, just missing userId and
			// accessToken.
			if(userInfo != null){
				map.put("userId", 				userInfo.getId());
				map.put("accessToken", 			userInfo.getAccessToken());
			}
			
			map.put("clientType", 				"android_user");
			// The int is sent as its decimal text, for example 3 becomes "3".
			map.put("type", 				String.valueOf(type));
			map.put("reply", 				reply);

			// A copy is made so that removing accessToken for logging leaves the token in the map
			// that is actually posted.
			Map<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("accessToken");
			// HashMap.toString gives "{key=value, ...}" in unspecified order, so this logged text
			// is not a real query string.
			String url = "http://api.example/jiaxiaoweb/webservice" + program_list_url + logMap.toString();
			Log.e(TAG, "url = " + url );

			HttpClientUtils httpAysnTask = new HttpClientUtils();
			httpAysnTask.post(context, mTag, program_list_url, map, AddComplainService.this);
		}catch(Exception e){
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
	 * 根據json字符串構造成對象
	 * @param result
	 * @return
	 */
	public ComplainRootEntity parseJsonObject(Object result) {
		ComplainRootEntity 	rootEntity ;
		try {
			Gson gson = new Gson();
			// The result's toString is parsed; a null result throws inside the try, and malformed
			// JSON throws from Gson, so both end in a null entity.
			rootEntity = gson.fromJson(result.toString(), ComplainRootEntity.class);
		} catch (Exception e) {
			// The callback then gets null while isRunSuccess still carries whatever the transport
			// reported, so callers must null-check the entity.
			rootEntity = null;
			e.printStackTrace();
		}
		return rootEntity;
	}
}
