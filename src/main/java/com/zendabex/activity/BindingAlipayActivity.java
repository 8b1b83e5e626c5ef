/*
 * Binds an Alipay account from an account field and a holder-name field, with an optional
 * safety-notice dialog. Submit checks that both fields are non-empty after trimming and posts them
 * to the bind_card endpoint. It then reads the JSON reply: errorCode "0" means success and closes
 * the screen, and any other code shows the server's errorInfo.
 */
package com.zendabex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.utils.StringUtil;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.utils.T;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

public class BindingAlipayActivity extends MBaseActivity implements View.OnClickListener {

	private Context context;			
	private ImageView returnBtn;
	private TextView titleView;
	private TextView mSafeNotice;//安全保障
	private EditText mInputAccount;//支付宝账号
	private EditText mInputUserName;//持卡人姓名
	private Button mSubmitBtn;//提交
	
	private AlertDialog safeDialog;//安全保障提示框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_alipay_account);
		
		// Kept as a field so the dialog builder and the toasts inside the HTTP callbacks use the
		// activity; inside the anonymous handler, this would mean the handler.
		context = BindingAlipayActivity.this;
		
		initView();
		initData();
		initEvent();
	}
	
	private void initView() {
		returnBtn = (ImageView) findViewById(R.id.top_return_iv);
		titleView = (TextView) findViewById(R.id.top_title_tv);
		mSafeNotice = (TextView) findViewById(R.id.add_alipay_safe_notice);
		mInputAccount = (EditText) findViewById(R.id.add_alipay_account_input);
		mInputUserName = (EditText) findViewById(R.id.add_alipay_username_input);
		mSubmitBtn = (Button) findViewById(R.id.add_alipay_submitBtn);
	}
	
	private void initData() {
		titleView.setText("添加支付宝");
		
		// Built once here and reused on each tap of the notice. The null listener on the button
		// leaves only the default dismiss.
		safeDialog = new AlertDialog.Builder(context).setTitle("安全保障").setMessage("51嘀叭保障您的支取安全和隐私信息，如通过该软件支取出现异常，51嘀叭进行全额赔付。").setPositiveButton("知道了", null).create();
	}
	
	private void initEvent() {
		returnBtn.setOnClickListener(this);
		mSafeNotice.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.add_alipay_safe_notice:
			if (safeDialog!=null) {
				safeDialog.show();
			}
			break;
		case R.id.add_alipay_submitBtn:
			String accountStr = mInputAccount.getText().toString().trim();
			String usernameStr = mInputUserName.getText().toString().trim();
			// Checks stop at the first empty field, so one prompt shows per tap. Input of only
			// spaces counts as empty because of the trim.
			if (StringUtil.isNullString(accountStr)) {
				T.showShort(context, "请输入支付宝账号");
				return;
			}
			if (StringUtil.isNullString(usernameStr)) {
				T.showShort(context, "请输入持卡人姓名");
				return;
			}
			
			RequestParams rps = AsyncHttpHelper.getRequestParams();
			rps.put("alipayRealName", usernameStr);
			rps.put("alipayAccount", accountStr);
			AsyncHttpHelper.post(context,R.string.bind_card,rps,new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					Map<String, Object> fromJson = JSONParser.parse(new String(responseBody));
					// The code is compared as trimmed text against "0". On any other value the
					// screen stays open with the typed input, so the user can correct it and
					// resubmit.
					if (!"0".equals(fromJson.get("errorCode").toString().trim())) {
						T.showShort(context,fromJson.get("errorInfo").toString());
					}else{
						T.showShort(context,"绑定成功");
						finish();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					// Runs when the request itself fails; the form is left as typed.
					T.showShort(context,"网络请求失败");
				}
			});
			
			break;
		default:
			break;
		}
	}

}
