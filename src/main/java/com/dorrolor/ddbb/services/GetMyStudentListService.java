/*
 * Fetches a page of the coach's students and builds the result entity by hand from the JSON reply.
 * requestNet sends the stored credentials, a coach client type and paging values, logging them
 * with the token masked, and posts asynchronously with this object as handler. parseJsonObject
 * reads the error fields, then the paging block, then each list entry with its nested driverUser
 * and drivingOrder into StudentBean objects. The finished MyStudentRootEntity1 goes to the
 * callback with the tag and success flag as received.
 */
package com.dorrolor.ddbb.services;

import android.content.Context;
import android.util.Log;

import com.zendabex.app.AppHelper;
import com.dorrolor.ddbb.entity.MyStudentRootEntity1;
import com.dorrolor.ddbb.entity.OrderEntity;
import com.dorrolor.ddbb.entity.StudentBean;
import com.dorrolor.ddbb.entity.StudentList;
import com.dorrolor.ddbb.entity.UserInfoBean;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpAysnTaskInterface;
import com.dorrolor.https.HttpClientUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教练获取学员列表
 */
public class GetMyStudentListService implements
        HttpAysnTaskInterface {

    private static final String TAG = "---GetMyStudentListService-->";
    private Context context;

    private Integer mTag;

    public GetMyStudentListService(Context context, Integer mTag,
                                   HttpAysnResultInterface callback) {
        this.context = context;
        this.mTag = mTag;
        this.callback = callback;
    }

    private HttpAysnResultInterface callback;

    public void requestNet(int pageNo, int pageSize) {

        try {
            String url = context.getResources().getString(R.string.my_student);

            Map<String, String> paramsMap = new HashMap<String, String>();

            UserInfoEntity entity = AppHelper.getUserInfoObject(context);

            if (entity != null) {

                paramsMap.put("userId", entity.getId());
                paramsMap.put("accessToken", entity.getAccessToken());

            }
            // Identifies the caller as the coach client.
            paramsMap.put("clientType", "android_coach");
            paramsMap.put("pageSize", String.valueOf(pageSize));
            paramsMap.put("pageNo", String.valueOf(pageNo));

            String method = "http://www.service.example/jiaxiaoweb/webservice" + url;
            // Joined as key=value& pairs in HashMap order, e.g.
            // userId=3&accessToken=***&clientType=android_coach&pageSize=10&pageNo=1&.
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                // 日志中不输出 accessToken
                method += entry.getKey() + "=" + ("accessToken".equals(entry.getKey()) ? "***" : entry.getValue()) + "&";
            }

            Log.e(TAG, "url = " + method);

            HttpClientUtils httpclient = new HttpClientUtils();

            // 异步访问信息
            httpclient.post(context, mTag, url, paramsMap, this);

        } catch (Exception e) {
            // Exceptions here are logged and swallowed; no callback results from them.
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
     * Unlike the Gson-only services, this always returns a non-null root; after a parse error it
     * still carries the fields set before the failure.
     */
    public MyStudentRootEntity1 parseJsonObject(Object result) {

        MyStudentRootEntity1 root = new MyStudentRootEntity1();

        try {
            JSONObject obj = new JSONObject(result.toString());

            // optInt and optString give 0 and "" for absent keys, so a reply without errorCode
            // reads as code 0.
            int errorCode = obj.optInt("errorCode");
            String errorInfo = obj.optString("errorInfo");
            // Error fields are stored before data is read, so they survive any later failure in
            // the paging or list parsing.
            root.setErrorCode(errorCode);
            root.setErrorInfo(errorInfo);
            // A missing "data" object leaves data null; the next line then throws, and root ends
            // up without data.
            JSONObject data = obj.optJSONObject("data");

            // Absent paging values read as 0.
            int pageNo = data.optInt("pageNo");
            int pageSize = data.optInt("pageSize");
            int totalPage = data.optInt("totalPage");


            // If list is absent, list.length() throws and the whole data block is dropped, not
            // just the list.
            JSONArray list = data.optJSONArray("list");
            List<StudentBean> students = new ArrayList<>();
            Gson gson = new Gson();
            // Students are added in the reply's array order.
            for (int i = 0; i < list.length(); i++) {
                // An element that is not an object makes temp null, and the next read throws,
                // abandoning the entire page.
                JSONObject temp = list.optJSONObject(i);
                int stuStatus = temp.optInt("stuStatus");
                int studyStatus = temp.optInt("studyStatus");
                int passingRate1 = temp.optInt("passingRate1");
                int passingRate4 = temp.optInt("passingRate4");

                String createDate = temp.optString("createDate");
                String id = temp.optString("id");
                String paymentStatus = temp.optString("paymentStatus");
                String stuStatusDesc = temp.optString("stuStatusDesc");
                String studyStatusDesc = temp.optString("studyStatusDesc");
                String paymentStatusDesc = temp.optString("paymentStatusDesc");

                // Each entry needs driverUser: if it is absent, the following optString call
                // throws and no student data reaches the caller.
                JSONObject driverUser = temp.optJSONObject("driverUser");
                String userId = driverUser.optString("id");
                String username = driverUser.optString("username");
                String realName = driverUser.optString("realName");
                String picture = driverUser.optString("picture");
                // Only id, username, realName and picture are copied into the user bean.
                UserInfoBean user = new UserInfoBean();
                user.setId(userId);
                user.setUsername(username);
                user.setRealName(realName);
                user.setPicture(picture);

                StudentBean bean = new StudentBean();
                bean.setPassingRate1(passingRate1);
                bean.setPassingRate4(passingRate4);
                bean.setStudyStatus(studyStatus);
                bean.setStuStatus(stuStatus);
                bean.setCreateDate(createDate);
                bean.setId(id);
                bean.setPaymentStatus(paymentStatus);
                bean.setPaymentStatusDesc(paymentStatusDesc);
                bean.setStuStatusDesc(stuStatusDesc);
                bean.setStudyStatusDesc(studyStatusDesc);
                bean.setDriverUser(user);
                // A present drivingOrder is turned back into JSON text and mapped by Gson; a
                // missing one becomes the text "null", which Gson maps to a null OrderEntity.
                bean.setDrivingOrder(gson.fromJson(String.valueOf(temp.optJSONObject("drivingOrder")), OrderEntity.class));
                students.add(bean);
            }
            StudentList studentList = new StudentList();
            studentList.setPageNo(pageNo);
            studentList.setPageSize(pageSize);
            studentList.setTotalPage(totalPage);
            studentList.setList(students);
            // data is set only after every entry has parsed, so callers see either the full page
            // or no data at all.
            root.setData(studentList);
        } catch (Exception e) {
            // Errors are logged, not rethrown, and the partly filled root is still returned below.
            Log.e("GetMyStudentList:91", e.toString());
        }
        return root;
    }
}
