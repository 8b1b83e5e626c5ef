/*
 * Collects a phone number and password, checks them locally, and sends them through LoginService,
 * whose answer arrives in dataCallBack on this activity. On success it compares the server's
 * message and unpaid-order counters with the stored ones to set the MyApplication flags. It then
 * saves the user entity, login state, auto-login and the credentials, and finishes with RESULT_OK.
 * On first use a full-screen guide layout covers the form; the "login_yindao" flag in the
 * "state_file" preferences, cleared by either guide button, keeps it hidden afterwards. Stored
 * credentials, when present, prefill the fields.
 */
package com.zendabex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.LoginService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.ImageLoader;
import com.dorrolor.utils.ToastUtil;

import java.util.List;

public class LoginActivity extends MBaseActivity implements View.OnClickListener,
		HttpAysnResultInterface {
	private static final String TAG = "LoginActivity--->>";
	private static final int default_time = 1000;
	private ImageView return_iv;
	private TextView title_tv;
	private Button login_btn;
	private EditText phone_et;
	private EditText passwd_et;
	private TextView search_passwd_tv;
	private TextView register_tv;
	/**
	 * Kept as fields so that dataCallBack saves the same trimmed values that were sent with the
	 * request.
	 */
	String phone, passwd;
	private Dialog progressDialog;
	private Context context;
	/**
	 * Opened in initData; the guide-button branches of onClick depend on it having been set first.
	 */
	SharedPreferences sp;
	private ImageView yinDao;
	private ImageButton tiaoGuo_bt, register_bt;
	private FrameLayout yindao_layout; // 引导页控件
	SharedPreferences.Editor edit;

	/**
	 * initView must run before addListener and initData, because both use the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		context = this;
		initView();
		addListener();
		initData();
	}

	private void initView() {
		return_iv = (ImageView) findViewById(R.id.top_return_iv);
		title_tv = (TextView) findViewById(R.id.top_title_tv);
		login_btn = (Button) findViewById(R.id.login_btn);
		phone_et = (EditText) findViewById(R.id.phone_et);
		passwd_et = (EditText) findViewById(R.id.passwd_et);
		search_passwd_tv = (TextView) findViewById(R.id.search_passwd_tv);
		register_tv = (TextView) findViewById(R.id.register_tv);
		yinDao = (ImageView) findViewById(R.id.iv_yindao);
		tiaoGuo_bt = (ImageButton) findViewById(R.id.tiaoduo_bt);
		register_bt = (ImageButton) findViewById(R.id.register_bt);

		yindao_layout = (FrameLayout) findViewById(R.id.yindao_layout);

	}

	private void addListener() {
		return_iv.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		search_passwd_tv.setOnClickListener(this);
		register_tv.setOnClickListener(this);
		tiaoGuo_bt.setOnClickListener(this);
		register_bt.setOnClickListener(this);
		yinDao.setOnClickListener(this);
	}

	private void initData() {
		sp = getSharedPreferences("state_file", MODE_PRIVATE); // 私有操作模式
		// The flag defaults to true, so a fresh install or cleared app data shows the guide image;
		// only a guide button ever writes false.
		boolean isFrist = sp.getBoolean("login_yindao", true); // 默认是第一次使用
		if (isFrist) {
			Bitmap bitmap = ImageLoader.getInstance(LoginActivity.this)
					.loadBitmap(LoginActivity.this, R.drawable.main_yindao);
			yinDao.setImageBitmap(bitmap);
		} else {
			yindao_layout.setVisibility(View.GONE); // 隐藏布局
		}
		title_tv.setText(getResources().getString(R.string.login));
		// Index 0 goes to the phone field and index 1 to the password field; a list with fewer
		// than two entries leaves both fields empty.
		List<String> list = AppHelper.getPasswd(LoginActivity.this);
		if (list.size() >= 2) {
			phone_et.setText(list.get(0));
			passwd_et.setText(list.get(1));
		}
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
		case R.id.login_btn:
			login();
			break;
		case R.id.search_passwd_tv:
			startActivity(new Intent(this, ResetPasswdActivity.class));
			break;
		case R.id.register_tv:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		// Skipping the guide records that it was seen, so initData hides it on the next launch,
		// and it is also hidden right away.
		case R.id.tiaoduo_bt:
			edit = sp.edit();
			edit.putBoolean("login_yindao", false);
			edit.commit();
			yindao_layout.setVisibility(View.GONE);
			break;
		// Registering from the guide also marks it as seen, but the overlay stays visible behind
		// the started activity.
		case R.id.register_bt:
			edit = sp.edit();
			edit.putBoolean("login_yindao", false);
			edit.commit();
			startActivity(new Intent(this, RegisterActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: empty phone, then a phone that is not
	 * exactly eleven digits, then empty password. A ten-digit entry or one with an inner space is
	 * rejected. Only when all checks pass is the progress dialog shown and the request sent.
	 */
	private void login() {
		phone = phone_et.getText().toString().trim();
		passwd = passwd_et.getText().toString().trim();
		if (phone == null || "".equals(phone)) {
			DialogUtil.showNormalDialog(LoginActivity.this, "提示", "手机号不能为空");
			return;
		}
		if (!phone.matches("^[0-9]{11}$")) {
			DialogUtil.showNormalDialog(LoginActivity.this, "提示", "请输入正确手机号");
			return;
		}
		if (passwd == null || "".equals(passwd)) {
			DialogUtil.showNormalDialog(LoginActivity.this, "提示", "密码不能为空");
			return;
		}
		progressDialog = DialogUtil.showProgressDialog(LoginActivity.this,
				"正在登录", true);
		getDate(phone, passwd);
	}

	/**
	 * The tag lets dataCallBack recognise this response, and the activity is passed in as the
	 * result listener.
	 */
	private void getDate(String phone, String passwd) {
		new LoginService(this, HttpTagConstantUtils.LOGIN_TAG, this).requestNet(
				phone, passwd);
	}

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		// The dialog is dismissed first on every outcome, including network failure.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A complete value of false means the request did not finish and is reported as a network
		// problem. A failed cast or null access while handling a finished request falls to the
		// catch and shows a generic failure message.
		if (complete) {
			try {
				if ((Integer) tagObject == HttpTagConstantUtils.LOGIN_TAG) {
					UserInfoRootEntity emEntity = (UserInfoRootEntity) result;
					if (emEntity.getErrorCode() == 0) {
						// 保存消息数和未支付订单的数
						int oldMessagePoint = AppHelper.getMessagePoints(context, "pointId");
						int oldPayPoint = AppHelper.getMessagePoints(context, "payPoint");
						UserInfoEntity entity = emEntity.getData();
						int messagePoint = entity.getPointId();
						// Only a counter strictly above the stored one raises the flag. For
						// example, with 5 stored, receiving 7 gives true and receiving 5 gives
						// false.
						if (messagePoint > oldMessagePoint) {
							MyApplication.hasNewMessage = true;
						} else {
							MyApplication.hasNewMessage = false;
						}
						int payPoint = entity.getPayPoint();
						if (payPoint > oldPayPoint) {
							MyApplication.hasNewPay = true;
						} else {
							MyApplication.hasNewPay = false;
						}
						AppHelper.saveUserInfoObject(LoginActivity.this,
								entity);
						// The received counters are kept in MyApplication and are not written back
						// under the "pointId" or "payPoint" keys here, so the stored baselines
						// read above are unchanged by this method.
						MyApplication.newMessagePoint = entity.getPointId();
						MyApplication.newPayPoint = entity.getPayPoint();
						AppHelper.setLoginState(LoginActivity.this, true);
						AppHelper.setAutoLogin(LoginActivity.this, true);
						AppHelper.savePasswd(LoginActivity.this, phone,
								passwd);
						ToastUtil.showNormalToast(this, "登录成功");
						// RESULT_OK tells a caller that started this activity for a result that
						// login succeeded; every other exit leaves the default result.
						setResult(Activity.RESULT_OK);
						finish();

					} else {
						ToastUtil.showNormalToast(this,
								emEntity.getErrorInfo());
					}

				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				ToastUtil.showNormalToast(this, "登录失败");
			}
		} else {
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
		}
	}

}
