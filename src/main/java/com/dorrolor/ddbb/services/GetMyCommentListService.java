/*
 * Fetches one page of the user's comments. requestNet gathers the stored credentials, client type
 * and paging fields, logs them without the token and posts asynchronously with this object as
 * handler. requestComplete maps the reply to a CommentListRoot and passes it on to the callback
 * with the tag and success flag as received.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.CommentListRoot;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpAysnTaskInterface;
import com.dorrolor.https.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论列表
 */
public class GetMyCommentListService implements HttpAysnTaskInterface {

    private static final String TAG = "---GetMyCommentListService-->";
    private Context context;

    private Integer mTag;

    public GetMyCommentListService(Context context, Integer mTag, HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = mTag;
        this.callback = callback;
    }

    private HttpAysnResultInterface callback;

    /**
     * pageNo and pageSize are sent as decimal text without range checks; for example pageNo 2 and
     * pageSize 20 become "2" and "20".
     */
    public void requestNet(int pageNo, int pageSize) {

        try {
            String url = context.getResources().getString(
                    R.string.my_comment_list);

            Map<String, String> paramsMap = new HashMap<String, String>();

            UserInfoEntity entity = AppHelper.getUserInfoObject(context);

            // If no user is stored, userId and accessToken are simply absent from the posted
            // fields.
            if (entity != null) {

                paramsMap.put("userId", entity.getId());
                paramsMap.put("accessToken", entity.getAccessToken());

            }
            paramsMap.put("clientType", "android_user");
            paramsMap.put("pageSize", String.valueOf(pageSize));
            paramsMap.put("pageNo", String.valueOf(pageNo));

            // 日志中不输出 accessToken
            Map<String, String> logMap = new HashMap<String, String>(paramsMap);
            // Removing from the copy keeps accessToken in paramsMap, which is still the map that
            // is posted.
            logMap.remove("accessToken");
            // HashMap.toString renders as {key=value, ...} in no fixed order, joined straight onto
            // the path; the text is only logged.
            String method = "http://www.service.example/jiaxiaoweb/webservice" + url
                    + logMap.toString();

            Log.e(TAG, "url = " + method);

            HttpClientUtils httpclient = new HttpClientUtils();

            // 异步访问信息
            httpclient.post(context, mTag, url, paramsMap, this);

        } catch (Exception e) {
            // Exceptions are logged and swallowed; no callback is triggered from this catch.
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
     * A null result or reply text Gson cannot map makes this print the exception and return null.
     */
    public CommentListRoot parseJsonObject(Object result) {

        CommentListRoot root = null;

        try {
            Gson gson = new Gson();
            root = gson
                    .fromJson(
                            result.toString(),
                            CommentListRoot.class);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return root;
    }
}
