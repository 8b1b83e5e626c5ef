/*
 * Fetches the list of complaints for the stored user and delivers it parsed into a
 * ComplainRootEntity. requestNet needs no arguments: the form holds only the user's id and token,
 * when a user is stored, and a fixed client type. It is posted through HttpClientUtils with this
 * object as handler, and requestComplete converts the reply with Gson before passing the tag, the
 * entity and the success flag to the callback.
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

public class GetComplainListService implements HttpAysnTaskInterface {
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	private static final String TAG = "---addComplainService-->";

	public GetComplainListService(Context context, Integer tag, HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = tag;
		this.callback = callback;
	}

	public void requestNet() {
		try {
			String remoteUrl = context.getResources().getString(R.string.get_complain_list);
			Map<String, String> bodyMap = new HashMap<String, String>();
			UserInfoEntity user = AppHelper.getUserInfoObject(context);
			// With no stored user, only clientType is sent, and the server receives no identity.
			if (user != null) {
				bodyMap.put("userId", user.getId());
				bodyMap.put("accessToken", user.getAccessToken());
			}
			bodyMap.put("clientType", "android_user");
			// 日志中不输出 accessToken
			Map<String, String> logMap = new HashMap<String, String>(bodyMap);
			logMap.remove("accessToken");
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + remoteUrl + logMap.toString();
            Log.e(TAG,"url = " + url);

			HttpClientUtils instance = new HttpClientUtils();
			// The tag given at construction is reused for every call to requestNet on this
			// instance.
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
	 * Returns null when the result is null (toString throws) or Gson cannot read it. The exception
	 * is printed, so the callback must check for null.
	 */
	public ComplainRootEntity parseJsonObject(Object result) {
		ComplainRootEntity bean = null;
		try {
			Gson gson = new Gson();
			bean = gson.fromJson(result.toString(), ComplainRootEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
}
