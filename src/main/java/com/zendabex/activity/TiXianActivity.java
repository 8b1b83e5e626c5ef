/*
 * Lets the user withdraw part or all of a balance passed in by the starting Intent, to either a
 * bound Alipay account or a bound bank card. Each time the screen resumes, checkBindCard reloads
 * the bound accounts from the server and rebuilds the two account rows, so coming back from the
 * binding or unbinding screens shows the current state. The two checkboxes are kept mutually
 * exclusive and set tixianType, and the amount field enables the submit button only for a positive
 * number. Submitting checks the amount against maxMoney and a chosen method, then posts all
 * account fields plus type; on success a dialog with a dialable phone number appears, and its
 * button closes the screen.
 */
package com.zendabex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.zendabex.utils.StringUtil;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.Constants;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现界面
 */
public class TiXianActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.top_title_tv)
	private TextView titleView;
	@ViewInject(R.id.top_return_iv)
	private ImageView backBtn;
	// // 可提现余额
	@ViewInject(R.id.ti_xian_max_money)
	private TextView mMaxMoney;
	// // 全部提现
	@ViewInject(R.id.ti_xian_get_all)
	private TextView mGetAll;
	// // 输入提现金额
	@ViewInject(R.id.ti_xian_input_money)
	private EditText mInputMoney;
	// // 安全保障
	@ViewInject(R.id.ti_xian_safe_notice)
	private TextView mSafeNotice;
	// // 支付宝图标
	@ViewInject(R.id.ti_xian_alipayIcon)
	private ImageView mAlipayIcon;
	// // 支付宝帐号
	@ViewInject(R.id.ti_xian_alipayAccount)
	private EditText mAlipayAccount;
	// // 添加支付宝帐号
	@ViewInject(R.id.ti_xian_add_alipayAccount)
	private ImageView mAddAlipayAccount;
	// // 银联图标
	@ViewInject(R.id.ti_xian_unionpayIcon)
	private ImageView mUnionpayIcon;
	// // 银行卡帐号
	@ViewInject(R.id.ti_xian_bankAccount)
	private EditText mBankAccount;
	// // 添加银行卡帐号
	@ViewInject(R.id.ti_xian_add_bankAccount)
	private ImageView mAddBankAccount;
	// // 选择支付宝帐号
	@ViewInject(R.id.ti_xian_select_alipayAccount)
	private CheckBox mSelectAlipayAccount;
	// // 选择银联帐号
	@ViewInject(R.id.ti_xian_select_bankAccount)
	private CheckBox mSelectBankAccount;
	// // 提交
	@ViewInject(R.id.ti_xian_submitBtn)
	private Button mSubmitBtn;
	/**
	 * 安全保障确定对话框
	 */
	private AlertDialog safeDialog;

	/**
	 * Filled by checkBindCard from the server's data object and reset to empty when the matching
	 * account is not bound; completeTiXian sends all five as request parameters whatever method is
	 * chosen.
	 */
	private String alipayRealName = "";
	private String alipayAccount = "";
	private String unionpayPlace = "";
	private String unionpayAccount = "";
	private String unionpayRealName = "";

	private Dialog dialog;

	public static final String MAX_MONEY_KEY = "com.MAX_MONEY_KEY";
	/**
	 * Whole-unit balance from the Intent; it is the upper bound checked on submit and the text set
	 * by the withdraw-all link.
	 */
	private int maxMoney;
	/**
	 * 0 until a box is checked, then Constants.pay.quXian.zhiFuBao_type for Alipay or bank_type
	 * for bank card. It is sent as "type" on submit. Unchecking a box leaves the last value, so
	 * submit checks isChecked() rather than this field.
	 */
	private int tixianType = 0;

	@Override
	public int bindLayout() {
		return R.layout.activity_ti_xian;
	}

	@Override
	public void initView(View view) {
		ViewUtils.inject(this);
		Intent i = getIntent();
		// Without the extra, maxMoney stays 0 and the balance label keeps its layout text, so on
		// submit any amount whose whole part is above 0 is rejected.
		if (i.hasExtra(MAX_MONEY_KEY)) {
			maxMoney = i.getIntExtra(MAX_MONEY_KEY, 0);
			mMaxMoney.setText("当前可提现余额：￥ " + maxMoney);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so a binding or unbinding done in another
		// screen is shown when this one comes back to the front.
		checkBindCard();
	}

	@Override
	public void doBusiness(final Context mContext) {
		titleView.setText("提现");

		backBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mSafeNotice.setOnClickListener(this);
		mAddAlipayAccount.setOnClickListener(this);
		mAddBankAccount.setOnClickListener(this);
		mGetAll.setOnClickListener(this);
		// Tapping the account fields themselves opens the unbinding screen when an account is
		// bound; see onClick.
		mAlipayAccount.setOnClickListener(this);
		mBankAccount.setOnClickListener(this);
		// // 安全保障对话框
		safeDialog = new AlertDialog.Builder(
				(mContext)).setTitle("安全保障")
				.setMessage("51嘀叭保障您的支取安全和隐私信息，如通过该软件支取出现异常，51嘀叭进行全额赔付。")
				.setPositiveButton("知道了", null).create();

		// 支付宝帐号和银联帐号只能选其一
		mSelectAlipayAccount
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the checked case acts: unchecking the other box from here fires
						// that box's listener with false, which does nothing, so the two listeners
						// never call each other back and forth.
						if (isChecked) {
							tixianType = Constants.pay.quXian.zhiFuBao_type;
							mSelectBankAccount.setChecked(false);
						}
					}
				});
		mSelectBankAccount
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							tixianType = Constants.pay.quXian.bank_type;
							mSelectAlipayAccount.setChecked(false);
						}
					}
				});

		// // 输入提现金额
		mInputMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// TextUtils.isEmpty guards the parse; for example "0" or "0.0" disables the button
				// while "0.5" enables it.
				if (!TextUtils.isEmpty(s)
						&& Float.parseFloat(s.toString()) > 0) {// 提现金额金额大于0
					mSubmitBtn
							.setBackgroundResource(R.drawable.general_button_bg);
					mSubmitBtn.setEnabled(true);
				} else {
					mSubmitBtn
							.setBackgroundResource(R.drawable.btn_enable_false_bg);
					mSubmitBtn.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;

		case R.id.ti_xian_safe_notice:// 安全保障
			if (safeDialog != null) {
				safeDialog.show();
			}
			break;
		case R.id.ti_xian_alipayAccount:
			// 如果已经绑定支付宝账号，跳到解绑界面
			String alipayAccountStr = mAlipayAccount.getText().toString()
					.trim();
			// The Alipay branch tests the text shown in the field, while the bank branch tests the
			// stored unionpayAccount, because the bank field shows a bank name with only the last
			// four digits instead of the full number.
			if (StringUtil.isNotNullString(alipayAccountStr)) {
				// Passes the card kind constant, a label and the full account string to the
				// unbinding screen.
				Bundle bundle = new Bundle();
				bundle.putInt("cardTypeNo",
						UnbindingCardActivity.CARDTYPE_ALIPAY);

				bundle.putString("cardType", "支付宝账号");
				bundle.putString("cardAccount", alipayAccountStr);
				ActivityUtils.to(context, UnbindingCardActivity.class, bundle);
			}
			break;
		case R.id.ti_xian_add_alipayAccount:// 添加支付宝帐号
			ActivityUtils.to(context, BindingAlipayActivity.class);// 绑定支付宝帐号
			break;
		case R.id.ti_xian_bankAccount:// 银行卡帐号
			if (StringUtil.isNotNullString(unionpayAccount)) {
				Bundle bundle = new Bundle();
				bundle.putInt("cardTypeNo",
						UnbindingCardActivity.CARDTYPE_BANK);

				// For bank cards the label is the place string from the server, and the full
				// stored number is passed, not the masked text in the field.
				bundle.putString("cardType", unionpayPlace);
				bundle.putString("cardAccount", unionpayAccount);
				ActivityUtils.to(context, UnbindingCardActivity.class, bundle);
			}

			break;
		case R.id.ti_xian_add_bankAccount:// 添加银行卡帐号
			ActivityUtils.to(context, BindingBankActivity.class);

			break;
		case R.id.ti_xian_get_all:// 全部提现
			// Fills in the whole balance as text, e.g. maxMoney 120 gives "120"; this also fires
			// the TextWatcher, which enables submit when the value is positive.
			mInputMoney.setText(maxMoney + "");
			break;
		case R.id.ti_xian_submitBtn:// 提交
			completeTiXian();
			break;
		default:
			break;
		}
	}

	/**
	 * 查看绑定相关情况的信息
	 */
	private void checkBindCard() {
		// Posts only the common request parameters; on errorCode 0 it reads five strings from data
		// and sets each account row to bound or unbound. A missing key throws JSONException, which
		// is printed and stops the update midway: fields already read keep their new values and no
		// view is changed.
		AsyncHttpHelper.post(context, R.string.check_bind_card,
				AsyncHttpHelper.getRequestParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject resultObject = new JSONObject(
									new String(responseBody));
							if (resultObject.getInt("errorCode") != 0) {
								T.showShort(context,
										resultObject.getString("errorInfo"));
							} else {
								alipayAccount = resultObject
										.getJSONObject("data")
										.getString("alipayAccount").trim();
								alipayRealName = resultObject
										.getJSONObject("data")
										.getString("alipayRealName").trim();

								// The bank row later shows the place followed by the last four
								// digits, e.g. an account ending in 6789 appears as place plus
								// "（6789）", so the full number lives only in this field.
								unionpayAccount = resultObject
										.getJSONObject("data")
										.getString("unionpayAccount").trim();
								unionpayRealName = resultObject
										.getJSONObject("data")
										.getString("unionpayRealName").trim();
								unionpayPlace = resultObject
										.getJSONObject("data")
										.getString("unionpayPlace").trim();

								// 已经绑定支付宝
								if (StringUtil.isNotNullString(alipayAccount)) {
									// 显示出来支付宝账号
									mAlipayAccount.setText(alipayAccount);
									// 显示支付宝icon
									mAlipayIcon
											.setImageResource(R.drawable.icon_alipay_colorful);
									// 隐藏添加支付宝按钮
									mAddAlipayAccount.setVisibility(View.GONE);
									// 显示选则支付宝按钮
									mSelectAlipayAccount
											.setVisibility(View.VISIBLE);
								} else {
									// 清空支付宝帐号
									mAlipayAccount.setText("");
									// 显示灰色支付宝icon
									mAlipayIcon
											.setImageResource(R.drawable.icon_alipay_gray);
									// 显示添加支付宝按钮
									mAddAlipayAccount
											.setVisibility(View.VISIBLE);
									// 隐藏选择支付宝按钮, 并取消选中
									mSelectAlipayAccount
											.setVisibility(View.GONE);
									// Unchecking keeps a hidden box from still counting as a
									// chosen method on submit.
									mSelectAlipayAccount.setChecked(false);

									// Normalised to empty so the account checks in completeTiXian
									// and onClick see no bound account.
									alipayAccount = "";
									alipayRealName = "";
								}

								// 已经绑定银行
								if (StringUtil.isNotNullString(unionpayAccount)) {
									// 显示银行账号
									mBankAccount.setText(unionpayPlace
											+ "（"
											+ unionpayAccount
													.substring(
															unionpayAccount
																	.length() - 4,
															unionpayAccount
																	.length())
											+ "）");

									// 显示银行icon
									mUnionpayIcon
											.setImageResource(R.drawable.icon_unionpay_colorful);
									// 隐藏添加银行卡帐号按钮
									mAddBankAccount.setVisibility(View.GONE);
									// 显示选择银行卡帐号按钮
									mSelectBankAccount
											.setVisibility(View.VISIBLE);
								} else {
									// 清空银行帐号
									mBankAccount.setText("");
									// 显示灰色银行卡icon
									mUnionpayIcon
											.setImageResource(R.drawable.icon_unionpay_gray);
									// 显示添加银行卡帐号按钮
									mAddBankAccount.setVisibility(View.VISIBLE);
									// 隐藏选择银行卡帐号按钮, 并取消选中
									mSelectBankAccount.setVisibility(View.GONE);
									// Same reason as for the Alipay box: a hidden box must not
									// stay checked.
									mSelectBankAccount.setChecked(false);

									unionpayAccount = "";
									unionpayRealName = "";
									unionpayPlace = "";
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On network failure only a toast is shown; the account rows keep whatever
						// the previous load set.
						T.showShort(context, "网络请求失败");
					}
				});
	}

	/**
	 * 提交提现申请
	 */
	private void completeTiXian() {
		String inputMoneyStr = mInputMoney.getText().toString().trim();
		// The amount is truncated to whole units, e.g. "12.9" becomes 12, and that integer is both
		// compared and sent as money.
		int inputMoney = (int) Double.parseDouble(inputMoneyStr);
		try {
			// An amount equal to maxMoney is allowed; only a strictly larger one is rejected.
			if (inputMoney>maxMoney) {
				DialogUtil.showNormalDialog(this, "提示", "您所体现金额已大于最大可提现金额,请重新输入");
				return;
			}
		} catch (Exception e) {
			L.e(e.toString());
		}
		// 如果没有一个提现方式被选中，那就提示选择提现方式
		if (!mSelectAlipayAccount.isChecked()
				&& !mSelectBankAccount.isChecked()) {
			DialogUtil.showNormalDialog(this, "提示", "请选择一种提现方式");
		} else {
			// 如果既没有绑定支付宝又没有绑定银行卡，那就不能提交提现申请了
			if (StringUtil.isNullString(alipayAccount)
					&& StringUtil.isNullString(unionpayAccount)) {
				// Reached only after a box is checked; since each box is visible only for a bound
				// account, this covers the case where neither account is bound.
				DialogUtil.showNormalDialog(this, "提示", "请先添加支付宝或者银行卡");
			} else {
				// Kept in a field so the response handlers can dismiss it; setting it to null
				// afterwards makes the isShowing check skip any second dismiss.
				dialog = DialogUtil.showProgressDialog(this, "正在提交后台处理",
						true);
				RequestParams params = AsyncHttpHelper.getRequestParams();
				// Both account sets are sent, with empty strings for an unbound one; type tells
				// the server which of them the withdrawal uses.
				params.put("money", inputMoney);
				params.put("alipayAccount", alipayAccount);
				params.put("alipayRealName", alipayRealName);
				params.put("unionpayAccount", unionpayAccount);
				params.put("unionpayRealName", unionpayRealName);
				params.put("unionpayPlace", unionpayPlace);
				params.put("type", tixianType);
				AsyncHttpHelper.post(this, R.string.ti_xian, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								// Any exception from parsing, including a missing errorCode, is
								// only printed, and the screen stays open.
								try {
									parseResult(new String(responseBody));
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// A failure closes the progress dialog without any message to the
								// user.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}
						});
			}
		}

	}

	/**
	 * 解析提交后的结果
	 */
	@SuppressWarnings("unchecked")
	private void parseResult(String jsonStr) throws Exception {

		// errorCode is compared as text so both a numeric 0 and a string "0" count as success.
		Map<String, Object> rootMap = JSONParser.parse(jsonStr);
		if (!"0".equals(rootMap.get("errorCode").toString())) {

			T.showShort(TiXianActivity.this, rootMap.get("errorInfo").toString());
		} else {

			// The success dialog is shown one second later through a Handler bound to the calling
			// thread's looper.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					View contentView = LayoutInflater.from(context)
							.inflate(R.layout.view_dialog_tixian_success, null);

					TextView kefuPhoneTv = (TextView) contentView
							.findViewById(R.id.kefuPhone);

					final String phone = AppHelper
							.getKefuPhoneNumber(TiXianActivity.context);

					// When the number is empty the view keeps its layout text; the dial intent
					// below uses phone either way.
					if (StringUtil.isNotNullString(phone)) {
						kefuPhoneTv.setText(phone);
					}

					kefuPhoneTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// ACTION_DIAL opens the dialer with the number filled in without
							// placing the call, so no call permission is needed.
							Intent phoneIntent = new Intent(
									Intent.ACTION_DIAL,
									Uri.parse("tel:" + phone));
							startActivity(phoneIntent);
						}
					});

					AlertDialog successDialog = new AlertDialog.Builder(
							(TiXianActivity.context))
							.setTitle("提现提示")
							.setView(contentView)
							.setPositiveButton("知道了",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// This finish belongs to the activity and closes the
											// withdrawal screen once the user acknowledges.
											finish();
										}
									}).create();
					// An outside tap must not dismiss the dialog without also closing the screen
					// through the button.
					successDialog.setCanceledOnTouchOutside(false);
					successDialog.show();
				}
			}, 1000);

		}
	}
}
