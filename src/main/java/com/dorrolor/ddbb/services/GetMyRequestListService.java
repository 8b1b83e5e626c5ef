/*
 * Posts a request-list query for the stored user and returns the server reply unparsed. requestNet
 * builds the form fields, logs them with the token masked and posts asynchronously with this
 * object as handler. requestComplete passes the result, the tag and the success flag to the
 * callback without converting anything.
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

/**
 * 我的请求列表
 */
public class GetMyRequestListService implements
        HttpAysnTaskInterface {

    private static final String TAG = "---CheckIsRegisterService-->";
    private Context context;

    private Integer mTag;

    public GetMyRequestListService(Context context, Integer mTag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = mTag;
        this.callback = callback;
    }

    private HttpAysnResultInterface callback;

    /**
     * The posted fields are userId and accessToken when a user is stored, plus clientType
     * android_user.
     */
    public void requestNet(String coachId) {

        try {
            String url = context.getResources().getString(
                    R.string.my_request_list);

            Map<String, String> paramsMap = new HashMap<String, String>();

            UserInfoEntity entity = AppHelper.getUserInfoObject(context);

            if (entity != null) {

                paramsMap.put("userId", entity.getId());
                paramsMap.put("accessToken", entity.getAccessToken());

            }
            paramsMap.put("clientType", "android_user");
            String method = "http://www.service.example/jiaxiaoweb/webservice" + url;

            // Pairs are joined as key=value& in HashMap order, for example
            // userId=5&accessToken=***&clientType=android_user&.
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                // 日志中不输出 accessToken
                method += entry.getKey() + "=" + ("accessToken".equals(entry.getKey()) ? "***" : entry.getValue()) + "&";
            }
            Log.e(TAG, "url = " + method);

            HttpClientUtils httpclient = new HttpClientUtils();

            // 异步访问信息
            httpclient.post(context, mTag, url, paramsMap, this);

        } catch (Exception e) {
            // Exceptions are logged only; no callback results from them.
            Log.e(TAG, "doProgramList error:" + e.toString());
        }

    }

    @Override
    public void requestComplete(Object tag, Object result, boolean success) {
        if (callback != null) {
            callback.dataCallBack(tag, parseJsonObject(result), success);
        }
    }

    /**
     * Returns the response as received, null included, so the callback gets the raw result rather
     * than an entity.
     */
    public Object parseJsonObject(Object result) {

        return result;
    }
}
