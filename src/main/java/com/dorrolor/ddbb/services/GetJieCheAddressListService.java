/*
 * Fetches the list of jie che addresses for the stored user and relays the raw reply. requestNet
 * takes no arguments: the form carries only the user's id and token, when present, and a fixed
 * client type. It is logged without the token and posted through HttpClientUtils with this object
 * as handler. requestComplete forwards the tag, the unchanged reply and the success flag to the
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

/**
 * 接车地点列表
 */
public class GetJieCheAddressListService implements HttpAysnTaskInterface {
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	private static final String TAG = "---GetJieCheAddressListService-->";

	public GetJieCheAddressListService(Context context, Integer tag, HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = tag;
		this.callback = callback;
	}

	public void requestNet() {
		try {
			String remoteUrl = context.getResources().getString(R.string.get_address);
			Map<String, String> bodyMap = new HashMap<String, String>();
			UserInfoEntity user = AppHelper.getUserInfoObject(context);
			// If no user is stored, the form is just clientType=android_coach.
			if (user != null) {
				bodyMap.put("userId", user.getId());
				bodyMap.put("accessToken", user.getAccessToken());
			}
			bodyMap.put("clientType", "android_coach");
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + remoteUrl;
		    // Log only: pairs other than the token are appended as key=value& in HashMap order.
		    for(Map.Entry<String, String> entry : bodyMap.entrySet()){
		        // 日志中不输出 accessToken
		        if ("accessToken".equals(entry.getKey())) {
		            continue;
		        }
                url += entry.getKey() + "=" + entry.getValue() + "&";
	        }
            Log.e(TAG,"url = " + url);

			HttpClientUtils instance = new HttpClientUtils();
			// bodyMap is posted in full, token included.
			instance.post(context, mTag, remoteUrl, bodyMap, this);
		} catch (Exception e) {
			Log.e(TAG, "doProgramList error:" + e.toString());
		}
	}

	@Override
	public void requestComplete(Object tag, Object result, boolean state) {
		if (callback != null) {
			// No parsing happens here; the callback gets the raw result and does its own decoding.
			callback.dataCallBack(tag, parseJsonObject(result), state);
		}
	}

	public Object parseJsonObject(Object result) {
		return result;
	}
}
