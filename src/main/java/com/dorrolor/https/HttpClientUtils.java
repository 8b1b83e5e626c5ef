/*
 * Sends form POSTs through one static AsyncHttpClient shared by all instances and passes the reply
 * text, with the caller's tag, to an HttpAysnTaskInterface. AsyncHttpHelper.getAbsoluteUrl turns
 * the relative URL into a full one, and md5 simply delegates to AsyncHttpHelper.
 */
package com.dorrolor.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

/**
 * 表单 POST 到服务器, 在主线程把返回的字符串回调给 HttpAysnTaskInterface
 */
public class HttpClientUtils {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public void post(Context context, final Integer tag, String relativeUrl,
			Map<String, String> params, final HttpAysnTaskInterface callback) {
		// The 60 000 ms timeout is set on the shared client on every call, so it covers all
		// requests made through it.
		client.setTimeout(60 * 1000);
		client.post(context, AsyncHttpHelper.getAbsoluteUrl(relativeUrl),
				new RequestParams(params), new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// An empty body is passed on as an empty string, never null.
						callback.requestComplete(tag,
								responseString == null ? "" : responseString, true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {
						// 失败时回调错误信息, 不为 null
						callback.requestComplete(tag, responseString != null
								? responseString : String.valueOf(error), false);
					}
				});
	}

	// MD5加密
	public static String md5(String sourceStr) {
		return AsyncHttpHelper.md5(sourceStr);
	}
}
