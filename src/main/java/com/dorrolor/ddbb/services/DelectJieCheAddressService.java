/*
 * Sends the delect_address request for one id on behalf of the stored user and relays the raw
 * reply. requestNet fills the form with the user's id and token, a fixed client type and the id.
 * It logs the form minus the token, then posts through HttpClientUtils with this object as
 * handler. requestComplete passes the tag, the unchanged reply and the success flag to the
 * callback.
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

public class DelectJieCheAddressService implements HttpAysnTaskInterface {
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	private static final String TAG = "---AddJieCheAddressService-->";

	public DelectJieCheAddressService(Context context, Integer tag, HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = tag;
		this.callback = callback;
	}

	public void requestNet(String id) {
		try {
			String remoteUrl = context.getResources().getString(R.string.delect_address);
			Map<String, String> bodyMap = new HashMap<String, String>();
			UserInfoEntity user = AppHelper.getUserInfoObject(context);
			// No stored user means the form holds only clientType and id.
			if (user != null) {
				bodyMap.put("userId", user.getId());
				bodyMap.put("accessToken", user.getAccessToken());
			}
			bodyMap.put("clientType", "android_coach");
			bodyMap.put("id", id);
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + remoteUrl;
		    // Each pair except the token is appended as key=value& after remoteUrl. For id "12"
		    // the log contains "id=12&" somewhere, in HashMap order.
		    for(Map.Entry<String, String> entry : bodyMap.entrySet()){
		        // 日志中不输出 accessToken
		        if ("accessToken".equals(entry.getKey())) {
		            continue;
		        }
                url += entry.getKey() + "=" + entry.getValue() + "&";
	        }
            Log.e(TAG,"url = " + url);

			HttpClientUtils instance = new HttpClientUtils();
			// Posting uses bodyMap, so the token still goes to the server.
			instance.post(context, mTag, remoteUrl, bodyMap, this);
		} catch (Exception e) {
			Log.e(TAG, "doProgramList error:" + e.toString());
		}
	}

	@Override
	public void requestComplete(Object tag, Object result, boolean state) {
		if (callback != null) {
			// parseJsonObject is the identity here, so the callback gets the raw result.
			callback.dataCallBack(tag, parseJsonObject(result), state);
		}
	}

	public Object parseJsonObject(Object result) {
		return result;
	}
}
