/*
 * AndroidTestCase used as a scratch bench for parsing, string, time-format and HTTP experiments.
 * It implements both callback interfaces, so text1 can pass itself to AsyncHttpClientUtils and
 * receive the server reply in requestComplete, which parses it with JSONParser and logs it.
 */
package com.dorrolor.text;

import android.test.AndroidTestCase;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpClientUtils;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpInterface;
import com.dorrolor.https.JSONParser;
import com.dorrolor.utils.L;
import com.dorrolor.utils.PackageUtil;
import com.dorrolor.utils.strUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TextUtil extends AndroidTestCase implements
		HttpAysnResultInterface, HttpInterface {
	public void text() {
		float no = Float.valueOf("100.0");
		System.out.println("no = " + no);
	}

	public void text2() {
		String test = "4年";
		// substring(0, 1) keeps only the first character, so "4年" logs "4".
		Log.e("tag", test.substring(0, 1));
	}

	public void htmlText() {
		String htmlText = "发神经阿飞哈卡发卡,<br/><br/>啥急啊";
		System.out.println(strUtil.Html2Text(htmlText));
		Log.e("tag", strUtil.Html2Text(htmlText));
	}

	public void text1() {

		AsyncHttpClientUtils client = new AsyncHttpClientUtils(getContext(),
				this);
		Map<String, String> map = new HashMap<String, String>();

		UserInfoEntity user_info_ddbb = AppHelper
				.getUserInfoObject(getContext());
		// userId and accessToken are sent only when stored user info exists, while clientType and
		// version are always sent.
		if (user_info_ddbb != null) {
			map.put("userId", user_info_ddbb.getId());
			map.put("accessToken", user_info_ddbb.getAccessToken());
		}
		map.put("clientType", "android_coach");
		map.put("version", "" + PackageUtil.getVersionCode(getContext()));
		// The resource text is passed as it stands, and the client decides how to resolve it.
		client.post(getUrlStrById(R.string.check_version), map);

	}

	public String getUrlStrById(int id) {

		return getContext().getResources().getString(id);
	}

	public void test() {
		long times = 1433229180000l;// 毫秒数

		Date date = new Date(times);
		SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss");
		// The zone is fixed explicitly, so the printed time does not depend on the device's
		// default zone.
		timeformat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		L.e(timeformat.format(date));

		System.out.println(timeformat.format(date));
	}

	@Override
	public void requestComplete(int tag, Object result, boolean isSuccess) {
		Log.e("tag", "requestComplete");
		Log.e("tag", JSONParser.parse(result.toString()).toString());
	}

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {

	}
}
