/*
 * Shows the about screen and routes each tappable row to an action: opening another screen, the
 * app's store listing, a mail composer, or copying an account name and launching a messaging app.
 * onCreate inflates the layout, then initView looks up the views and initEvent registers this
 * activity as the single click listener, so onClick dispatches on the clicked view's id. The
 * lookups must run before the listeners are set, because initEvent calls setOnClickListener on the
 * fields that initView fills.
 */
package com.zendabex.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.T;

public class AboutUsActivity extends MBaseActivity implements View.OnClickListener {
	private ImageView returnBtn;
	private TextView titleView;
	private TextView newFunctionView;
	private TextView gwpfView;
	private TextView gfwzView;
	private TextView wxgzhView;
	private TextView rczmView, swhzView;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because the platform rejects
		// window features once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		mContext = this;
		initView();
		initEvent();
	}

	private void initView() {
		returnBtn = (ImageView) findViewById(R.id.top_return_iv);
		titleView = (TextView) findViewById(R.id.top_title_tv);
		newFunctionView = (TextView) findViewById(R.id.aboutus_new_function);
		gwpfView = (TextView) findViewById(R.id.aboutus_gwpf);
		gfwzView = (TextView) findViewById(R.id.aboutus_gfwz);
		wxgzhView = (TextView) findViewById(R.id.aboutus_wxgzh);
		rczmView = (TextView) findViewById(R.id.aboutus_rczm);
		swhzView = (TextView) findViewById(R.id.aboutus_swhz);
		titleView.setText("关于学车宝");
	}

	private void initEvent() {
		returnBtn.setOnClickListener(this);
		newFunctionView.setOnClickListener(this);
		gwpfView.setOnClickListener(this);
		gfwzView.setOnClickListener(this);
		wxgzhView.setOnClickListener(this);
		rczmView.setOnClickListener(this);
		swhzView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutus_new_function:
			ActivityUtils.to(AboutUsActivity.this, NewFunctionActivity.class);
			break;
		case R.id.aboutus_gwpf:
			String str = "market://details?id=" + AboutUsActivity.this.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(str));

			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				T.showShort(mContext, "未安装应用市场");
			}
			break;
		case R.id.aboutus_gfwz:
			ActivityUtils
					.to(AboutUsActivity.this, GuanFangWangZhanActivity.class);
			break;
		case R.id.aboutus_wxgzh:
			toWeiXin();
			break;
		case R.id.aboutus_rczm:
			toEmail();
			break;
		// This row opens the same mail composer as the row above, with the same fixed recipient.
		case R.id.aboutus_swhz:
			toEmail();
			break;
		case R.id.top_return_iv:
			finish();
			break;
		default:
			break;
		}
	}

	private void toEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String[] tos = { "hr@xuechebao.example" };
		String[] ccs = {};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
		emailIntent.putExtra(Intent.EXTRA_CC, ccs);
		emailIntent.setType("image/*");
		// The second setType replaces the first, so the chooser lists the apps that accept
		// message/rfc822.
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
	}

	private void toWeiXin() {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The account name goes to the clipboard before the launch attempt, so it can be pasted
		// even when the launch fails.
		ClipData clip = ClipData.newPlainText("text", "sh_xuechebao"); 
		cm.setPrimaryClip(clip);
		
		Intent intent = new Intent();
		ComponentName cmp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.LauncherUI");
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(cmp);
		try {
			startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
			// 没装微信时只复制公众号
		}
		// This call comes after the try, so the copied-to-clipboard toast appears whether or not
		// the messaging app opened.
		T.showShort(mContext, "微信公众号已复制到剪切板");
	}
}
