/*
 * Wraps HttpClientUtils for one HttpInterface. post sends the form with tag 0 and itself as the
 * callback, and requestComplete passes that tag back as an Integer along with the result and the
 * success flag.
 */
package com.dorrolor.https;

import android.content.Context;

import java.util.Map;

/**
 * 表单 POST, 结果回调给 HttpInterface
 */
public class AsyncHttpClientUtils implements HttpAysnTaskInterface {
	private Context context;
	private HttpInterface mHttpInterface;

	public AsyncHttpClientUtils(Context context, HttpInterface mHttpInterface) {
		this.context = context;
		this.mHttpInterface = mHttpInterface;
	}

	public void post(String url, Map<String, String> params) {
		new HttpClientUtils().post(context, 0, url, params, this);
	}

	@Override
	public void requestComplete(Object tag, Object result, boolean success) {
		if (mHttpInterface != null) {
			mHttpInterface.requestComplete((Integer) tag, result, success);
		}
	}
}
