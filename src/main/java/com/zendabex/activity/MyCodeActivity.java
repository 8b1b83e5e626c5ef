/*
 * Shows the user's invitation code and lets them submit one if none is set yet. When the launching
 * intent carries an "info" user entity with a non-empty code, the field is filled and locked and
 * the submit button is hidden. Otherwise a non-empty entry passes through a confirmation dialog
 * and is then sent as "invitationCode" in a POST to the update_info endpoint. The JSON reply
 * either locks the field in the same way or shows the server's errorInfo.
 */
package com.zendabex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的邀请码界面
 */
public class MyCodeActivity extends MBaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private EditText code_et;
	private Button sure_btn;
	/**
	 * Set in sumbitCode and cleared by either response callback after it is dismissed.
	 */
	private Dialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_my_invite_code);
		findView();
		setListener();
		init();
	}

	private void findView() {
		title = (TextView) findViewById(R.id.top_title_tv);
		back = (ImageView) findViewById(R.id.top_return_iv);
		code_et = (EditText) findViewById(R.id.code_et);
		sure_btn = (Button) findViewById(R.id.complete_btn);
	}

	private void setListener() {
		back.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
	}

	private void init() {
		title.setText("我的邀请码");
		// 判断是否有邀请码 如果没有则可以提交，有则不可输入
		Intent intent = getIntent();
		// Without this extra, or when the code it holds is empty, the field stays editable and the
		// button stays visible.
		if (intent.hasExtra(("info"))) {
			UserInfoEntity info = (UserInfoEntity) intent
					.getSerializableExtra("info");
			if (!TextUtils.isEmpty(info.getInvitationCode())) {
				code_et.setText(info.getInvitationCode());
				// 不可编辑
				sure_btn.setVisibility(View.GONE);
				code_et.setFocusable(false);
				code_et.setEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.complete_btn:
			getCode();
			break;
		}
	}

	private void getCode() {
		final String code = code_et.getText().toString().trim();
		final String tip = "邀请码提交后将不能被修改,请确认邀请码:" + code + "为正确的邀请码后点击确定提交邀请码。";
		// 判断编辑框是否为空
		if (TextUtils.isEmpty(code)) {
			T.showShort(this, "邀请码输入不能为空");
		} else {
			// Nothing is sent until the positive button of the confirmation dialog is pressed; the
			// tip text quotes the trimmed code.
			DialogUtil.showDialogCallback(this, tip,
					new DialogUtil.DialogListener() {
						@Override
						public void onClickPositive() {
							sumbitCode(code);
						}
					});
		}
	}

	private void sumbitCode(String code) {
		proDialog = DialogUtil.showProgressDialog(this, "正在提交..", true);
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("invitationCode", code);
		AsyncHttpHelper.post(this, R.string.update_info, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
							proDialog = null;
						}
						// A reply that is not valid JSON makes pasueResult throw. It is caught
						// here, the field stays editable, and no message is shown to the user.
						try {
							pasueResult(new String(responseBody));
						} catch (Exception e) {
							L.e(e.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
							proDialog = null;
						}
						T.showShort(MyCodeActivity.this, "网络请求失败");
					}
				});

	}

	private void pasueResult(String text) throws Exception {
		JSONObject json = new JSONObject(text);
		// optInt yields 0 when errorCode is absent or not numeric, so such a reply is handled as a
		// success.
		int error = json.optInt("errorCode");
		if (error == 0) {
			// 提示提交成功
			T.showShort(this, "邀请码提交成功");
			sure_btn.setVisibility(View.GONE);
			code_et.setFocusable(false);
			code_et.setEnabled(false);
		} else {
			T.showShort(this, json.optString("errorInfo"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receives the same context that sumbitCode passed to AsyncHttpHelper.post.
		AsyncHttpHelper.stopRequest(this);
	}
}
