/*
 * Requests the user-side order list. requestNet builds the form from the stored user and a fixed
 * client type, logs a copy without the token and posts asynchronously with this object as handler.
 * When the reply arrives, requestComplete converts it to an OrderListRootEntity with Gson and
 * hands it to the callback supplied at construction.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.OrderListRootEntity;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpAysnTaskInterface;
import com.dorrolor.https.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单列表
 */
public class GetMyOrderListService implements HttpAysnTaskInterface {

    private static final String TAG = "---GetMyOrderListService-->";
    private Context context;

    private Integer mTag;

    public GetMyOrderListService(Context context, Integer mTag, HttpAysnResultInterface callback) {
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
            String url = context.getResources().getString(R.string.get_order_list);

            Map<String, String> paramsMap = new HashMap<String, String>();

            UserInfoEntity entity = AppHelper.getUserInfoObject(context);

            // A missing user leaves both identity fields out; the request is still posted.
            if (entity != null) {

                paramsMap.put("userId", entity.getId());
                paramsMap.put("accessToken", entity.getAccessToken());

            }
            paramsMap.put("clientType", "android_user");

            // 日志中不输出 accessToken
            Map<String, String> logMap = new HashMap<String, String>(paramsMap);
            // The token is removed from the copy only; paramsMap keeps it for the post.
            logMap.remove("accessToken");
            // Built for the log line alone; post receives the resource path held in url.
            String method = "http://www.service.example/jiaxiaoweb/webservice" + url
                    + logMap.toString();

            Log.e(TAG, "url = " + method);

            HttpClientUtils httpclient = new HttpClientUtils();

            // 异步访问信息
            httpclient.post(context, mTag, url, paramsMap, this);

        } catch (Exception e) {
            // Failures are logged only; the caller is not told the request was never sent.
            Log.e(TAG, "doProgramList error:" + e.toString());
        }

    }

    @Override
    public void requestComplete(Object tag, Object result, boolean success) {
        // The tag and success are passed through unchanged; only the result is converted.
        if (callback != null) {
            callback.dataCallBack(tag, parseJsonObject(result), success);
        }
    }

    /**
     * Returns null, after printing the exception, when result is null or its JSON does not map to
     * OrderListRootEntity.
     */
    public OrderListRootEntity parseJsonObject(Object result) {

        OrderListRootEntity root = null;

        try {
            Gson gson = new Gson();
            root = gson.fromJson(result.toString(), OrderListRootEntity.class);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return root;
    }
}
