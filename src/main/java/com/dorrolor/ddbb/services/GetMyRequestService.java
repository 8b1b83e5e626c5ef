/*
 * Fetches a page of the coach's requests, optionally filtered by amount and status. requestNet
 * adds paging and any non-empty filters to the stored credentials, logs the fields with the token
 * masked and posts asynchronously with this object as handler. requestComplete parses the reply
 * into a RequestListRootEntity with Gson and passes it on to the callback with the tag and success
 * flag unchanged.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.RequestListRootEntity;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpAysnTaskInterface;
import com.dorrolor.https.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 教练我的请求列表
 */
public class GetMyRequestService implements
        HttpAysnTaskInterface {

    private static final String TAG = "---GetMyRequestService-->";
    private Context context;

    private Integer mTag;

    public GetMyRequestService(Context context, Integer mTag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = mTag;
        this.callback = callback;
    }

    private HttpAysnResultInterface callback;

    /**
     * money and state are optional filters; pageNo and pageSize are always sent as decimal text.
     */
    public void requestNet(int pageNo, int pageSize, String money, String state) {

        try {
            String url = context.getResources().getString(
                    R.string.get_my_request);

            Map<String, String> paramsMap = new HashMap<String, String>();

            UserInfoEntity entity = AppHelper.getUserInfoObject(context);

            if (entity != null) {

                paramsMap.put("userId", entity.getId());
                paramsMap.put("accessToken", entity.getAccessToken());

            }
            paramsMap.put("clientType", "android_coach");
            paramsMap.put("pageSize", String.valueOf(pageSize));
            paramsMap.put("pageNo", String.valueOf(pageNo));
            // A filter is sent only when it is neither empty nor null; "".equals(null) is false,
            // so a null money passes the first test and is stopped by the second. For example
            // money "" and state "1" post status=1 and no totalPrice.
            if (!"".equals(money) && money != null) {
                // money is posted under the key totalPrice, and state under status.
                paramsMap.put("totalPrice", money);
            }
            if (!"".equals(state) && state != null) {
                paramsMap.put("status", state);
            }

            String method = "http://www.service.example/jiaxiaoweb/webservice" + url;
            // Each pair is appended as key=value& in HashMap order, with the token shown as ***.
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                // 日志中不输出 accessToken
                method += entry.getKey() + "=" + ("accessToken".equals(entry.getKey()) ? "***" : entry.getValue()) + "&";
            }

            Log.e(TAG, "url = " + method);

            HttpClientUtils httpclient = new HttpClientUtils();

            // 异步访问信息
            httpclient.post(context, mTag, url, paramsMap, this);

        } catch (Exception e) {
            // Exceptions are logged and swallowed.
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
     * Returns null, after printing the exception, when result is null or its JSON cannot be
     * mapped.
     */
    public RequestListRootEntity parseJsonObject(Object result) {

        RequestListRootEntity root = null;

        try {
            Gson gson = new Gson();
            root = gson.fromJson(result.toString(),
                    RequestListRootEntity.class);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return root;
    }
}
