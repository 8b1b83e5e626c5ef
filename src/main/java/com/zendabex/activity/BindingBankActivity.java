/*
 * Binds a bank card. The card-type field is a picker: tapping it opens ChooseBankActivity, and
 * onActivityResult writes the chosen bank back. Submit checks card type, account and holder name
 * in that order. It posts all three to the same bind_card endpoint the Alipay screen uses, under
 * unionpay field names, and closes the screen only when the JSON reply's errorCode is "0";
 * otherwise the server's errorInfo is shown.
 */
package com.zendabex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

public class BindingBankActivity extends MBaseActivity implements View.OnClickListener {

	private Context context;			
	private ImageView returnBtn;
	private TextView titleView;
	private TextView mSafeNotice;//安全保障
	private EditText mCardType;//卡类型
	private EditText mInputAccount;//银行卡账号
	private EditText mInputUserName;//持卡人姓名
	private Button mSubmitBtn;//提交
	
	private AlertDialog safeDialog;//安全保障提示框
	
	/**
	 * Request code that tags the bank-picker launch, so onActivityResult can tell its result apart
	 * from others.
	 */
	private static int CHOOSE_BANK_CARD = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_account);
		
		context = BindingBankActivity.this;
		
		initView();
		initData();
		initEvent();
	}
	
	private void initView() {
		returnBtn = (ImageView) findViewById(R.id.top_return_iv);
		titleView = (TextView) findViewById(R.id.top_title_tv);
		mSafeNotice = (TextView) findViewById(R.id.add_bank_safe_notice);
		mCardType = (EditText) findViewById(R.id.add_bank_cardType);
		mInputAccount = (EditText) findViewById(R.id.add_bank_account_input);
		mInputUserName = (EditText) findViewById(R.id.add_bank_username_input);
		mSubmitBtn = (Button) findViewById(R.id.add_bank_submitBtn);
	}
	
	private void initData() {
		titleView.setText("添加银行卡");
		
		// Built once and shown on each tap of the safety notice. The null button listener only
		// dismisses.
		safeDialog = new AlertDialog.Builder(context).setTitle("安全保障").setMessage("51嘀叭保障您的支取安全和隐私信息，如通过该软件支取出现异常，51嘀叭进行全额赔付。").setPositiveButton("知道了", null).create();
	}
	
	private void initEvent() {
		returnBtn.setOnClickListener(this);
		mSafeNotice.setOnClickListener(this);
		mCardType.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.add_bank_cardType://卡类型
			// Started for a result rather than with startActivity, so the picked bank comes back
			// through onActivityResult.
			Intent intent = new Intent(context, ChooseBankActivity.class);
			startActivityForResult(intent,CHOOSE_BANK_CARD );
			break;
		case R.id.add_bank_safe_notice://安全保障
			if (safeDialog!=null) {
				safeDialog.show();
			}
			break;
		case R.id.add_bank_submitBtn:
			String cardTypeStr = mCardType.getText().toString().trim();
			String accountStr = mInputAccount.getText().toString().trim();
			String usernameStr = mInputUserName.getText().toString().trim();
			// Stops at the first empty field. With all three fields empty, only the card-type
			// prompt appears.
			if (StringUtil.isNullString(cardTypeStr)) {
				T.showShort(context, "请选择银行卡类型");
				return;
			}
			if (StringUtil.isNullString(accountStr)) {
				T.showShort(context, "请输入银行卡账号");
				return;
			}
			if (StringUtil.isNullString(usernameStr)) {
				T.showShort(context, "请输入持卡人姓名");
				return;
			}
			
			RequestParams rps = AsyncHttpHelper.getRequestParams();
			// The card-type text is sent as unionpayPlace; the account and the name go under their
			// own keys.
			rps.put("unionpayPlace", cardTypeStr);
			rps.put("unionpayAccount", accountStr);
			rps.put("unionpayRealName", usernameStr);
			AsyncHttpHelper.post(context,R.string.bind_card,rps,new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					Map<String, Object> fromJson = JSONParser.parse(new String(responseBody));
					// Any errorCode other than "0" keeps the form open and shows the reply's
					// errorInfo.
					if (!"0".equals(fromJson.get("errorCode").toString().trim())) {
						T.showShort(context,fromJson.get("errorInfo").toString());
					}else{
						T.showShort(context,"绑定成功");
						finish();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					T.showShort(context,"网络请求失败");
				}
			});
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both conditions must hold. A picker closed without a choice returns a non-OK result and
		// leaves the current card type unchanged.
		if (resultCode == RESULT_OK && requestCode == CHOOSE_BANK_CARD) {
			String chooseBank = data.getStringExtra("chooseBank");
			mCardType.setText(chooseBank);
		}
		// super is called for every result, including those with other request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
		
}
