/*
 * Recharge screen that shows the amount passed in. The pay button first asks the server for an
 * order number and then asks whether that order has been paid; later clicks only repeat the status
 * query. Both requests report to dataCallBack, which tells them apart by the integer tag. A
 * missing errorCode reads as 0 and counts as success.
 */
package com.zendabex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrolor.ddbb.services.GetPayNoService;
import com.dorrolor.ddbb.services.TellServicePaySuccessService;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.zendabex.coach.R;

import org.json.JSONObject;

/**
 * 充值支付: 显示金额, 向后台要支付单 (producttype 1 = 充值), 再由 pay_success 查询外部支付是否到账。
 * 外部支付 (支付宝) 的 SDK 不在本工程中: 支付单交给后台, 未到账时如实提示, 到账后余额增加。
 */
public class ChongZhiPayActivity extends MBaseActivity implements View.OnClickListener,
		HttpAysnResultInterface {

	private static final int TAG_PAY_NO = 1;
	private static final int TAG_PAY_STATE = 2;

	/**
	 * The amount string passed by the previous screen, shown and sent unchanged.
	 */
	private String money;
	/**
	 * Null until the first order request succeeds, then kept so that repeat clicks reuse the same
	 * order.
	 */
	private String ordernum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_chong_zhi);
		money = getIntent().getStringExtra(ChongZhiActivity.money_key);
		((TextView) findViewById(R.id.top_title_tv)).setText("充值");
		((TextView) findViewById(R.id.total_money_tv)).setText("￥ " + money);
		findViewById(R.id.top_return_iv).setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.pay_btn:
			// 已有支付单时只查询到账情况, 不重复下单
			if (ordernum == null) {
				new GetPayNoService(this, TAG_PAY_NO, this).requestNet("1", "充值", null, "0", "1", money, null);
			} else {
				new TellServicePaySuccessService(this, TAG_PAY_STATE, this).requestNet(ordernum);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		if (!complete) {
			T.showShort(this, "网络异常,请检查网络设置");
			return;
		}
		try {
			JSONObject object = new JSONObject(result.toString());
			// A non-zero code shows the server's message and leaves the screen open for another
			// click.
			if (object.optInt("errorCode") != 0) {
				T.showShort(this, object.optString("errorInfo"));
			} else if ((Integer) tagObject == TAG_PAY_NO) {
				ordernum = object.getJSONObject("data").getString("ordernum");
				new TellServicePaySuccessService(this, TAG_PAY_STATE, this).requestNet(ordernum);
			} else {
				T.showShort(this, "充值成功");
				finish();
			}
		} catch (Exception e) {
			L.e(e.toString());
		}
	}
}
