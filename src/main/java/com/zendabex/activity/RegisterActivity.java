/*
 * Registration screen that takes a phone number, SMS code, password and password confirmation.
 * getCode checks the number, starts a 60-second countdown on the code button and asks the server
 * whether the number is already registered. dataCallBack then either stops the countdown or
 * requests the SMS code. next checks the inputs and sends the register request, and a successful
 * reply stores the user info, login flags and password before opening the profile screen. The
 * timer task runs on a Timer thread and only posts messages, so the Handler can update the button
 * on the main thread.
 */
package com.zendabex.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.zendabex.utils.StringUtil;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.CheckIsRegisterService;
import com.dorrolor.ddbb.services.GetCodeService;
import com.dorrolor.ddbb.services.RegisterService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends MBaseActivity implements View.OnClickListener,
		HttpAysnResultInterface {
	private static final String TAG = "RegisterActivity---->>";
	private ImageView return_iv;
	private TextView title_tv, app_hint_tv;
	private Button next_btn;
	private Button code_btn;
	private EditText phone_et, sure_et, code_et, passwd_et;
	private Dialog progressDialog;

	SharedPreferences.Editor edit;
	String mobile, passwd;
	// 计时器
	private Timer mTimer;
	private MyTimerTask mTimerTask;

	/**
	 * Seconds left in the code countdown. It is reset to 60 in getCode and again by the timer task
	 * once it reaches zero, and it is written from the Timer thread.
	 */
	private int GET_CODE_DEFAULT_TIME = 60;

	/**
	 * what 0 shows the seconds left, passed in arg1. what 1 restores the button to its retry state
	 * and cancels the running task, so the Timer stops ticking until getCode schedules a new task.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				code_btn.setText(msg.arg1 + "秒后重发");
				break;
			case 1:
				code_btn.setBackgroundResource(R.drawable.get_code_btn_bg);
				code_btn.setEnabled(true);
				code_btn.setTextColor(Color.parseColor("#ff3d00"));
				code_btn.setText("重新获取");
				mTimerTask.cancel();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		initView();
		addListener();
		initData();
	}

	private void initView() {
		return_iv = (ImageView) findViewById(R.id.top_return_iv);
		title_tv = (TextView) findViewById(R.id.top_title_tv);
		app_hint_tv = (TextView) findViewById(R.id.app_hint_tv);

		next_btn = (Button) findViewById(R.id.register_next_btn);
		code_btn = (Button) findViewById(R.id.get_code_normal_btn);

		phone_et = (EditText) findViewById(R.id.reg_phone_et);
		code_et = (EditText) findViewById(R.id.code_et);
		passwd_et = (EditText) findViewById(R.id.reg_passwd_et);
		sure_et = (EditText) findViewById(R.id.sure_passwd_et);
	}

	private void addListener() {
		return_iv.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		code_btn.setOnClickListener(this);
		app_hint_tv.setOnClickListener(this);

		EditAddListener();
	}

	private void initData() {
		title_tv.setText("注册");
		// One daemon Timer is kept for the whole screen, so it does not keep the process alive.
		// Countdowns are handled by cancelling and replacing the task, never the Timer.
		mTimer = new Timer(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.get_code_normal_btn:
			getCode();
			break;
		case R.id.app_hint_tv:
			// 用户须知
			ActivityUtils.to(this, UserXieYiActivity.class);
			break;
		case R.id.register_next_btn:
			next();
			break;
		default:
			break;
		}

	}

	/**
	 * The checks run in order: phone format, then empty passwords, then whether the two passwords
	 * match. Only the first failure is shown. mobile and passwd are kept in fields because the
	 * success branch of dataCallBack saves them after the reply arrives. The code field is not
	 * checked here; the text watchers only enable this button when it is non-empty.
	 */
	private void next() {
		mobile = phone_et.getText().toString().trim();
		String code = code_et.getText().toString().trim();
		passwd = passwd_et.getText().toString().trim();
		String sure_passwd = sure_et.getText().toString().trim();

		if (!StringUtil.isPhoneLegal(mobile)) {
			T.showShort(this, "请输入正确手机号");
		}else if ("".equals(passwd)||passwd==null||"".equals(sure_passwd)||sure_passwd==null) {
			T.showShort(this, "密码不能为空");
		} else {
			// 检查两次密码是否相同
			if (!passwd.equals(sure_passwd)) {
				T.showShort(this, "两次输入密码不一致");
			} else {
				// The dialog is kept in a field so dataCallBack can dismiss it on both a reply and
				// a network failure.
				progressDialog = DialogUtil.showProgressDialog(this, "正在注册",
						false);
				// 开始网络请求
				RegisterService mRegisterService = new RegisterService(this,
						HttpTagConstantUtils.REGISTER_TAG, RegisterActivity.this);
				mRegisterService.requestNet(mobile, sure_passwd, code);
			}

		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		String tel_num = phone_et.getText().toString().trim();
		if (StringUtil.isNullString(tel_num)) {
			T.showShort(this, "手机号不能为空");
		} else {
			if (!StringUtil.isPhoneLegal(tel_num)) {
				T.showShort(this, "请输入正确手机号");
			} else {
				// A cancelled TimerTask cannot be scheduled again, so any earlier task is
				// cancelled and a fresh one is made. A delay of 0 makes the first tick show 60 at
				// once. The button then shows 60 down to 1 over 59 seconds, and the run at 60
				// seconds sends what 1.
				if (mTimer != null) {
					if (mTimerTask != null) {
						mTimerTask.cancel();
					}
					code_btn.setBackgroundResource(R.drawable.button_shape1);
					code_btn.setEnabled(false);
					GET_CODE_DEFAULT_TIME = 60;
					mTimerTask = new MyTimerTask();
					mTimer.schedule(mTimerTask, 0, 1000);
				}

				// The countdown starts before this check replies. A 402 reply or a failed request
				// must undo it, and dataCallBack does that.
				new CheckIsRegisterService(RegisterActivity.this, HttpTagConstantUtils.CHECK_REGISTER, RegisterActivity.this)
				.requestNet(tel_num);
			}
		}
	}
	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		if (complete) {
			try {
				// Tags passed to the services come back as tagObject: CHECK_REGISTER is the
				// registration check, REGISTER_TAG is registration and GET_CODE is the code request.
				// For CHECK_REGISTER the result is read as JSON text, and for REGISTER_TAG it is cast
				// to UserInfoRootEntity.
				if ((Integer) tagObject == HttpTagConstantUtils.CHECK_REGISTER) {// 获取验证码
					// optInt returns 0 when errorCode is missing, so a reply without the field
					// goes on to request the code.
					JSONObject jsonObj = new JSONObject(result.toString());

					int errorCode = jsonObj.optInt("errorCode");
					if (errorCode == 402) {
						DialogUtil.showNormalDialog(this, "提示", "用户已经存在");
					// 定时服务，可停止了
						if (mTimer != null && mTimerTask != null) {
							mTimerTask.cancel();
						}
						code_btn.setBackgroundResource(R.drawable.get_code_normal);
						code_btn.setEnabled(true);
						code_btn.setText("");
					} else {
						// 重新请求
						String tel_num = phone_et.getText().toString().trim();
						// The SMS code is requested only after the registration check passes. The
						// number is read again from the field at this point.
						new GetCodeService(RegisterActivity.this,
								HttpTagConstantUtils.GET_CODE,
								RegisterActivity.this).requestNet(tel_num, false);
					}
				} else if ((Integer) tagObject == HttpTagConstantUtils.REGISTER_TAG) {// 注册
					// The dialog is dismissed before the result is read, so it closes even if the
					// cast or entity access below throws.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					// entity
					UserInfoRootEntity entity = (UserInfoRootEntity) result;
					// 注册成功
					if (entity.getErrorCode() == 0) { // 注册成功跳转到完善信息
						// The steps run in this order: user info, login and auto-login flags, then
						// the password stored under the mobile captured in next. Only after that
						// does the profile screen open.
						UserInfoEntity itemEntity = entity.getData();
						// 存储用户信息
						AppHelper.saveUserInfoObject(this, itemEntity);
						AppHelper.setLoginState(this, true);
						AppHelper.setAutoLogin(this, true);
						// 记录当前密码
						AppHelper.savePasswd(this, mobile, passwd);

						// 注册成功跳转到完善信息
						Bundle bundle = new Bundle();
						// flag_key tells MyInfomationActivity it was opened right after
						// registration.
						bundle.putInt("flag_key", MyInfomationActivity.FLAG_REGIST);
						ActivityUtils.to(this, MyInfomationActivity.class,
								bundle);
						// 将注册登录页面移除
						MyApplication.getInstance().removeToTop();

					}
					// 注册失败
					else {
						// When registration fails, the server's own error text is shown.
						ToastUtil.showNormalToast(this, entity.getErrorInfo());
					}
				} else if ((Integer) tagObject == HttpTagConstantUtils.GET_CODE) {// 获取验证码
				}
			} catch (Exception e) {
				// Any parse or cast error is only logged. On the registration-check path the
				// countdown keeps running, and no code request is made.
				Log.e(TAG, e.toString());
			}
		} else {
			// 注册请求失败时也关闭进度框
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
			// 定时服务，可停止了
			if (mTimer != null && mTimerTask != null) {
				mTimerTask.cancel();
			}
			code_btn.setBackgroundResource(R.drawable.get_code_normal);
			code_btn.setEnabled(true);
			code_btn.setText("");
		}

	}

	// 各输入框是否为空
	private boolean isEmpty_phone = true;
	private boolean isEmpty_code = true;
	private boolean isEmpty_passwd = true;
	private boolean isEmpty_sure_passwd = true;

	/**
	 * 给EditText添加Listener
	 */
	private void EditAddListener() {
		// Unlike the other three watchers, this one disables the next button on every edit before
		// checking again. Each watcher changes the background only in the empty case and the
		// all-filled case.
		phone_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				// 如果输入框的内容为空
				if (TextUtils.isEmpty(et)) {
					// 将下一步按钮设置为无效
					isEmpty_phone = true;
					next_btn.setEnabled(false);
					next_btn.setBackgroundResource(R.drawable.btn_enable_false_bg);
				} else {
					isEmpty_phone = false;
				}
				// If any field is still empty, the button ends disabled but keeps whatever
				// background it had before.
				next_btn.setEnabled(false);
				if(!isEmpty_phone&&!isEmpty_code&&!isEmpty_passwd&&!isEmpty_sure_passwd){
					Log.e("tag", "---------->>isEmpty");
					next_btn.setEnabled(true);
					next_btn.setBackgroundResource(R.drawable.general_button_bg);
				}
			}
		});
		sure_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				// 如果输入框的内容为空
				if (TextUtils.isEmpty(et)) {
					 // 将下一步按钮设置为无效
					isEmpty_sure_passwd = true;
					next_btn.setEnabled(false);
					next_btn.setBackgroundResource(R.drawable.btn_enable_false_bg);
				} else {
					isEmpty_sure_passwd = false;
				}
				if(!isEmpty_phone&&!isEmpty_code&&!isEmpty_passwd&&!isEmpty_sure_passwd){
					next_btn.setEnabled(true);
					next_btn.setBackgroundResource(R.drawable.general_button_bg);
				}
			}
		});
		code_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				// 如果输入框的内容为空
				if (TextUtils.isEmpty(et)) {
					// 将下一步按钮设置为无效
					isEmpty_code = true;
					next_btn.setEnabled(false);
					next_btn.setBackgroundResource(R.drawable.btn_enable_false_bg);
				} else {
					isEmpty_code = false;
				}
				if(!isEmpty_phone&&!isEmpty_code&&!isEmpty_passwd&&!isEmpty_sure_passwd){
					next_btn.setEnabled(true);
					next_btn.setBackgroundResource(R.drawable.general_button_bg);
				}
			}
		});
		passwd_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				// 如果输入框的内容为空
				if (TextUtils.isEmpty(et)) {
					// 将下一步按钮设置为无效
					isEmpty_passwd = true;
					next_btn.setEnabled(false);
					next_btn.setBackgroundResource(R.drawable.btn_enable_false_bg);
				} else {
					isEmpty_passwd = false;
				}
				if(!isEmpty_phone&&!isEmpty_code&&!isEmpty_passwd&&!isEmpty_sure_passwd){
					next_btn.setEnabled(true);
					next_btn.setBackgroundResource(R.drawable.general_button_bg);
				}
			}
		});
	}

	/**
	 * 计时器 TimerTask
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (GET_CODE_DEFAULT_TIME > 0) {
				Message message = Message.obtain();
				message.what = 0;
				message.arg1 = GET_CODE_DEFAULT_TIME;
				handler.sendMessage(message);
				// The counter drops after the message is built, so arg1 carries the value from
				// before the drop.
				GET_CODE_DEFAULT_TIME--;
			} else {
				Message message = Message.obtain();
				message.what = 1;
				handler.sendMessage(message);
				// Resetting to 60 here lets a later getCode start from a full count. getCode sets
				// it to 60 again anyway.
				GET_CODE_DEFAULT_TIME = 60;
			}
		}
	}
}
