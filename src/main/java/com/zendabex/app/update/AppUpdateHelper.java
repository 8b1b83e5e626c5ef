/*
 * Sends a version check to the server only while Wi-Fi is connected or connecting. The request
 * carries the stored user's id and access token when a user exists, a fixed client type and the
 * installed version name. It is posted through an AsyncHttpClientUtils built with the
 * HttpInterface given to the constructor, so that caller receives the response. The URL comes from
 * string resources via getUrlStrById. isNetworkAvailable checks all networks for one that is both
 * available and connected.
 */
package com.zendabex.app.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpClientUtils;
import com.dorrolor.https.HttpInterface;
import com.dorrolor.utils.PackageUtil;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateHelper {
	public static final int finish = 0;
	private Context context;
	private HttpInterface mHttpInterface;

	public AppUpdateHelper(Context context, HttpInterface mHttpInterface) {
		super();
		this.context = context;
		this.mHttpInterface = mHttpInterface;
	}

	public void checkUpdate() {
		if (isWifiDataEnable()) {
			AsyncHttpClientUtils client = new AsyncHttpClientUtils(context,
					mHttpInterface);
			Map<String, String> map = new HashMap<String, String>();
			UserInfoEntity userinfo = AppHelper.getUserInfoObject(context);
			// Without a stored user the request still goes out, just without userId and
			// accessToken.
			if (userinfo != null) {
				map.put("userId", userinfo.getId());
				map.put("accessToken", userinfo.getAccessToken());
			}
			map.put("clientType", "android_coach");
			// Concatenating with an empty string makes the version name a string, so a null name
			// would be sent as the text null.
			map.put("version", "" + PackageUtil.getVersionName(context));
			client.post(getUrlStrById(R.string.check_version), map);
		}
	}

	/**
	 * 根据url ID 号 获得url字符串
	 * 
	 * @param id
	 */
	public String getUrlStrById(int id) {
		return context.getResources().getString(id);
	}

	/**
	 * 检测当前网络是否可用
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			Log.w("tag", "couldn't get connectivity manager");
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// Returns on the first network that passes both checks; a missing manager or a
				// null array falls through to false.
				for (int i = 0; i < info.length; i++) {
					if (info[i].isAvailable() && info[i].isConnected()) {
						Log.d("tag", "network is available");
						return true;
					}
				}
			}
		}
		Log.d("tag", "network is not available");
		return false;
	}

	/**
	 * 判断wifi是否已连接或正在连接
	 */
	public boolean isWifiDataEnable() {
		return ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnectedOrConnecting();
	}

}
