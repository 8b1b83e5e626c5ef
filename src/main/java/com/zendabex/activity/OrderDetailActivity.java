/*
 * Shows one order's details: doBusiness takes the order id from the launching Intent and, when one
 * is present, requestNet posts it to the order-detail endpoint. The reply goes to parseResult,
 * which checks errorCode and hands the "data" map to setView. setView fills the text views, loads
 * the student's head picture and builds the pickup Address. That Address is shared with the click
 * handler: tapping the pickup address opens JXAddressesActivity with it, which can only happen
 * once setView has created it.
 */
package com.zendabex.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

/**
 * 
 * 订单详情页
 * 
 */
public class OrderDetailActivity extends BaseActivity {
	/**
	 * Intent extra key under which callers pass the order id as a String.
	 */
	public final static String ORDER_ID_KEY = "com.order.id";
	/**
	 * Assigned the current instance in doBusiness, so it refers to the most recently started
	 * screen of this type.
	 */
	public static OrderDetailActivity activity;
	
	@ViewInject(R.id.top_return_iv)
	private ImageView back;
	@ViewInject(R.id.top_title_tv)
	private TextView tv_title;
	
	@ViewInject(R.id.iv_headPic)
	private ImageView iv_headPic;
	@ViewInject(R.id.tv_stuName)
	private TextView tv_stuName;
	@ViewInject(R.id.tv_phoneNo)
	private TextView tv_phoneNo;
	@ViewInject(R.id.tv_tuition)
	private TextView tv_tuition;  //学费
	@ViewInject(R.id.tv_addPrice)
	private TextView tv_addPrice;
	@ViewInject(R.id.tv_zongMoney)
	private TextView tv_zongMoney;  //总金额	
	@ViewInject(R.id.tv_state)
	private TextView tv_state;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_time1)
	private TextView tv_time1;
	@ViewInject(R.id.tv_orderNo)
	private TextView tv_orderNo;
	@ViewInject(R.id.tv_jieCheAddress)
	private TextView tv_jieCheAddress;
	@ViewInject(R.id.tv_qingKuang)
	private TextView tv_qingKuang;
	@ViewInject(R.id.tv_type)
	private TextView tv_type;  //车型
	@ViewInject(R.id.progressBar_lay)
	private LinearLayout proLayout;
	
	private String order_id;
	/**
	 * Pickup location built in setView; it stays null until a successful response gets that far,
	 * which is what gates showAddressOnMap.
	 */
	private Address entity;
	
	@Override
	public int bindLayout() {
		return R.layout.activity_order_detail;
	}

	@Override
	public void initView(View view) {
		// Binds the @ViewInject fields and the @OnClick handler; the fields are null until this
		// runs.
		ViewUtils.inject(this);
	}
	
	@Override
	public void doBusiness(Context mContext) {
		tv_title.setText("订单详情");
		activity = this;
		
	    Intent intent = getIntent();
		if (intent.hasExtra(ORDER_ID_KEY)) {
			order_id = intent.getStringExtra(ORDER_ID_KEY);
		}
		
		// Without an id extra no request is sent, and the views keep their layout values.
		if (order_id != null) {
			requestNet();
		}
	}
	
	public void requestNet() {
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("id", order_id);
		AsyncHttpHelper.post(context, R.string.order_detail, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
						// The progress overlay is hidden on both success and failure, so it never
						// stays up after the request ends.
						proLayout.setVisibility(View.GONE);
						parseResult(new String(responseBody));
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						proLayout.setVisibility(View.GONE);
						T.showShort(context, "网络异常");
					}
				});
	}
	private void parseResult(String jsonStr) {
		Map<String, Object> map = JSONParser.parse(jsonStr);
		// errorCode 0 means success; any other value shows the server's errorInfo text as a toast.
		int errorCode = (Integer) map.get("errorCode");
		if (errorCode == 0) {
			L.e(map.toString());
			Map<String, Object> dataMap = (Map<String, Object>)map.get("data");
			setView(dataMap);
		}
		else {
			T.showShort(this, "" + map.get("errorInfo"));
		}
	}
	
	// 如果获取异常直接终止
	private void setView(Map<String, Object> dataMap) {
		// Views are set in order, so a missing key or wrong type (for example a createDate that is
		// not a Long) throws, is only printed, and leaves every later view unfilled.
		try {
			tv_orderNo.setText(dataMap.get("orderNo").toString());
			tv_state.setText(dataMap.get("statusDesc").toString());
			tv_time.setText(TimeUtil.getDateFormatStr(
					(Long)dataMap.get("createDate"), "yyyy/MM/dd"));
			tv_time1.setText(TimeUtil.getDateFormatStr(
					(Long)dataMap.get("createDate"), "yyyy年MM月dd日"));
			tv_addPrice.setText(dataMap.get("addPrice").toString());
			tv_tuition.setText(dataMap.get("price").toString());
			tv_state.setText(dataMap.get("statusDesc").toString());
			tv_zongMoney.setText(dataMap.get("totalPrice").toString());
           
			// The Address is assigned before its fields are read, so a missing address or a
			// non-numeric latitude or longitude leaves a partly filled Address that
			// showAddressOnMap still passes on.
			entity = new Address();
			entity.setAddress(dataMap.get("address").toString());
			entity.setLatitude(Double.valueOf(dataMap.get("latitude").toString()));
			entity.setLongitude(Double.valueOf(dataMap.get("longitude").toString()));
			tv_jieCheAddress.setText(dataMap.get("address").toString());
			
			tv_qingKuang.setText(dataMap.get("statusDesc").toString());
			tv_type.setText(dataMap.get("drivingLicenseType").toString());
			// Student details come from the nested "user" map; picture is a URL, shown with
			// user_icon_default as the placeholder.
			Map<String, Object> user = (Map<String, Object>)dataMap.get("user");
			UrlImageViewHelper.setUrlDrawable(iv_headPic, user.get("picture").toString(), R.drawable.user_icon_default);
			tv_stuName.setText(user.get("realName").toString());
			tv_phoneNo.setText(user.get("username").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@OnClick({R.id.top_return_iv, R.id.tv_jieCheAddress})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.tv_jieCheAddress: 	//接车地点
			showAddressOnMap();
			break;

		}
	}

	/**
	 * Does nothing until setView has created entity, so taps before the response arrives are
	 * ignored.
	 */
	public void showAddressOnMap() {
		if (entity != null) {
			ActivityUtils.to(context, JXAddressesActivity.class, 
					entity, "address_key");
		}
	}
}
