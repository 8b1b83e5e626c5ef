/*
 * Edits a personal introduction and returns it to the calling screen as a result. Text passed in
 * under DATA_KEY fills the field; submit returns the current text under the same key with
 * RESULT_OK and finishes. A text watcher keeps a character counter up to date and disables the
 * submit button while the field is empty.
 */
package com.zendabex.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class JianJieInputActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key for the text both in the starting intent and in the result intent.
	 */
	public static final String DATA_KEY = "activity_jieshao_input";

	@ViewInject(R.id.top_return_iv)
	private ImageView back;
	@ViewInject(R.id.top_title_tv)
	private TextView title;
	@ViewInject(R.id.jieJian_et)
	private EditText JianJie_et;
	@ViewInject(R.id.top_right_tv)
	private TextView submitBtn;

	@ViewInject(R.id.tv_count)
	private TextView count;

	@Override
	public int bindLayout() {
		return R.layout.activity_jieshao_input;
	}

	@Override
	public void initView(View view) {
		ViewUtils.inject(this);
	}

	@Override
	public void doBusiness(Context context) {
		title.setText("个人简介");
		submitBtn.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		// The watcher is added before the starting text is set, so the prefilled text already
		// updates the counter and the button.
		JianJie_et.addTextChangedListener(new MyTextWatcher());

		Intent i = getIntent();
		if (i.hasExtra(DATA_KEY)) {
			JianJie_et.setText(i.getStringExtra(DATA_KEY));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			// Finishing without setResult gives the caller RESULT_CANCELED and no text.
			finish();
			break;

		case R.id.top_right_tv:
			submit();
			break;

		default:
			break;
		}
	}

	private void submit() {
		String content = JianJie_et.getText().toString();
		Intent i = new Intent();
		i.putExtra(DATA_KEY, content);
		setResult(RESULT_OK, i);
		finish();
	}

	class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			if (TextUtils.isEmpty(s)) {
				submitBtn.setEnabled(false);
			} else {
				submitBtn.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the current length against 140; for example, 25 characters display as 25/140.
			JianJieInputActivity.this.count.setText(s.length() + "/" + 140);
		}

	}
}
