/*
 * Shows a feature-introduction web page whose address is supplied by the server. initView injects
 * the annotated views, then doBusiness sets the title, wires the back icon and calls requestUrl.
 * The POST's callback parses the JSON reply: on errorCode 0 it loads data.coachFunction into the
 * WebView, otherwise it toasts errorInfo. A network failure shows a fixed message, and the page
 * stays empty.
 */
package com.zendabex.activity;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFunctionActivity extends BaseActivity {

	@ViewInject(R.id.id_webView)
	private WebView mWebView;
	@ViewInject(R.id.top_return_iv)
	private ImageView back;
	@ViewInject(R.id.top_title_tv)
	private TextView title;
	@Override
	public int bindLayout() {
		
		return R.layout.activity_xie_yi;
	}

	@Override
	public void initView(View view) {
		// Fills the @ViewInject fields and binds the @OnClick method below; doBusiness uses title
		// and back, so they must be injected first.
		ViewUtils.inject(this);
	}

	@Override
	public void doBusiness(Context mContext) {
		title.setText("新功能介绍");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		requestUrl();
	}
	
	private void requestUrl() {
		// The reply arrives asynchronously after doBusiness has returned, so the WebView stays
		// blank until the server answers.
		AsyncHttpHelper.post(context, R.string.get_newfunction, AsyncHttpHelper.getRequestParams(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1,
					byte[] responseBody) {
				
				JSONObject resultObj;
				try {
					resultObj = new JSONObject(new String(responseBody));
					int errorCode = resultObj.getInt("errorCode");
					if (errorCode == 0) {
						// A missing data object or coachFunction key throws JSONException; the
						// catch below only logs it, so nothing is loaded.
						String url = resultObj.getJSONObject("data").getString("coachFunction");
						if(url != null)
						{
							mWebView.loadUrl(url);
						}
					} else {
						T.showShort(context, resultObj.getString("errorInfo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1,
					byte[] arg2, Throwable arg3) {
				T.showShort(context, "网络请求失败");
			}
		});
	}
	
	/**
	 * A view holds one click listener, so whichever of this and the listener in doBusiness was set
	 * last handles the tap; both just finish.
	 */
	@OnClick(R.id.top_return_iv)
	public void onClick(View view)
	{
		switch (view.getId()) {
		case R.id.top_return_iv:
			finish();
			break;

		default:
			break;
		}
	}
}
