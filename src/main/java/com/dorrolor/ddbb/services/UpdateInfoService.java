/*
 * Updates the current user's profile, sending only the fields the caller supplies along with the
 * stored user's id and access token. Two requestNet overloads build the same map, one with a sex
 * value and one without. Each fills the map, logs it with the token masked, and posts it through
 * HttpClientUtils with this object as listener. requestComplete parses the reply into a
 * UserInfoRootEntity and gives it to the callback. The id sent is always the stored user's own id,
 * so only that user's record is targeted.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpAysnTaskInterface;
import com.dorrolor.https.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateInfoService implements HttpAysnTaskInterface {
	private static final String TAG = "---UpdateInfoService-->";

	private Context context;
	private Integer mTag;
	private HttpAysnResultInterface callback;

	public UpdateInfoService(Context context, Integer mTag,
			HttpAysnResultInterface callback) {
		this.context = context;
		this.mTag = mTag;
		this.callback = callback;
	}

	/**
	 * Overload that always includes sex; otherwise the same as the overload without it.
	 */
	public void requestNet(int sex, String realName, String nickName,
			String coachZheng, String shenFenZheng, String jiaShiZheng,
			String nianXian, String chePai, String xueFei, String type,
			String picture, String pic1, String pic2, String pic3, String pic4,
			String pic5, String drivingSchoolId, String introduction,
			String trainingBase) {

		// Any exception before the post is only logged, so the callback is not invoked for this
		// call.
		try {
			/**
			 * 请求地址
			 */
			String program_list_url = context.getResources().getString(
					R.string.update_info);

			/**
			 * 参数配置
			 */
			Map<String, String> map = new HashMap<String, String>();
			// When no user info is stored, userId, accessToken and id are all omitted.
			UserInfoEntity userInfo = AppHelper.getUserInfoObject(context);
			if (userInfo != null) {
				map.put("userId", userInfo.getId());
				map.put("accessToken", userInfo.getAccessToken());
				// id repeats the stored user id, so the update always targets the logged-in user.
				map.put("id", userInfo.getId());
			}
			map.put("clientType", "android_coach");

			// An int cannot be null, so sex is always sent, e.g. 1 becomes "1".
			map.put("sex", sex + "");

			// Null arguments are skipped, so passing null leaves that field out of the request,
			// while "" is still sent as an empty value.
			if (realName != null)
				map.put("realName", realName);// 真实姓名
			if (nickName != null)
				map.put("nickname", nickName);// 昵称
			if (coachZheng != null)
				map.put("coachCertificate", coachZheng);
			if (shenFenZheng != null)
				map.put("idNumber", shenFenZheng);

			if (jiaShiZheng != null)
				map.put("driverLicense", jiaShiZheng);

			if (nianXian != null)
				map.put("teachingYear", nianXian);

			if (chePai != null)
				map.put("licensePlateNumber", chePai);

			if (xueFei != null)
				map.put("price", xueFei);

			if (type != null)
				map.put("drivingLicenseType", type);

			// The picture arguments map onto fixed keys: pic1 to idPositive, pic2 to idNegative,
			// pic3 to driverLicensePicuture, pic4 to vehicleLicensePicuture and pic5 to
			// coachCertificatePicuture.
			if (picture != null)
				map.put("picture", picture);

			if (pic1 != null)
				map.put("idPositive", pic1);

			if (pic2 != null)
				map.put("idNegative", pic2);

			if (pic3 != null)
				map.put("driverLicensePicuture", pic3);

			if (pic4 != null)
				map.put("vehicleLicensePicuture", pic4);

			if (pic5 != null)
				map.put("coachCertificatePicuture", pic5);

			if (drivingSchoolId != null)
				map.put("drivingSchoolId", drivingSchoolId);

			if (introduction != null)
				map.put("introduction", introduction);

			if (trainingBase != null)
				map.put("trainingBase", trainingBase);

			/**
			 * 获取请求路径
			 */
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + program_list_url;
			// Only builds a log line; order follows the HashMap, and accessToken is printed as
			// "***".
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// 敏感参数不输出到日志
				String value = "accessToken".equals(entry.getKey()) ? "***" : entry.getValue();
				url = url + entry.getKey() + "=" + value + "&";
			}
			Log.e(TAG, "url = " + url);

			/**
			 * Post请求获取网络数据
			 */
			HttpClientUtils client = new HttpClientUtils();
			// Posts the unmasked map and makes this object the listener.
			client.post(context, mTag, program_list_url, map, this);
		} catch (Exception e) {
			Log.e(TAG, "doProgramList error:" + e.toString());
		}

	}

	/**
	 * Same request as the other overload but never sends sex, so that field stays out of the map.
	 */
	public void requestNet(String realName, String nickName,
			String coachZheng, String shenFenZheng, String jiaShiZheng,
			String nianXian, String chePai, String xueFei, String type,
			String picture, String pic1, String pic2, String pic3, String pic4,
			String pic5, String drivingSchoolId, String introduction,
			String trainingBase) {

		try {
			/**
			 * 请求地址
			 */
			String program_list_url = context.getResources().getString(
					R.string.update_info);

			/**
			 * 参数配置
			 */
			Map<String, String> map = new HashMap<String, String>();
			// Without stored user info the credentials and id are left out.
			UserInfoEntity userInfo = AppHelper.getUserInfoObject(context);
			if (userInfo != null) {
				map.put("userId", userInfo.getId());
				map.put("accessToken", userInfo.getAccessToken());
				map.put("id", userInfo.getId());
			}
			map.put("clientType", "android_coach");

			// As above, null means leave the field out, and "" is still sent.
			if (realName != null)
				map.put("realName", realName);// 真实姓名
			if (nickName != null)
				map.put("nickname", nickName);// 昵称
			if (coachZheng != null)
				map.put("coachCertificate", coachZheng);
			if (shenFenZheng != null)
				map.put("idNumber", shenFenZheng);

			if (jiaShiZheng != null)
				map.put("driverLicense", jiaShiZheng);

			if (nianXian != null)
				map.put("teachingYear", nianXian);

			if (chePai != null)
				map.put("licensePlateNumber", chePai);

			if (xueFei != null)
				map.put("price", xueFei);

			if (type != null)
				map.put("drivingLicenseType", type);

			if (picture != null)
				map.put("picture", picture);

			if (pic1 != null)
				map.put("idPositive", pic1);

			if (pic2 != null)
				map.put("idNegative", pic2);

			if (pic3 != null)
				map.put("driverLicensePicuture", pic3);

			if (pic4 != null)
				map.put("vehicleLicensePicuture", pic4);

			if (pic5 != null)
				map.put("coachCertificatePicuture", pic5);

			if (drivingSchoolId != null)
				map.put("drivingSchoolId", drivingSchoolId);

			if (introduction != null)
				map.put("introduction", introduction);

			if (trainingBase != null)
				map.put("trainingBase", trainingBase);

			/**
			 * 获取请求路径
			 */
			String url = "http://www.coach-service.example/jiaxiaoweb/webservice" + program_list_url;
			// Log line only, with accessToken masked.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// 敏感参数不输出到日志
				String value = "accessToken".equals(entry.getKey()) ? "***" : entry.getValue();
				url = url + entry.getKey() + "=" + value + "&";
			}
			Log.e(TAG, "url = " + url);

			/**
			 * Post请求获取网络数据
			 */
			HttpClientUtils client = new HttpClientUtils();
			// Registers this object to receive the reply.
			client.post(context, mTag, program_list_url, map, this);
		} catch (Exception e) {
			Log.e(TAG, "doProgramList error:" + e.toString());
		}

	}

	@Override
	public void requestComplete(Object tag, Object result, boolean complete) {
		// The reply is neither parsed nor delivered without a callback.
		if (callback != null) {
			callback.dataCallBack(tag, parseJsonObject(result), complete);
		}
	}

	/**
	 * 解析返回来的json数据
	 * 
	 * @param result
	 */
	public UserInfoRootEntity parseJsonObject(Object result) {
		UserInfoRootEntity data = null;
		try {
			Gson gson = new Gson();
			// A null result or invalid JSON is caught and becomes null, which the callback must
			// handle.
			data = gson.fromJson(result.toString(), UserInfoRootEntity.class);

		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
}
