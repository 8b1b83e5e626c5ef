/*
 * Lets the user enter a recharge amount and forwards it to ChongZhiPayActivity. The confirm button
 * is enabled only while the field parses to a positive integer. On confirm, leading zeros are
 * stripped and the amount is passed as a string before this screen finishes.
 */
package com.zendabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;

public class ChongZhiActivity extends MBaseActivity implements View.OnClickListener {

	private static final String TAG = "ChongZhiActivity--->>";

	/**
	 * Extra key under which the amount string is passed to ChongZhiPayActivity.
	 */
	public static final String money_key = "money_key";
	/**
	 * 标题
	 */
	private TextView title_tv;
	/**
	 * 返回
	 */
	private ImageView return_iv;

	/* 以下为UI控件 */

	private EditText et;

	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chong_zhi);

		initView();
		addListener();
		initData();
	}

	private void initView() {
		return_iv = (ImageView) findViewById(R.id.top_return_iv);
		title_tv = (TextView) findViewById(R.id.top_title_tv);

		et = (EditText) findViewById(R.id.money_et);
		btn = (Button) findViewById(R.id.sure_btn);

	}

	private void addListener() {
		return_iv.setOnClickListener(this);
		btn.setOnClickListener(this);
		et.addTextChangedListener(new TextWatcher() {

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
				// For example, "007" parses to 7 and enables the button, while "" or "0" disables
				// it and swaps in the disabled background.
				if (!TextUtils.isEmpty(s)
						&& Integer.parseInt(s.toString()) > 0) {
					btn.setBackgroundResource(R.drawable.login_button_bg);
					btn.setEnabled(true);
				} else {
					btn.setBackgroundResource(R.drawable.btn_enable_false_bg);
					btn.setEnabled(false);
				}

			}
		});

	}

	private void initData() {
		title_tv.setText("充值");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.sure_btn:
			String money = et.getText().toString().trim();
			// 分离字符串头部零元素
			money = money.replaceAll("0*(\\d+)", "$1");
			Intent i = new Intent(this,ChongZhiPayActivity.class);
			i.putExtra(money_key, money);
			startActivity(i);
			// Finishing here keeps this screen out of the back stack behind the pay screen.
			finish();
			break;
		default:
			break;
		}

	}

}
