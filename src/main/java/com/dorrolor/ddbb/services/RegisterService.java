/*
 * Registers an account by posting a mobile number, password and verification code with a
 * timestamp, then parses the reply into a UserInfoRootEntity. requestNet assembles the parameters
 * and posts them through HttpClientUtils with this object as listener. When the HTTP layer calls
 * requestComplete, the reply is parsed and delivered to the constructor's callback. The password
 * is sent as passed in, with no digest applied.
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

import java.util.HashMap;
import java.util.Map;

public class RegisterService implements HttpAysnTaskInterface {

	private static final String TAG = "---RegisterService-->";

	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;

	public RegisterService(Context context, Integer mTag,
			HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}

	public void requestNet(String mobile, String passwd,
			String code) {

		// Failures before the post are only logged; the callback does not hear about them.
		try {
			/**
			 * 时间戳
			 */
			Long times = System.currentTimeMillis();

			/**
			 * 请求地址
			 */
			String program_list_url = context.getResources().getString(
					R.string.url_register);

			/**
			 * 参数配置
			 */
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", mobile);
			map.put("password", passwd);
			map.put("code", code);
			map.put("platform", "2");
			map.put("clientType", "android_coach");
			map.put("times", String.valueOf(times));

			/**
			 * 获取请求路径
			 */
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + program_list_url;
			// Builds a log line only; entry order follows the HashMap and the password is masked
			// as "***".
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// 敏感参数不输出到日志
				String value = "password".equals(entry.getKey()) ? "***" : entry.getValue();
				url = url + entry.getKey() + "=" + value + "&";
			}
			Log.e(TAG, "url = " + url);
			/**
			 * Post请求获取网络数据
			 */
			HttpClientUtils client = new HttpClientUtils();
			// Posts the real parameters, unmasked, and makes this object the listener.
			client.post(context, mTag, program_list_url, map, this);
		} catch (Exception e) {
			Log.e(TAG, "doProgramList error:" + e.toString());
		}

	}

	@Override
	public void requestComplete(Object tag, Object result, boolean complete) {
		// Without a callback the reply is neither parsed nor delivered.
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
			Gson gson = new Gson();
			// A null result or invalid JSON is caught and gives null.
			data = gson.fromJson(result.toString(), UserInfoRootEntity.class);

		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
}
