/*
 * Shows a fixed web page in a full-screen WebView, with a back button that closes the screen.
 * onCreate sets the layout, initView configures the WebView and starts the single load, and
 * initEvent then wires the back button to the view it found.
 */
package com.zendabex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;

public class GuanFangWangZhanActivity extends MBaseActivity implements OnClickListener{
	private Context mContext;
	private ImageView returnBtn;
	private TextView titleView;
	private WebView webView;
	private WebSettings mWebSettings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guanfangwangzhan);
		
		mContext = this;
		initView();
		initEvent();
	}
	
	private void initView() {
		returnBtn = (ImageView) findViewById(R.id.top_return_iv);
		titleView = (TextView) findViewById(R.id.top_title_tv);
		titleView.setText("官方网站");
		webView = (WebView) findViewById(R.id.guanfangwangzhan_webview);
		mWebSettings = webView.getSettings();
		// JavaScript and built-in zoom controls are on, and SINGLE_COLUMN layout fits the page
		// content to the screen width.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setHapticFeedbackEnabled(false);
		// The page loads once, here in onCreate; nothing reloads it later.
		webView.loadUrl("http://www.coach-portal.example");
		
	}
	
	private void initEvent() {
		returnBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;

		default:
			break;
		}
		
	}

}
