/*
 * Second step of a password reset: it takes the phone number and verification code from the
 * launching Intent and asks only for a new password. It sends all three to ResetPasswdService, and
 * the response comes back through dataCallBack. On success the returned user and the new password
 * are saved, MainActivity opens and this screen closes; otherwise the server's error text is
 * shown.
 */
package com.zendabex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.ResetPasswdService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.ToastUtil;

/**
 * 重置密码
 *
 */
public class ResetPasswdTwoActivity extends MBaseActivity implements OnClickListener,
		HttpAysnResultInterface {
	private static final String TAG = "ResetPasswdActivity---->>";

	private ImageView return_iv;
	private TextView title_tv;
	private EditText new_passwd_et;
	private Button reset_passwd_btn;
	private Dialog progressDialog;
	String newPasswd;
	private String mobile,code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_passwd1);
		initView();
		addListener();
		initData();
	}

	private void initView() {
		return_iv = (ImageView) findViewById(R.id.top_return_iv);
		title_tv = (TextView) findViewById(R.id.top_title_tv);
		reset_passwd_btn = (Button) findViewById(R.id.reset_passwd_btn);
		new_passwd_et = (EditText) findViewById(R.id.new_passwd_input);
	}

	private void addListener() {
		return_iv.setOnClickListener(this);
		reset_passwd_btn.setOnClickListener(this);
	}

	private void initData() {
		title_tv.setText("密码修改");
		Intent i = getIntent();
		// Read from the extras "mobile" and "code"; if the caller did not supply them they are
		// null, and they are passed to the request without checks.
		mobile = i.getStringExtra("mobile");
		code = i.getStringExtra("code");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.reset_passwd_btn:
			resetPasswd();
			break;
		default:
			break;
		}
	}

	private void resetPasswd() {
		newPasswd = new_passwd_et.getText().toString().trim();
		// Only the new password is validated here; input that is empty after trimming is rejected.
		if (TextUtils.isEmpty(newPasswd)) {
			DialogUtil.showNormalDialog(this, "提示", "新密码不能为空");
		} else {
			ResetPasswdService service = new ResetPasswdService(this, HttpTagConstantUtils.RESET_PASSWD,
					this);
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

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		// Dismisses without a null check, so it relies on resetPasswd, the only place a request
		// starts, having created the dialog.
		progressDialog.dismiss();
		// A callback with complete false is reported as a network problem. A completed reset with
		// a non-zero errorCode shows errorInfo in a dialog instead.
		if (complete) {
			if ((Integer) tagObject == HttpTagConstantUtils.RESET_PASSWD) {
				UserInfoRootEntity userInfoRootEntity = (UserInfoRootEntity) result;
				if (userInfoRootEntity.getErrorCode() == 0) {
					UserInfoEntity userInfoEntity = userInfoRootEntity.getData();
					AppHelper.saveUserInfoObject(this, userInfoEntity);
					AppHelper.savePasswd(this, mobile, newPasswd);
					startActivity(new Intent(this,MainActivity.class));
					// Finishing removes this screen from the back stack, so going back from
					// MainActivity does not return to it.
					finish();
				} else {
					DialogUtil.showNormalDialog(this, "提示", userInfoRootEntity.getErrorInfo());
				}
			}

		}

		else {
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
		}

	}

}
