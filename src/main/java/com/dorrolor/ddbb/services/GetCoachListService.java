/*
 * Looks up coaches around a position and returns the reply parsed into a CoachListRoot. requestNet
 * copies the five caller strings and the stored user's id and token into a form map, logs it
 * without the token, and posts it through HttpClientUtils with this object as handler.
 * requestComplete converts the reply with Gson and passes the tag, the entity (or null) and the
 * success flag to the callback.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.CoachListRoot;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpAysnTaskInterface;
import com.dorrolor.https.HttpClientUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 教练列表
 */
public class GetCoachListService implements HttpAysnTaskInterface {
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	private static final String TAG = "---GetCoachListService-->";


	public GetCoachListService(Context context, Integer tag, HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = tag;
		this.callback = callback;
	}

	/**
	 * All five values are sent as strings exactly as given. Nothing here parses or range-checks
	 * the coordinates, radius or grade.
	 */
	public void requestNet(String latitude,String longitude,String raidus ,String grade,String drivingLicenseType) {
		try {
			String remoteUrl = context.getResources().getString(R.string.get_coach_list);
			RequestParams params = new RequestParams();
			Map<String, String> bodyMap = new HashMap<String, String>();
			UserInfoEntity user =  AppHelper.getUserInfoObject(context);
			// Without a stored user, only the client type and the five search fields are sent.
			if(user!=null){
				bodyMap.put("userId",user.getId());
				bodyMap.put("accessToken",user.getAccessToken());
			}
			bodyMap.put("clientType", "android_user");
			bodyMap.put("latitude", latitude);
			bodyMap.put("longitude",longitude);
			bodyMap.put("raidus",raidus);
			bodyMap.put("grade",grade);
			bodyMap.put("drivingLicenseType",drivingLicenseType);
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + remoteUrl;
		    // Log text only, with pairs in HashMap order. A null argument appears as key=null
		    // because string concatenation prints null that way.
		    for(Map.Entry<String, String> entry : bodyMap.entrySet()){
		        // 日志中不输出 accessToken
		        if ("accessToken".equals(entry.getKey())) {
		            continue;
		        }
                url += entry.getKey() + "=" + entry.getValue() + "&";
	        }
            Log.e(TAG,"url = " + url);

			HttpClientUtils instance = new HttpClientUtils();
			// The posted bodyMap still contains accessToken.
			instance.post(context, mTag, remoteUrl, bodyMap, this);
		} catch (Exception e) {
			Log.e(TAG, "doProgramList error:" + e.toString());
		}
	}

	@Override
	public void requestComplete(Object tag, Object result, boolean state) {
		if (callback != null) {
			callback.dataCallBack(tag, parseJsonObject(result), state);
		}
	}

	/**
	 * A null reply makes toString throw, and unreadable JSON makes Gson throw. Both are caught and
	 * printed, and null is returned, so the callback must allow for a null CoachListRoot.
	 */
	public CoachListRoot parseJsonObject(Object result) {
		CoachListRoot bean = null;
		try {
			Gson gson = new Gson();
			bean = gson.fromJson(result.toString(), CoachListRoot.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
}
