/*
 * Shows a student's order details. onCreate sets up the window, then initView finds every text
 * view and initData sets the status label from the Intent. initData also posts status and
 * studentId to the order-detail endpoint, and initEvent wires the back button. The views must be
 * found first, because initData writes to orderStatus at once and the response handler fills the
 * rest. The JSON reply is read field by field into the views, with price and autoNearFlag mapped
 * to display text.
 */
package com.zendabex.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.utils.StringUtil;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.utils.T;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详细页面
 * 
 */
public class OrderFormDetailActivity extends FragmentActivity implements
		OnClickListener {

	private TextView titleView; // 标题栏
	private ImageView returnBtn; // 返回按钮
	private TextView orderNo;
	private TextView applyNo;
	private TextView orderStatus;
	private TextView orderCreatTime;
	private TextView driveType; // 驾照类型
	private TextView driveAddress;
	private TextView driveDescribe;
	private TextView driveXunjiaTime;
	private TextView driveCost;
	private TextView driveTime;
	private TextView driveSendType;
	private TextView myDescribe;
	private TextView quoteTime;

	/**
	 * Holds this activity for the toasts and the HTTP call made inside the anonymous handler.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_form_detail);

		context = this;

		initView();
		initData();
		initEvent();
	}

	private void initView() {
		returnBtn = (ImageView) findViewById(R.id.top_return_iv);
		titleView = (TextView) findViewById(R.id.top_title_tv);
		titleView.setText("订单详情");

		orderNo = (TextView) findViewById(R.id.order_from_detail_no);
		applyNo = (TextView) findViewById(R.id.order_from_detail_applyNo);
		orderStatus = (TextView) findViewById(R.id.order_from_detail_status);
		orderCreatTime = (TextView) findViewById(R.id.order_from_detail_creattime);
		driveType = (TextView) findViewById(R.id.order_from_detail_drivetype);
		driveAddress = (TextView) findViewById(R.id.order_from_detail_driveaddress);
		driveDescribe = (TextView) findViewById(R.id.order_from_detail_describe);
		driveXunjiaTime = (TextView) findViewById(R.id.order_from_detail_xunjiatime);
		driveCost = (TextView) findViewById(R.id.order_from_detail_cost);
		driveTime = (TextView) findViewById(R.id.order_from_detail_drivetime);
		driveSendType = (TextView) findViewById(R.id.order_from_detail_sendtype);
		myDescribe = (TextView) findViewById(R.id.order_from_detail_mydescribe);
		quoteTime = (TextView) findViewById(R.id.order_from_detail_quotetime);
	}

	/**
	 * 获取订单数据
	 */
	private void initData() {
		String status = getIntent().getStringExtra("status");
		String studentId = getIntent().getStringExtra("studentId");
		// Only status "3" (enrolling) and "5" or "10" (enrolled) set a label; any other value
		// keeps the layout's text, and the response never changes this view.
		if ("3".equals(status)) {
			orderStatus.setText("驾校报名中");
		} else if ("5".equals(status) || "10".equals(status)) {
			orderStatus.setText("报名成功");
		}
		RequestParams params = AsyncHttpHelper.getRequestParams();
		// 订单状态
		params.put("status", status);
		// 学员ID
		params.put("studentId", studentId);

		AsyncHttpHelper.post(context, R.string.get_order_detail, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
						JSONObject resultObj;
						try {
							resultObj = new JSONObject(new String(responseBody));
							// Each getString or getInt throws JSONException on a missing key, so
							// one absent field stops every later view from being set; the
							// exception is only printed.
							if (resultObj.getInt("errorCode") == 0) {
								JSONObject obj = resultObj
										.getJSONObject("data");
								orderNo.setText(obj.getString("orderNo"));
								applyNo.setText(obj.getString("applyCode"));
								orderCreatTime.setText(obj
										.getString("updateDate"));
								driveType.setText(obj
										.getString("drivingLicenseType"));
								driveAddress.setText(obj.getString("address"));
								myDescribe.setText(obj
										.getString("coachStudentContent"));
								driveXunjiaTime.setText(obj
										.getString("createDate"));
								// A price that StringUtil.isNullString accepts, or a numeric 0,
								// shows "面议" (negotiable), while "3000" shows "3000元". A
								// non-numeric price makes getInt throw, which ends the fill here.
								if (StringUtil.isNullString(obj
										.getString("price"))
										|| obj.getInt("price") == 0) {
									driveCost.setText("面议");
								} else {
									driveCost.setText(obj.get("price") + "元");
								}
								// Uses get rather than getString, so the raw value is appended:
								// getInDays 7 shows "7天".
								driveTime.setText(obj.get("getInDays") + "天");
								// autoNearFlag "0" means the student travels alone and "1" means
								// nearby pickup; any other value leaves the view unchanged.
								if ("0".equals(obj.getString("autoNearFlag"))) {
									driveSendType.setText("自行前往");
								} else if ("1".equals(obj
										.getString("autoNearFlag"))) {
									driveSendType.setText("就近接送");
								}
								driveDescribe.setText(obj
										.getString("studentCoachContent"));
								quoteTime.setText(obj
										.getString("quoteUpdateDate"));
							} else {
								T.showShort(context,
										resultObj.getString("errorInfo"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Only a toast is shown; every view keeps its layout text.
						T.showShort(context, "网络请求失败");
					}

				});
	}

	private void initEvent() {
		returnBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// initEvent registers only the back button, so this is the only case handled.
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		}
	}
}
