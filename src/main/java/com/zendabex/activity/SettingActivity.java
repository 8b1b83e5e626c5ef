/*
 * Settings screen with a back arrow, an About entry that opens AboutUsActivity, and a log-out
 * entry. Log-out asks for confirmation first. Only the positive choice opens the login screen,
 * clears the saved login and auto-login flags, and calls removeToTop on the application.
 */
package com.zendabex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.DialogUtil;

/**
 * 设置页面
 */
public class SettingActivity extends MBaseActivity implements OnClickListener {
	/**
	 * Holds the activity so the anonymous dialog listener can pass it as a Context.
	 */
	private Context mContext;
	private TextView aboutView, quitView, titleView;
	private ImageView returnBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		mContext = this;
		initView();
		initEvent();

	}

	private void initView() {
		returnBtn = (ImageView) findViewById(R.id.top_return_iv);
		titleView = (TextView) findViewById(R.id.top_title_tv);
		aboutView = (TextView) findViewById(R.id.setting_about);
		quitView = (TextView) findViewById(R.id.setting_quit);
		titleView.setText("设置");
	}

	private void initEvent() {
		returnBtn.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		quitView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.setting_about:
			ActivityUtils.to(this, AboutUsActivity.class);
			break;

		case R.id.setting_quit:
			DialogUtil.showDialogCallback(mContext, "注销账号", "确定退出当前帐号？",
					new DialogUtil.DialogListener() {

						// Only the positive choice logs out; any other way of leaving the dialog
						// keeps the current login state.
						@Override
						public void onClickPositive() {
							ActivityUtils.to(mContext, LoginActivity.class);
							// 保存登录状态
							AppHelper.setLoginState(mContext, false);
							AppHelper.setAutoLogin(mContext, false);
							MyApplication.getInstance().removeToTop();
						}

					});
			break;

		default:
			break;
		}
	}
}
