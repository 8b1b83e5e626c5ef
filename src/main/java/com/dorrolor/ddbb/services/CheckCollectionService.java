/*
 * Sends a collection check for one coach and hands the server's raw reply to a listener.
 * requestNet fills a form map with the stored user's id and token (when a user exists), fixed
 * client and type values and the coach id. It posts the map through HttpClientUtils with this
 * object as the completion handler. requestComplete later forwards the tag, the unchanged reply
 * and the success flag to the callback given at construction.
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

public class CheckCollectionService implements HttpAysnTaskInterface {
	private Context context;
	private HttpAysnResultInterface callback;
	/**
	 * Identifier handed to HttpClientUtils.post with each request, so one listener can serve
	 * several requests.
	 */
	private Integer mTag;
	private static final String TAG = "---CheckCollectionService-->";

	public CheckCollectionService(Context context, Integer tag, HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = tag;
		this.callback = callback;
	}

	public void requestNet(String coachId) {
		try {
			String remoteUrl = context.getResources().getString(R.string.check_coach_collection);
			RequestParams params = new RequestParams();
			Map<String, String> bodyMap = new HashMap<String, String>();

			// With no stored user, userId and accessToken are simply left out of the form.
			UserInfoEntity user = AppHelper.getUserInfoObject(context);
			if (user != null) {
				bodyMap.put("userId", user.getId());
				bodyMap.put("accessToken", user.getAccessToken());
			}
			bodyMap.put("clientType", "android_user");
			bodyMap.put("businessid", coachId);
			bodyMap.put("type", "1");
			// Built only for the log line: the request itself is posted from remoteUrl and
			// bodyMap, and params receives no entries.
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + remoteUrl + params.toString();
            Log.e(TAG,"url = " + url);

			HttpClientUtils instance = new HttpClientUtils();
			instance.post(context, mTag, remoteUrl, bodyMap, this);
		} catch (Exception e) {
			// Any exception before post, such as a missing string resource, is only logged, so no
			// request goes out.
			Log.e(TAG, "doProgramList error:" + e.toString());
		}
	}

	@Override
	public void requestComplete(Object tag, Object result, boolean state) {
		if (callback != null) {
			callback.dataCallBack(tag, parseJsonObject(result), state);
		}
	}

	public Object parseJsonObject(Object result) {
		return result;
	}
}
