/*
 * Requests the payment number needed to start a payment. requestNet adds each supplied payment
 * field to the stored credentials and a coach client type, logs the fields with the token masked
 * and posts asynchronously with this object as handler. requestComplete passes the raw reply,
 * unparsed, to the callback with the tag and success flag as received.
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
 * 获取支付所需支付单号
 */
public class GetPayNoService implements HttpAysnTaskInterface {

    private static final String TAG = "---GetPayNoService-->";
    private Context context;

    private Integer mTag;

    public GetPayNoService(Context context, Integer mTag,
                           HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = mTag;
        this.callback = callback;
    }

    private HttpAysnResultInterface callback;

    /**
     * Each argument is optional: null leaves its field out of the request, while an empty string
     * is still sent. For example price "10.00" with orderId null posts price=10.00 and no orderId.
     */
    public void requestNet(String producttype, String productname,
                           String orderId, String useBalance, String paytype, String price, String requestId) {

        try {
            String url = context.getResources().getString(R.string.get_pay_no);

            Map<String, String> paramsMap = new HashMap<String, String>();

            UserInfoEntity entity = AppHelper.getUserInfoObject(context);

            if (entity != null) {

                paramsMap.put("userId", entity.getId());
                paramsMap.put("accessToken", entity.getAccessToken());

            }
            // Always sent, even when no user is stored.
            paramsMap.put("clientType", "android_coach");
            if (producttype != null) {
                paramsMap.put("producttype", producttype);
            }
            if (productname != null) {
                paramsMap.put("productname", productname);
            }
            if (orderId != null) {
                paramsMap.put("orderId", orderId);
            }
            if (useBalance != null) {
                paramsMap.put("useBalance", useBalance);
            }
            if (paytype != null) {
                paramsMap.put("paytype", paytype);
            }
            if (price != null) {
                paramsMap.put("price", price);
            }
            // Field names match the argument names, so producttype, productname and paytype keep
            // their lowercase form on the wire.
            if (requestId != null) {
                paramsMap.put("requestId", requestId);
            }
            String method = "http://www.service.example/jiaxiaoweb/webservice" + url;
            // Pairs are appended as key=value& in HashMap order, with the token replaced by ***.
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                // 日志中不输出 accessToken
                method += entry.getKey() + "=" + ("accessToken".equals(entry.getKey()) ? "***" : entry.getValue()) + "&";
            }

            Log.e(TAG, "url = " + method);

            HttpClientUtils httpclient = new HttpClientUtils();

            // 异步访问信息
            httpclient.post(context, mTag, url, paramsMap, this);

        } catch (Exception e) {
            // A failure while building or posting is only logged; the caller receives no callback
            // for it.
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
     * The reply goes to the callback exactly as received, null included, with no JSON parsing.
     */
    public Object parseJsonObject(Object result) {

        return result;
    }
}
