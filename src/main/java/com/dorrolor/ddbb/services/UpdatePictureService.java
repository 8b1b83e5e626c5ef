/*
 * Sends a new profile picture value for the stored user and hands the server's reply back to the
 * caller unparsed. requestNet reads userId and accessToken from AppHelper's stored user info, adds
 * the picture and posts the map through HttpClientUtils with this object as listener.
 * requestComplete forwards the raw result to the constructor's callback.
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

public class UpdatePictureService implements HttpAysnTaskInterface {
	private static final String TAG = "---UpdatePictureService-->";

	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;

	public UpdatePictureService(Context context, Integer mTag,
			HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}

	public void requestNet(String  userId,String accessToken, String picture) {

		try {
			/**
			 * 请求地址
			 */
			String program_list_url = context.getResources().getString(
					R.string.set_picture);

			/**
			 * 参数配置
			 */
			Map<String, String> map = new HashMap<String, String>();
			// userId and accessToken in the request come from stored user info; when none is
			// stored, both are left out.
			UserInfoEntity userInfo = AppHelper.getUserInfoObject(context);
			if (userInfo != null) {
				map.put("userId", userInfo.getId());
				map.put("accessToken", userInfo.getAccessToken());
			}
			map.put("clientType","android_user");
			// Added even when picture is null.
			map.put("picture", picture);

			/**
			 * 获取请求路径（敏感参数不输出到日志）
			 */
			Map<String, String> logMap = new HashMap<String, String>(map);
			// The token is removed from the logged copy only.
			logMap.remove("accessToken");
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + program_list_url + logMap.toString();
			Log.e(TAG, "url = " + url);

			/**
			 * Post请求获取网络数据
			 */
			HttpClientUtils client = new HttpClientUtils();
			// This object receives the reply in requestComplete.
			client.post(context, mTag, program_list_url, map, this);
		} catch (Exception e) {
			Log.e(TAG, "doProgramList error:" + e.toString());
		}

	}

	@Override
	public void requestComplete(Object tag, Object result, boolean complete) {
		// The raw result goes to the callback unchanged, since parseJsonObject does no parsing
		// here.
		if (callback != null) {
			callback.dataCallBack(tag, parseJsonObject(result), complete);
		}
	}

	/**
	 * 返回的数据不做解析，原样传回
	 * 
	 * @param result
	 */
	public Object parseJsonObject(Object result) {
		// Returns the input as is, so a null result reaches the callback as null.
		return result;
	}
}
