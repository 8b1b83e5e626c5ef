/*
 * Logs in by sending a salted password digest with a timestamp and the stored push client id, then
 * parses the reply into a UserInfoRootEntity. requestNet computes the digest, fills the parameter
 * map and posts it through HttpClientUtils with this object as listener. requestComplete later
 * parses the reply and passes it to the callback. The digest depends on the same times value that
 * is sent, so the two must come from one reading of the clock.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.content.SharedPreferences;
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

public class LoginService implements HttpAysnTaskInterface {

	private static final String TAG = "---LoginService-->";

	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;

	public LoginService(Context context, Integer mTag,
			HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}

	public void requestNet(String mobile, String passwd) {

		try {
			/**
			 * 时间戳
			 */
			Long times = System.currentTimeMillis();
			/**
			 * 获取密钥并计算密码摘要
			 */
			String key = context.getResources().getString(R.string.key);
			// The raw password is first hashed, then wrapped between the timestamp and the
			// resource key and hashed again, e.g. times 1000 gives md5("1000" + md5(passwd) +
			// key).
			String password = times + HttpClientUtils.md5(passwd) + key;
			String pwd = HttpClientUtils.md5(password);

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
			// Only the digest is sent, never passwd itself.
			map.put("password", pwd);
			map.put("platform", "2");
			map.put("clientType", "android_coach");
			// Must be the same times used in the digest so the server side can recompute it.
			map.put("times", String.valueOf(times));
			
			//个推推送id
			 SharedPreferences pref= context.getSharedPreferences(
						"state_file", Context.MODE_PRIVATE);
			 // If no id was ever saved under "cilentId", getuiCid goes into the map with a null
			 // value.
			 String cilentId = pref.getString("cilentId", null);
			map.put("getuiCid", cilentId);

			/**
			 * 获取请求路径
			 */
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + program_list_url;
			// HashMap order is unspecified, so the logged pairs appear in any order, each followed
			// by "&", with the password shown as "***".
			for (String key_ : map.keySet()) {
				// 敏感参数不输出到日志
				String value = "password".equals(key_) ? "***" : map.get(key_);
				url = url + key_ + "=" + value + "&";
			}
			Log.e(TAG, "url = " + url);

			/**
			 * Post请求获取网络数据
			 */
			HttpClientUtils client = new HttpClientUtils();
			// Registers this object to receive the reply in requestComplete.
			client.post(context, mTag, program_list_url, map, this);
		} catch (Exception e) {
			Log.e(TAG, "doProgramList error:" + e.toString());
		}

	}

	@Override
	public void requestComplete(Object tag, Object result, boolean complete) {
		if (callback != null) {
			// A missing callback means the reply is ignored.
			callback.dataCallBack(tag, parseJsonObject(result), complete);
		}
	}

	/**
	 * 解析返回来的json数据
	 * 
	 * @param result
	 */
	public UserInfoRootEntity parseJsonObject(Object result) {
		// This log call runs before the try, so a null result throws out of this method instead of
		// returning null.
		L.e(TAG, L.hideToken(result.toString()));
		UserInfoRootEntity data = null;
		try {
			Gson gson = new Gson();
			// Invalid JSON is caught below and turns into a null return.
			data = gson.fromJson(result.toString(), UserInfoRootEntity.class);

		} catch (Exception e) {
			L.e(e.toString());
			data = null;
		}
		return data;
	}
}
