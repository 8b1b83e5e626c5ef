/*
 * Lets the user pick a bank from a fixed list and returns its name to the caller as a result. The
 * list adapter is built from the same array the click handler indexes, so a row position maps
 * straight to its name.
 */
package com.zendabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;

/**
 * 选择银行卡类型: 点一行, 银行名放在 "chooseBank" 里返回
 */
public class ChooseBankActivity extends MBaseActivity implements AdapterView.OnItemClickListener {

	private static final String[] BANKS = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行",
			"招商银行", "中国邮政储蓄银行" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_bank);
		((TextView) findViewById(R.id.top_title_tv)).setText("选择银行");
		findViewById(R.id.top_return_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult returns RESULT_CANCELED with no data.
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.choose_bank_listView);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_bank_card_listview,
				R.id.item_bank_card_name, BANKS));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// Callers read the name under "chooseBank" when the result is RESULT_OK.
		data.putExtra("chooseBank", BANKS[position]);
		setResult(RESULT_OK, data);
		finish();
	}
}
