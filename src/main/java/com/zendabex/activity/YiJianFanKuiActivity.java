/*
 * Collects free-text feedback and posts it to the feedback endpoint. initView injects the
 * annotated views and reveals the top-right text view as a submit button. doBusiness wires the
 * clicks, the text watcher, the title, the hint and any text prefilled from the DATA_KEY extra.
 * The watcher keeps a character counter and enables submit only while the field holds text. submit
 * trims and checks the text before sending it, and MyResponseHandler closes the screen when the
 * reply's errorCode is 0.
 */
package com.zendabex.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.utils.StringUtil;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class YiJianFanKuiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key whose string value, when present in the launching intent, prefills the input
     * field.
     */
    public static final String DATA_KEY = "activity_jieshao_input";

    @ViewInject(value = R.id.jieJian_et)
    private EditText JianJie_et;

    @ViewInject(R.id.top_return_iv)
    private ImageView back;

    @ViewInject(R.id.tv_count)
    private TextView count;

    @ViewInject(R.id.top_right_tv)
    private TextView submitBt;

    @ViewInject(R.id.top_title_tv)
    private TextView title;

    @Override
    public int bindLayout() {
        return R.layout.activity_jieshao_input;
    }

    @Override
    public void initView(View view) {
        ViewUtils.inject(this);
        // The top-right view is shown here because this screen reuses it as the submit button.
        submitBt.setVisibility(View.VISIBLE);
    }

    @Override
    public void doBusiness(Context context) {
        back.setOnClickListener(this);
        submitBt.setOnClickListener(this);
        // The watcher is added before the prefilled text is set, so the setText below also updates
        // the counter and the submit button state.
        JianJie_et.addTextChangedListener(new MyTextWatcher());
        JianJie_et.setHint("请输入您的宝贵意见");
        title.setText("有奖建议");
        submitBt.setText("提交");
        Intent i = getIntent();
        if (i.hasExtra(DATA_KEY)) {
            JianJie_et.setText(i.getStringExtra(DATA_KEY));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_return_iv:
                finish();
                break;
            case R.id.top_right_tv:

                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Because the text is trimmed, input made only of spaces counts as empty here, even though
        // the watcher enabled the button for it.
        String content = JianJie_et.getText().toString().trim();
        if (StringUtil.isNullString(content)) {
            T.showShort(context, "请输入意见");
        } else {
            RequestParams params = AsyncHttpHelper.getRequestParams();
            params.put("content", content);
            // Passes the activity itself as the request context; the endpoint is given as a string
            // resource id.
            AsyncHttpHelper.post(this, R.string.fan_kui, params, new MyResponseHandler());
        }
    }

    class MyResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject obj = new JSONObject(new String(responseBody));

                // optInt returns 0 when errorCode is missing, so a reply without that key is
                // treated as success.
                if (obj.optInt("errorCode") == 0) {
                    T.showShort(YiJianFanKuiActivity.this, "系统已收到意见,感谢您提出的宝贵意见");
                    finish();
                } else {
                    T.showShort(YiJianFanKuiActivity.this, obj.optString("errorInfo"));
                }
            } catch (JSONException e) {
                // A body that is not valid JSON is only logged; no toast is shown and the screen
                // stays open.
                L.e(e.toString());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length over 140, so 12 characters read 12/140; this code only
            // displays the count.
            YiJianFanKuiActivity.this.count.setText(s.length() + "/140");
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Submit stays enabled only while the field holds at least one character, spaces
            // included.
            if (!TextUtils.isEmpty(s)) {
                submitBt.setEnabled(true);
            } else {
                submitBt.setEnabled(false);
            }
        }

    }
}
