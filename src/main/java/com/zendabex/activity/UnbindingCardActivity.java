/*
 * Shows one bound payout account, either a bank card or an Alipay account chosen by an int extra,
 * and lets the user unbind it. onCreate inflates the layout, then initView looks up the views,
 * initData reads the three intent extras into title, background and text, and initEvent makes this
 * activity the click listener. That order matters because initData and initEvent both use views
 * found by initView. Tapping unbind opens a yes/no dialog. Only the positive choice posts the
 * numeric card type to the unbind endpoint, and a zero errorCode in the JSON reply closes the
 * screen.
 */
package com.zendabex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.T;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑银行卡 / 支付宝账号
 */
public class UnbindingCardActivity extends MBaseActivity implements View.OnClickListener {
    private Context context;

    private ImageView returnBtn;
    private TextView titleView;

    private TextView cardTypeView;
    private TextView cardAccountView;
    private View bgView;

    private TextView unbindingBtn; //解绑 按钮

    /**
     * Starts at the Alipay code until initData overwrites it from the intent; the same value is
     * later sent as the cardType request parameter.
     */
    private int cardTypeNo = CARDTYPE_ALIPAY;

    /**
     * Display label read from the intent; it is only shown on screen and never sent to the server.
     */
    private String cardType = "";
    private String cardAccount = "";

    /**
     * Type codes compared with the cardTypeNo extra and posted as text, so a bank card goes out as
     * "1" and Alipay as "0".
     */
    public static int CARDTYPE_BANK = 1; //银行卡
    public static int CARDTYPE_ALIPAY = 0; //支付宝

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbinding_card);
        // Kept so the anonymous dialog and HTTP callbacks below can show dialogs and toasts
        // against this activity.
        context = this;

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        returnBtn = (ImageView) findViewById(R.id.top_return_iv);
        titleView = (TextView) findViewById(R.id.top_title_tv);

        cardTypeView = (TextView) findViewById(R.id.unbinding_card_type);
        cardAccountView = (TextView) findViewById(R.id.unbinding_card_account);
        bgView = findViewById(R.id.unbinding_card_bgView);

        unbindingBtn = (TextView) findViewById(R.id.unbinding_card_unbindingBtn);
    }
    private void initData() {
        // A missing extra falls back to the Alipay code. A value other than 0 or 1 matches neither
        // branch below, so the layout's own title and background stay in place.
        cardTypeNo = getIntent().getIntExtra("cardTypeNo",CARDTYPE_ALIPAY);
        cardType = getIntent().getStringExtra("cardType");
        cardAccount = getIntent().getStringExtra("cardAccount");

        if(cardTypeNo == CARDTYPE_ALIPAY){
            titleView.setText("解绑支付宝");
            bgView.setBackgroundResource(R.drawable.alipay_bg);
        } else if(cardTypeNo == CARDTYPE_BANK){
            titleView.setText("解绑银行卡");
            bgView.setBackgroundResource(R.drawable.unionpay_bg);
        }

        cardTypeView.setText(cardType);
        cardAccountView.setText(cardAccount);
    }
    private void initEvent() {
        returnBtn.setOnClickListener(this);
        unbindingBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the unbind button are registered in initEvent, so only these two
        // ids can arrive here.
        switch(v.getId()){
            case R.id.top_return_iv:
                finish();
                break;
            case R.id.unbinding_card_unbindingBtn: //解绑
                // No request is sent until the user confirms; the negative choice below does
                // nothing, so no request goes out.
                DialogUtil.createDialogCallback(context, "提示","确认解除与此资金账户的绑定吗？", "是", "否", new DialogUtil.MyDialogListener() {
                    @Override
                    public void onClickPositive() { //是
                        // Starts from the helper's base parameters and adds only the numeric type,
                        // for example "1" for a bank card; the account text is not included.
                        RequestParams params = AsyncHttpHelper.getRequestParams();
                        params.put("cardType", cardTypeNo + "");
                        // The endpoint is passed as a string resource id, which the helper turns
                        // into the request address.
                        AsyncHttpHelper.post(UnbindingCardActivity.this.context, R.string.unbind_card, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    // The body is decoded with the platform default charset.
                                    // getInt throws JSONException when errorCode is absent, which
                                    // lands in the catch and shows no message.
                                    JSONObject resultObject = new JSONObject(new String(responseBody));
                                    if(resultObject.getInt("errorCode") == 0) {
                                        T.showShort(context, "解绑成功");
                                        // The screen closes only on success, so after a rejected
                                        // unbind the user stays here and can try again.
                                        finish();
                                    } else {
                                        T.showShort(context, resultObject.getString("errorInfo"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Any transport or HTTP error gives the same generic toast and
                                // leaves the screen open.
                                T.showShort(context, "网络请求失败");
                            }
                        });
                    }
                    @Override
                    public void onClickNegative() {
                        //否
                    }
                 });

                break;
            default:
                break;
        }
    }
}
