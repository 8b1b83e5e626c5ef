/*
 * Asks the server about one mobile number and passes the raw reply to a listener. requestNet posts
 * the number, a fixed client type and the current time through HttpClientUtils, naming this object
 * as handler. requestComplete then forwards the tag, the reply and the success flag to the
 * callback, if one was given.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.util.Log;

import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpAysnTaskInterface;
import com.dorrolor.https.HttpClientUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class CheckIsRegisterService implements HttpAysnTaskInterface {
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	private static final String TAG = "---CheckIsRegisterService-->";

	public CheckIsRegisterService(Context context, Integer tag, HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = tag;
		this.callback = callback;
	}

	public void requestNet(String mobile) {
		try {
			// Milliseconds since the epoch, sent as their decimal string in the times field.
			Long mTimesCurrent = System.currentTimeMillis();
			String remoteUrl = context.getResources().getString(R.string.check_reguster);
			RequestParams params = new RequestParams();
			Map<String, String> bodyMap = new HashMap<String, String>();
			// No user id or token is added, so this request works before anyone is signed in.
			bodyMap.put("username", mobile);
			bodyMap.put("clientType", "android_coach");
			bodyMap.put("times", String.valueOf(mTimesCurrent));
			// Logging only; bodyMap is what gets posted.
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + remoteUrl + params.toString();
            Log.e(TAG,"url = " + url);

			HttpClientUtils instance = new HttpClientUtils();
			instance.post(context, mTag, remoteUrl, bodyMap, this);
		} catch (Exception e) {
			Log.e(TAG, "doProgramList error:" + e.toString());
		}
	}

	@Override
	public void requestComplete(Object tag, Object result, boolean state) {
		// With a null callback the reply is dropped without notice.
		if (callback != null) {
			callback.dataCallBack(tag, parseJsonObject(result), state);
		}
	}

	public Object parseJsonObject(Object result) {
		return result;
	}
}
