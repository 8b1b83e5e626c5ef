/*
 * Requests the signed-in user's collection list. requestNet reads the endpoint path from string
 * resources, fills the form fields, logs a readable request line and posts asynchronously with
 * this object as the completion handler. When requestComplete is called, the raw result is mapped
 * to a CollectionListRoot with Gson and handed, with the received tag and success flag, to the
 * callback given at construction.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.CollectionListRoot;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpAysnTaskInterface;
import com.dorrolor.https.HttpClientUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 收藏列表
 */
public class GetMyCollectionListService implements
        HttpAysnTaskInterface {

    private static final String TAG = "---GetMyCollectionListService-->";
    private Context context;

    /**
     * Handed to HttpClientUtils.post with every request; requestComplete forwards whatever tag it
     * receives without comparing it to this value.
     */
    private Integer mTag;

    public GetMyCollectionListService(Context context, Integer mTag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = mTag;
        this.callback = callback;
    }

    private HttpAysnResultInterface callback;

    public void requestNet() {

        try {
            String url = context.getResources().getString(
                    R.string.my_collection_list);

            RequestParams params = new RequestParams();

            Map<String, String> paramsMap = new HashMap<String, String>();

            UserInfoEntity entity = AppHelper.getUserInfoObject(context);

            // With no stored user the request still goes out, carrying only clientType and type.
            if (entity != null) {
                // params 仅用于日志，不含 accessToken
                params.put("userId", entity.getId());
                paramsMap.put("userId", entity.getId());
                paramsMap.put("accessToken", entity.getAccessToken());
            }
            paramsMap.put("clientType", "android_user");
            // type is fixed at 1 in both maps, so the logged line shows the same value that is
            // posted.
            params.put("type", "1");
            paramsMap.put("type", "1");
            // Used only for logging; post receives the bare resource path in url, not this string.
            String method = "http://www.service.example/jiaxiaoweb/webservice" + url
                    + params.toString();

            Log.e(TAG, "url = " + method);

            HttpClientUtils httpclient = new HttpClientUtils();

            // 异步访问信息
            httpclient.post(context, mTag, url, paramsMap, this);

        } catch (Exception e) {
            // Any exception in requestNet, including one from post, is logged and swallowed, so
            // the caller gets no error signal from this method.
            Log.e(TAG, "doProgramList error:" + e.toString());
        }

    }

    @Override
    public void requestComplete(Object tag, Object result, boolean success) {
        // Without a callback the result is never parsed.
        if (callback != null) {
            callback.dataCallBack(tag, parseJsonObject(result), success);
        }
    }

    /**
     * Returns null when result is null or Gson cannot map its text; the exception is printed, so
     * callers must check for null even when success is true.
     */
    public CollectionListRoot parseJsonObject(Object result) {

        CollectionListRoot root = null;

        try {
            Gson gson = new Gson();
            root = gson
                    .fromJson(
                            result.toString(),
                            CollectionListRoot.class);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return root;
    }
}
