/*
 * Posts an address with its coordinates for the signed-in user and passes the raw reply to the
 * caller's callback. requestNet builds bodyMap and hands it to HttpClientUtils.post with this
 * object as listener; requestComplete forwards the result, returned unchanged by parseJsonObject,
 * to dataCallBack if a callback is set.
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

public class AddJieCheAddressService implements HttpAysnTaskInterface{
	private static final String TAG 			= 		"---AddJieCheAddressService-->";
	private Context 					context;
	private Integer 					mTag;
	@SuppressWarnings("rawtypes")
	private HttpAysnResultInterface 	callback;

	/**
	 * @param context
	 * @param mTag
	 * @param callback
	 */
	public AddJieCheAddressService(Context context, Integer mTag, HttpAysnResultInterface callback) {
		super();
		this.context 	    = 		context;
		this.mTag  		    = 		mTag;
		this.callback 	    = 		callback;
	}

	/**
	 * 请求网络
	 */
	public void requestNet(String address,double lat,double longitude){
		try {
			String program_list_url = context.getResources().getString(R.string.add_address);

			Map<String, String> 		    bodyMap 				 = 		new HashMap<String, String>();
			UserInfoEntity userInfo = AppHelper.getUserInfoObject(context);
			
			// Without stored user info, userId and accessToken are omitted and the rest of the
			// request is still sent.
			if(userInfo != null){
				bodyMap.put("userId", 				userInfo.getId());
				bodyMap.put("accessToken", 			userInfo.getAccessToken());
			}
			
			// This request identifies itself as android_coach, while most of the other services
			// here send android_user.
			bodyMap.put("clientType", 				"android_coach");
			bodyMap.put("address", 				address);
			// Concatenating with "" uses Double.toString, so 30.5 becomes "30.5", while very small
			// magnitudes switch to exponent form such as "1.0E-4".
			bodyMap.put("latitude", 				lat+"");
			bodyMap.put("longitude", 				longitude+"");

			// The URL string is only logged; accessToken is skipped, iteration order is
			// unspecified and a trailing "&" remains.
			String url = "http://api.example/jiaxiaoweb/webservice" + program_list_url;
			for (Map.Entry<String, String> entry : bodyMap.entrySet())
			{
			    if ("accessToken".equals(entry.getKey())) {
			        continue;
			    }
			    url += entry.getKey() + "=" + entry.getValue() + "&" ;
			}
			Log.e(TAG, "url = " + url );

			HttpClientUtils httpAysnTask = new HttpClientUtils();
			httpAysnTask.post(context, mTag, program_list_url, bodyMap, AddJieCheAddressService.this);
		}catch(Exception e){
			// Build-time exceptions are only logged, and requestNet does not notify the callback
			// about them.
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
