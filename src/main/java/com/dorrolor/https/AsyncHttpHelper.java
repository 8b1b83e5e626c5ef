/*
 * Static wrapper around one shared AsyncHttpClient. Each request method first calls checkNetwork,
 * which shows a short toast and returns false when offline; the method then returns without ever
 * calling the handler. Otherwise it closes expired pooled connections and sends through the shared
 * client. Request URLs are built by appending a relative path, given literally or as a string
 * resource, to a base read from the coach.server system property. getRequestParams supplies the
 * common userId, accessToken and clientType fields, stopRequest and stopAllRequest cancel through
 * the same client, and md5 is a standalone hex-digest helper.
 */
package com.dorrolor.https;

import android.content.Context;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.utils.T;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public class AsyncHttpHelper {
	/**
	 * Every method uses this one client, so a timeout set by one call stays in force for later
	 * calls, including upLoadFile and downloadFile, which never set their own.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (!checkNetwork())
			return;
		// The timeout is 60 * 1000 = 60000 milliseconds.
		client.setTimeout(60 * 1000);
		client.getHttpClient().getConnectionManager().closeExpiredConnections();
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (!checkNetwork())
			return;
		client.setTimeout(60 * 1000);
		client.getHttpClient().getConnectionManager().closeExpiredConnections();
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(Context context, int url_id, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (!checkNetwork())
			return;
		client.setTimeout(60 * 1000);
		client.getHttpClient().getConnectionManager().closeExpiredConnections();
		// url_id is a string resource id; its text is the relative path that getAbsoluteUrl
		// prefixes.
		String relativeUrl = context.getResources().getString(url_id);
		Log.e("" + context.getClass(), "" + relativeUrl + ":   "
				+ getAbsoluteUrl(relativeUrl));
		client.post(context, getAbsoluteUrl(relativeUrl), params,
				responseHandler);
	}

	public static void upLoadFile(Context context, int url_id, String filePath,
			RequestParams params, AsyncHttpResponseHandler responseHandler)
			throws IOException {
		File file = new File(filePath);
		// A missing or zero-length file makes the method return before the network check, so there
		// is no toast and no handler callback; otherwise the file goes out under the form field
		// "picture".
		if (!file.exists() || file.length() <= 0) {
			return;
		} else
			params.put("picture", file);
		if (!AsyncHttpHelper.checkNetwork())
			return;
		client.getHttpClient().getConnectionManager().closeExpiredConnections();
		String relativeUrl = context.getResources().getString(url_id);
		Log.e("" + context.getClass(), "" + relativeUrl + ":   "
				+ getAbsoluteUrl(relativeUrl));
		client.post(context, getAbsoluteUrl(relativeUrl), params,
				responseHandler);
	}

	public static void downloadFile(Context context, String url,
			RequestParams params, BinaryHttpResponseHandler responseHandler)
			throws IOException {
		if (!checkNetwork())
			return;
		client.getHttpClient().getConnectionManager().closeExpiredConnections();

		// The url is posted as given, without passing through getAbsoluteUrl, so the caller must
		// supply a full address.
		client.post(url, params, responseHandler);

	}

	public static RequestParams getRequestParams() {

		RequestParams params = new RequestParams();

		// The stored user is read at call time, so the parameters reflect whoever is logged in
		// now.
		UserInfoEntity user_info_ddbb = AppHelper
				.getUserInfoObject(MyApplication.getContext());

		params.add("userId", user_info_ddbb.getId());
		params.add("accessToken", user_info_ddbb.getAccessToken());

		params.add("clientType", "android_coach");

		return params;

	}

	public static String getAbsoluteUrl(String relativeUrl) {
		// The property is read on every call, and the default base applies when it is unset. The
		// path is concatenated with no separator, so relativeUrl must supply its own leading
		// slash.
		return System.getProperty("coach.server", "https://api.example/jiaxiaoweb/webservice") + relativeUrl;
	}

	// 检查网络状态
	public static boolean checkNetwork() {
		boolean checkFlag = false;
		if (!NetWorkHelper.isNetworkAvailable(MyApplication.getContext()))
			T.showShort(MyApplication.getContext(), "网络连接失败");
		else
			checkFlag = true;
		return checkFlag;
	}

	public static void stopRequest(Context mContext) {
		// Passing true lets requests that are already running be interrupted; only requests sent
		// with this Context are matched.
		client.cancelRequests(mContext, true);

	}

	public static void stopAllRequest() {
		client.cancelAllRequests(true);
	}

	// MD5加密
	public static String md5(String sourceStr) {
		String resultStr = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sourceStr.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			// Each byte becomes two lowercase hex digits, for example byte -3 becomes 253 and then
			// "fd", while byte 10 becomes "0a" because values under 16 get a leading zero.
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)// 16进制，2位
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			resultStr = buf.toString();
		} catch (Exception e) {
		}
		return resultStr;
	}

}
