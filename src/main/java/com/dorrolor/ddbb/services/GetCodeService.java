/*
 * Requests a code for a mobile number and passes the raw reply to a listener. requestNet picks the
 * stype value from isReset and posts the number, stype and a fixed client type through
 * HttpClientUtils with this object as handler. requestComplete forwards the tag, the reply and the
 * success flag to the callback.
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

public class GetCodeService implements HttpAysnTaskInterface {
	private Context context;
	private HttpAysnResultInterface callback;
	private Integer mTag;
	private static final String TAG = "---GetCodeService-->";

	public GetCodeService(Context context, Integer tag, HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = tag;
		this.callback = callback;
	}

	public void requestNet(String mobile,boolean isReset) {
		try {
			// This timestamp is put only into params, which is used for the log line, so the
			// posted form carries no times field.
			Long mTimesCurrent = System.currentTimeMillis();
			String remoteUrl = context.getResources().getString(R.string.get_code);
			RequestParams params = new RequestParams();
			Map<String, String> bodyMap = new HashMap<String, String>();
			bodyMap.put("mobile", mobile);
			params.put("mobile", mobile);
			// isReset true sends stype "2" and false sends "1". The same numbers are mirrored into
			// params for logging.
			if(isReset){
				bodyMap.put("stype", "2");
				params.put("stype", 2);
			}else{
				bodyMap.put("stype", "1");
				params.put("stype", 1);
			}
			params.put("times", mTimesCurrent);
			bodyMap.put("clientType", "android_coach");
			params.put("clientType", "android_coach");
			// The log shows params, whose entries match bodyMap plus times; the request itself is
			// built from bodyMap.
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + remoteUrl + params.toString();
            Log.e(TAG,"url = " + url);

			HttpClientUtils instance = new HttpClientUtils();
			// No user id or token is included, so this request does not depend on a stored user.
			instance.post(context, mTag, remoteUrl, bodyMap, this);
		} catch (Exception e) {
			Log.e(TAG, "doProgramList error:" + e.toString());
		}
	}

	@Override
	public void requestComplete(Object tag, Object result, boolean state) {
		if (callback != null) {
			callback.dataCallBack(tag, parseJsonObject(result), state);
		}
	}

	public Object parseJsonObject(Object result) {
		return result;
	}
}
