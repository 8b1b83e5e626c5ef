/*
 * Resets a forgotten password on one screen: the user enters a phone number, requests an SMS code,
 * then submits the code with a new password. Requesting a code disables the code button and starts
 * a once-per-second countdown on a shared Timer. The TimerTask runs off the UI thread, so it posts
 * messages to a Handler that updates the button, and both share the counter GET_CODE_DEFAULT_TIME.
 * Both network requests report back through dataCallBack, which tells them apart by their request
 * tag. It restores the code button when a code request fails, and on a successful reset it saves
 * the user and password and opens MainActivity.
 */
package com.zendabex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.zendabex.utils.StringUtil;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.GetCodeService;
import com.dorrolor.ddbb.services.ResetPasswdService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 *
 */
public class ResetPasswdActivity extends MBaseActivity implements OnClickListener,
		HttpAysnResultInterface {
	private static final String TAG = "ResetPasswdActivity---->>";

	private ImageView return_iv;
	private TextView title_tv;
	private EditText phone_et, code_et, new_passwd_et;
	private Button next_btn, code_btn;
	private Dialog progressDialog;

	/**
	 * Set when the reset is submitted and read again in dataCallBack to save the credentials, so
	 * they hold the values from submit time rather than the current field text.
	 */
	String mobile, newPasswd;

	// 获验证码状态属性
	private int GET_CODE_DEFAULT_TIME = 60;
	/**
	 * Created once in initData and cancelled in onDestroy; each code request schedules a fresh
	 * MyTimerTask on it, and mTimerTask keeps the current task so it can be cancelled.
	 */
	private Timer mTimer;
	private MyTimerTask mTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_passwd);
		initView();
		addListener();
		initData();
	}

	private void initView() {
		return_iv = (ImageView) findViewById(R.id.top_return_iv);
		title_tv = (TextView) findViewById(R.id.top_title_tv);
		next_btn = (Button) findViewById(R.id.reset_pwd_next_btn);
		code_btn = (Button) findViewById(R.id.get_code_normal_btn);
		phone_et = (EditText) findViewById(R.id.reg_phone_et);
		code_et = (EditText) findViewById(R.id.code_et);
		new_passwd_et = (EditText) findViewById(R.id.new_passwd_input);
	}

	private void addListener() {
		return_iv.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		code_btn.setOnClickListener(this);
		EditAddListener();
	}

	private void initData() {
		title_tv.setText("找回密码");
		// Passing true makes the timer thread a daemon, so it does not keep the process alive.
		mTimer = new Timer(true);
		// 填充上次登录账号
		List<String> list = AppHelper.getPasswd(this);
		// Prefills only when the saved list has at least two entries, and uses the first entry as
		// the phone number.
		if (list.size() >= 2) {
			phone_et.setText(list.get(0));
		}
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
		case R.id.reset_pwd_next_btn:
			next();
			break;
		}
	}

	/**
	 * Only the code is checked here; the phone format and the new password are checked in
	 * resetPasswd.
	 */
	private void next() {
		mobile = phone_et.getText().toString().trim();
		String code = code_et.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			DialogUtil.showNormalDialog(this, "提示", "验证码不能为空");
		} else {
			resetPasswd(mobile, code);
		}
	}

	private void resetPasswd(String mobile, String code) {
		newPasswd = new_passwd_et.getText().toString().trim();
		if (!StringUtil.isPhoneLegal(mobile)) {
			T.showShort(this, "请输入正确手机号");
		} else if (TextUtils.isEmpty(newPasswd)) {
			DialogUtil.showNormalDialog(this, "提示", "新密码不能为空");
		} else {
			ResetPasswdService service = new ResetPasswdService(this, HttpTagConstantUtils.RESET_PASSWD,
					this);
			// The request is sent before the progress dialog is built; dataCallBack dismisses the
			// dialog only if it is showing, then clears the field.
			service.requestNet(mobile, newPasswd, code);
			progressDialog = new Dialog(this, R.style.progress_dialog);
			progressDialog.setContentView(R.layout.dialog_progressbar);
			progressDialog.setCancelable(true);
			progressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			TextView msg = (TextView) progressDialog
					.findViewById(R.id.id_tv_loadingmsg);
			msg.setText("正在重置密码");
			progressDialog.show();
		}
	}

	private void getCode() {
		String tel_num = phone_et.getText().toString().trim();
		// An empty number shows one dialog, and anything other than exactly eleven ASCII digits
		// shows another, so a number with a leading plus sign or spaces inside is rejected.
		if ("".equals(tel_num) || tel_num == null) {

			DialogUtil.showNormalDialog(ResetPasswdActivity.this, "提示", "手机号不能为空");

		} else {
			// 手机号格式判断
			if (!tel_num.matches("^[0-9]{11}$")) {
				DialogUtil.showNormalDialog(ResetPasswdActivity.this, "提示", "请输入正确手机号");
			} else {
				// 访问获取验证码网络接口
				if (mTimer != null) {

					// Cancels any countdown still running so only one task drives the button. The
					// counter resets to 60, and the new task fires at once and then every 1000 ms.
					if (mTimerTask != null) {
						mTimerTask.cancel();
					}
					code_btn.setBackgroundResource(R.drawable.button_shape1);
					code_btn.setEnabled(false);
					GET_CODE_DEFAULT_TIME = 60;
					mTimerTask = new MyTimerTask();
					mTimer.schedule(mTimerTask, 0, 1000);
				}
				// The countdown is already running when this request goes out; if the request
				// fails, dataCallBack cancels it and re-enables the button.
				GetCodeService getCodeservice = new GetCodeService(this, HttpTagConstantUtils.GET_CODE,
						this);
				getCodeservice.requestNet(tel_num, true);

			}

		}

	}

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		// Every callback closes the progress dialog, including callbacks for code requests.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// When complete is false nothing else happens, so a running countdown continues.
		if (complete) {
			try {
				// Every tag is cast to Integer. The code response is parsed as JSON text, while
				// the reset response is cast to UserInfoRootEntity.
				if ((Integer) tagObject == HttpTagConstantUtils.GET_CODE) {

					JSONObject jsonObject = new JSONObject(result.toString());
					// optInt gives 0 when errorCode is absent, so a response without it is treated
					// as a sent code.
					int errorCode = jsonObject.optInt("errorCode");
					if (errorCode == 0) {
						// 验证码已发送

					} else {
						// Stops the countdown and restores the button so the user can ask again at
						// once; the button text is cleared.
						if (mTimer != null && mTimerTask != null) {
							mTimerTask.cancel();
						}
						ToastUtil.showNormalToast(ResetPasswdActivity.this,
								jsonObject.optString("errorInfo"));
						code_btn.setBackgroundResource(R.drawable.get_code_normal);
						code_btn.setEnabled(true);
						code_btn.setText("");
					}
				} else if ((Integer) tagObject == HttpTagConstantUtils.RESET_PASSWD) {
					UserInfoRootEntity userInfoRootEntity = (UserInfoRootEntity) result;
					if (userInfoRootEntity.getErrorCode() == 0) {
						UserInfoEntity userInfoEntity = userInfoRootEntity.getData();
						AppHelper.saveUserInfoObject(this, userInfoEntity);
						AppHelper.savePasswd(this, mobile, newPasswd);
						startActivity(new Intent(this,MainActivity.class));
						T.showShort(this, "密码修改成功");
					} else {
						T.showShort(this, userInfoRootEntity.getErrorInfo());
					}
				} else {
					// Any other tag restores the code button the same way a failed code request
					// does.
					if (mTimer != null && mTimerTask != null) {
						mTimerTask.cancel();
					}
					code_btn.setBackgroundResource(R.drawable.get_code_normal);
					code_btn.setEnabled(true);
					code_btn.setText("");
				}
			} catch (JSONException e) {
				// A code response that is not valid JSON is only logged, and the countdown and
				// disabled button stay as they are.
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops any further countdown ticks once the screen is destroyed.
		super.onDestroy();
		// 结束倒计时的线程
		mTimer.cancel();
	}

	/**
	 * Shared by both watchers, so each one can decide the next button state from both fields, not
	 * just its own.
	 */
	private boolean isEmpty_phone = true, isEmpty_code = true;

	private void EditAddListener() {
		phone_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				if (TextUtils.isEmpty(et)) {
					isEmpty_phone = true;
					next_btn.setEnabled(false);
					next_btn.setBackgroundResource(R.drawable.btn_enable_false_bg);
				} else {
					isEmpty_phone = false;
				}
				// After any phone edit the button is first turned off, then turned on again only
				// when both fields have text.
				next_btn.setEnabled(false);
				if (!isEmpty_phone && !isEmpty_code) {
					next_btn.setEnabled(true);
					next_btn.setBackgroundResource(R.drawable.general_button_bg);
				}
			}
		});
		code_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				if (TextUtils.isEmpty(et)) {
					isEmpty_code = true;
					next_btn.setEnabled(false);
					next_btn.setBackgroundResource(R.drawable.btn_enable_false_bg);
				} else {
					isEmpty_code = false;
				}
				// Turns the button on once both fields have text; for example, typing the first
				// code digit when a phone number is already present enables it.
				if (!isEmpty_phone && !isEmpty_code) {
					next_btn.setEnabled(true);
					next_btn.setBackgroundResource(R.drawable.general_button_bg);
				}
			}
		});
	}

	/**
	 * Runs on the main thread, where the button can be touched. Message what 0 shows the seconds
	 * left carried in arg1, and what 1 ends the countdown.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				code_btn.setText(msg.arg1 + "秒后重发");
				break;
			// Ends the countdown: it re-enables the button with its retry style and cancels the
			// current task so it stops ticking.
			case 1:
				// 时间到！ 恢复任务栏中对控件的状态！
				code_btn.setBackgroundResource(R.drawable.get_code_btn_bg);
				code_btn.setEnabled(true);
				code_btn.setTextColor(Color.parseColor("#ff3d00"));
				code_btn.setText("重新获取");
				// 立即取消任务
				mTimerTask.cancel();

				break;
			default:
				break;
			}
		};
	};

	// 执行倒计时的任务
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			
			// The first tick shows 60 and the sixtieth shows 1, leaving the counter at 0. The
			// sixty-first tick, about 60 s after the request, sends the finish message and resets
			// the counter to 60.
			if (GET_CODE_DEFAULT_TIME > 0) {
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = GET_CODE_DEFAULT_TIME;
				handler.sendMessage(msg);
				GET_CODE_DEFAULT_TIME--;
			} else {
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
				GET_CODE_DEFAULT_TIME = 60;
			}
		}

	}
}
