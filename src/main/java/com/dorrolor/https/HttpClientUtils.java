package com.dorrolor.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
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
		client.setTimeout(60 * 1000);
		client.post(context, AsyncHttpHelper.getAbsoluteUrl(relativeUrl),
				new RequestParams(params), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						callback.requestComplete(tag, toString(responseBody),
								true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// 失败时回调错误信息, 不为 null
						String msg = responseBody != null ? toString(responseBody)
								: String.valueOf(error);
						callback.requestComplete(tag, msg, false);
					}

					private String toString(byte[] body) {
						try {
							return body == null ? "" : new String(body, "UTF-8");
						} catch (Exception e) {
							return new String(body);
						}
					}
				});
	}

	// MD5加密
	public static String md5(String sourceStr) {
		return AsyncHttpHelper.md5(sourceStr);
	}
}
