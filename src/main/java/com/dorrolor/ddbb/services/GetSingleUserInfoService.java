/*
 * Logs in with a username and password plus a timestamp, and turns the server's JSON reply into a
 * UserInfoRootEntity for the caller. requestNet builds the parameter map and hands it to
 * HttpClientUtils.post, passing this object as the listener. The HTTP layer later calls
 * requestComplete, which parses the reply and forwards it, with the tag, to the callback given at
 * construction. The password goes into the map exactly as passed in, with no digest applied.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpAysnTaskInterface;
import com.dorrolor.https.HttpClientUtils;
import com.dorrolor.utils.L;

import java.util.HashMap;
import java.util.Map;

public class GetSingleUserInfoService implements HttpAysnTaskInterface {

	private static final String TAG = "---LoginService-->";

	private Context context;
	/**
	 * Handed to HttpClientUtils.post with every request this instance sends.
	 */
	private Integer mTag;
	private HttpAysnResultInterface callback;

	public GetSingleUserInfoService(Context context, Integer mTag,
			HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}

	public void requestNet(String mobile, String passwd) {

		// Any exception before or during post is only logged, so the callback is never called for
		// this request.
		try {
			/**
			 * 时间戳
			 */
			Long times = System.currentTimeMillis();
			/**
			 * 请求地址
			 */
			String program_list_url = context.getResources().getString(
					R.string.url_login);

			/**
			 * 参数配置
			 */
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", mobile);
			map.put("password", passwd);
			map.put("platform", "2");
			map.put("times", String.valueOf(times));
			map.put("clientType", "android_coach");

			/**
			 * 获取请求路径（敏感参数不输出到日志）
			 */
			Map<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("password");
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + program_list_url + logMap.toString();
			Log.e(TAG, "url = " + url);

			/**
			 * Post请求获取网络数据
			 */
			HttpClientUtils client = new HttpClientUtils();
			// Passing this as the listener is what makes requestComplete run when the HTTP layer
			// reports back.
			client.post(context, mTag, program_list_url, map,this);
		} catch (Exception e) {
			Log.e(TAG, "doProgramList error:" + e.toString());
		}

	}

	@Override
	public void requestComplete(Object tag, Object result, boolean complete) {
		// With no callback the reply is dropped without being parsed.
		if (callback != null) {
			callback.dataCallBack(tag, parseJsonObject(result), complete);
		}
	}

	/**
	 * 解析返回来的json数据
	 * 
	 * @param result
	 */
	public UserInfoRootEntity parseJsonObject(Object result) {
		UserInfoRootEntity data = null;
		try {
			// A null result throws here inside the try, so it ends as a null return rather than a
			// crash.
			Log.e(TAG, L.hideToken(result.toString()));

			Gson gson = new Gson();
			// Malformed JSON makes Gson throw, which is caught, so callers must be ready for a
			// null entity.
			data = gson.fromJson(result.toString(), UserInfoRootEntity.class);

		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

}
