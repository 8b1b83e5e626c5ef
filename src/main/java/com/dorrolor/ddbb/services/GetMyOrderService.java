/*
 * Fetches a page of orders for the coach side of the app. requestNet gathers the stored
 * credentials, a coach client type and paging values, logs them with the token masked and posts
 * asynchronously with this object as handler. requestComplete parses the reply into the same
 * OrderListRootEntity used for the user order list and passes it to the callback with the tag and
 * success flag as received.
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
 * 教练我的订单列表
 */
public class GetMyOrderService implements HttpAysnTaskInterface {

    private static final String TAG = "---GetMyStudentListService-->";
    private Context context;

    private Integer mTag;

    public GetMyOrderService(Context context, Integer mTag,
                             HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = mTag;
        this.callback = callback;
    }

    private HttpAysnResultInterface callback;

    public void requestNet(int pageNo, int pageSize) {

        try {
            String url = context.getResources().getString(R.string.order_list);

            Map<String, String> paramsMap = new HashMap<String, String>();

            UserInfoEntity entity = AppHelper.getUserInfoObject(context);

            if (entity != null) {

                paramsMap.put("userId", entity.getId());
                paramsMap.put("accessToken", entity.getAccessToken());

            }
            // Marks the caller as the coach client, unlike the user-side list services, which send
            // android_user.
            paramsMap.put("clientType", "android_coach");
            paramsMap.put("pageSize", String.valueOf(pageSize));
            paramsMap.put("pageNo", String.valueOf(pageNo));

            String method = "http://www.service.example/jiaxiaoweb/webservice" + url;
            // For userId 7, pageNo 1 and pageSize 10, this appends pairs such as
            // userId=7&accessToken=***&clientType=android_coach&pageSize=10&pageNo=1& in HashMap
            // order, each ending with &.
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                // 日志中不输出 accessToken
                method += entry.getKey() + "=" + ("accessToken".equals(entry.getKey()) ? "***" : entry.getValue()) + "&";
            }

            Log.e(TAG, "url = " + method);

            HttpClientUtils httpclient = new HttpClientUtils();

            // 异步访问信息
            httpclient.post(context, mTag, url, paramsMap, this);

        } catch (Exception e) {
            // Any exception is logged and swallowed.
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
     * On a null result or unmappable JSON, the exception is printed and null is returned.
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
