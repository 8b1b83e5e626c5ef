/*
 * Shows the wallet screen: total, available and frozen balances fetched through
 * GetUserInfoService, plus links to the bill list, top-up and withdrawal screens. refresh runs on
 * every onResume, and dataCallBack fills the three amount views and keeps the returned
 * UserInfoEntity in entity, which the withdraw click later reads to pass the available amount on.
 * The red dot beside the bill link mirrors the static MyApplication.hasNewPay flag: it is set at
 * creation and cleared when the bill link is opened.
 */
package com.zendabex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.zendabex.utils.StringUtil;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.GetUserInfoService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.ToastUtil;

public class MyQianBaoActivity extends MBaseActivity implements
		View.OnClickListener, HttpAysnResultInterface {

	private ImageView backIv;

	private TextView titleTv;
	private TextView zhangdanTv;

	private TextView zijinzhanghuTv;

	private ImageView msgDot;

	private TextView keyongyueTv;

	private TextView dongjiejineTv;

	private TextView chongzhiTv;

	private TextView quxianTv;

	private Context context;

	/**
	 * Last user info from a successful response; null before the first one, and replaced, possibly
	 * with null, on each later success.
	 */
	private UserInfoEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qianbao);
		context = this;
		initView();
		addListener();
		initData();
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.top_return_iv);
		titleTv = (TextView) findViewById(R.id.top_title_tv);
		zhangdanTv = (TextView) findViewById(R.id.top_right_tv);
		msgDot = (ImageView) findViewById(R.id.top_right_msg_dot);
		zijinzhanghuTv = (TextView) findViewById(R.id.my_qianbao_zijinzhanghu);

		keyongyueTv = (TextView) findViewById(R.id.my_qianbao_keyongyue);
		dongjiejineTv = (TextView) findViewById(R.id.my_qianbao_dongjiejine);
		chongzhiTv = (TextView) findViewById(R.id.my_qianbao_chongzhi);
		quxianTv = (TextView) findViewById(R.id.my_qianbao_quxian);
	}

	private void addListener() {
		backIv.setOnClickListener(this);
		zhangdanTv.setOnClickListener(this);
		chongzhiTv.setOnClickListener(this);
		quxianTv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when the screen returns to the foreground, so balances reload after
		// coming back from top-up or withdrawal.
		refresh();
	}

	private void initData() {
		titleTv.setText("我的钱包");
		zhangdanTv.setVisibility(View.VISIBLE);
		zhangdanTv.setText("账单");// 显示账单
		if (MyApplication.hasNewPay) {
			msgDot.setVisibility(View.VISIBLE);
		} else {
			msgDot.setVisibility(View.GONE);
		}
	}

	public void refresh() {
		// Tag GET_USER_INFO is echoed back to dataCallBack and must match the case there.
		GetUserInfoService service = new GetUserInfoService(this, HttpTagConstantUtils.GET_USER_INFO, this);
		service.requestNet("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.top_right_tv:
			ActivityUtils.to(this, MyZhangDanActivity.class);
			// Stores the current newPayPoint under "payPoint" and clears the static flag, so later
			// checks of hasNewPay see no new payment.
			AppHelper.saveMessagePoints(context, "payPoint",
					MyApplication.newPayPoint);
			MyApplication.hasNewPay = false;// 去掉最新消息
			msgDot.setVisibility(View.GONE);
			break;
		case R.id.my_qianbao_chongzhi:
			ActivityUtils.to(this, ChongZhiActivity.class);
			break;
		case R.id.my_qianbao_quxian:
			// entity stays null until the first successful GET_USER_INFO response, so a tap on withdraw
			// before that does nothing.
			if (entity != null) {
				if (StringUtil.isNotNullString(entity.getAvailableMoney())) {
					// The amount string is parsed as a float and the cast truncates toward zero,
					// so "128.75" sends 128; a missing amount sends 0.
					startQuXian((int) Float.parseFloat(entity
							.getAvailableMoney()));
				} else {
					startQuXian(0);
				}
			}
			break;
		default:
			break;
		}
	}

	private void startQuXian(int availableMoney) {
		Intent i = new Intent(this, TiXianActivity.class);
		// TiXianActivity receives the cap as an int extra under this key.
		i.putExtra("com.MAX_MONEY_KEY", availableMoney);
		startActivity(i);
	}

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		// When complete is false, only the network-error toast is shown and the views keep their
		// old amounts.
		if (complete) {
			try {
				// A failure below, such as a result of an unexpected type, is caught and only
				// printed, leaving the views unchanged.
				switch ((Integer) tagObject) {

				case HttpTagConstantUtils.GET_USER_INFO:
					UserInfoRootEntity data = (UserInfoRootEntity) result;
					if (data.getErrorCode() == 0) {
						entity = data.getData();
						if (entity != null) {
							String totalMoney, availableMoney, freezeMoney;
							// Each missing amount, as StringUtil.isNullString judges it, is shown
							// as "0.0", so the label reads "￥ 0.0".
							if (StringUtil.isNullString(entity.getTotalMoney())) {
								totalMoney = "0.0";
							} else {
								totalMoney = entity.getTotalMoney();
							}

							if (StringUtil.isNullString(entity
									.getAvailableMoney())) {
								availableMoney = "0.0";
							} else {
								availableMoney = entity.getAvailableMoney();
							}

							if (StringUtil.isNullString(entity.getFreezeMoney())) {
								freezeMoney = "0.0";
							} else {
								freezeMoney = entity.getFreezeMoney();
							}

							zijinzhanghuTv.setText("￥ " + totalMoney);
							keyongyueTv.setText("￥ " + availableMoney);
							dongjiejineTv.setText("￥ " + freezeMoney);
						}

					} else {
						// A nonzero error code shows the server's message and leaves entity and
						// the views as they were.
						ToastUtil.showNormalToast(this, data.getErrorInfo());
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
		}
	}
}
