/*
 * Shows a promotional activity page in a WebView and lets the user share it. ViewUtils.inject in
 * initView fills the fields marked @ViewInject, and two @OnClick methods close the screen or open
 * the share sheet. doBusiness posts the tagId from the launching intent, and the response handler
 * fills title, activityUrl, shareIconUrl and shareUrl, which showShare and its content callback
 * read later. Sharing before the response arrives uses the initial empty strings.
 */
package com.zendabex.activity;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.zendabex.utils.StringUtil;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailActivity extends BaseActivity {

	@ViewInject(R.id.pro_probar)
	private MyProgressBar mProBar;

	@ViewInject(R.id.pro_txt)
	private TextView pro_txt;

	@ViewInject(R.id.detail_activity_progressBar_lay)
	private LinearLayout progressBarLay;

	private Context mContext;
	@ViewInject(R.id.detail_activity_webView)
	private WebView webView;

	private String activityUrl;

	@ViewInject(R.id.top_title_tv)
	private TextView titleText;
	@ViewInject(R.id.top_right_tv)
	private TextView shareText;
	/**
	 * These three start empty so that showShare has non-null values if it is tapped before the
	 * detail request completes; the response handler overwrites them.
	 */
	private String shareUrl = "";
	private String title = "";
	private String shareIconUrl = "";

	@OnClick(R.id.top_return_iv)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.top_right_tv)
	public void share(View view) {
		showShare();
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_activity_detail;
	}

	@Override
	public void initView(View view) {
		// Injection must come first, because until it runs every @ViewInject field, such as
		// shareText and webView, is null.
		ViewUtils.inject(this);

		mContext = this;
		shareText.setText("分享");
		shareText.setVisibility(View.VISIBLE);
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		// SINGLE_COLUMN lays the page content out in one column as wide as the view, so the user
		// does not need to scroll sideways.
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setHapticFeedbackEnabled(false);
	}

	@Override
	public void doBusiness(Context mContext) {
		// The tagId defaults to 0 when the launching intent carries none, and that 0 is sent to
		// the server as is.
		int tagId = getIntent().getIntExtra("tagId", 0);

		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("tagId", tagId);
		AsyncHttpHelper.post(mContext, R.string.get_activity_detail, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
						progressBarLay.setVisibility(View.GONE);
						String result = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(result);
							JSONObject dataObj = obj.getJSONObject("data");
							// getString throws when a key is missing, so the fields are set in
							// order up to the first absent key. For example, a missing
							// shareIconAddress leaves activityUrl set but not loaded, and shareUrl
							// stays empty.
							title = dataObj.getString("currentActivityTitle");
							titleText.setText(title);
							activityUrl = dataObj
									.getString("currentActivityAddress");
							shareIconUrl = dataObj
									.getString("shareIconAddress");
							if (StringUtil.isNotNullString(activityUrl)) {
								webView.loadUrl(activityUrl);
							}
							shareUrl = dataObj.getString("currentShareAddress");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] responseBody,
							Throwable arg3) {
						// The progress area is hidden before any check, so it does not stay
						// visible after a failed request, even one with no body.
						progressBarLay.setVisibility(View.GONE);
						// no response body when the request never reached the server
						if (responseBody == null) {
							return;
						}
						JSONObject json;
						try {
							json = new JSONObject(new String(responseBody));
							// optString yields an empty string when errorInfo is absent, so this
							// toast can be blank.
							T.showShort(ActivityDetailActivity.this,
									json.optString("errorInfo"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * This is kept as a field because ShareContentCustomizeDemo reads it when a platform is
	 * chosen, after showShare has set it.
	 */
	String appName = "";

	private void showShare() {
		appName = getResources().getString(R.string.app_name);
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(appName);
		oks.setText(title);
		oks.setTitleUrl(shareUrl);

		// A fixed launcher icon URL is used when the server gave no share icon.
		if (StringUtil.isNotNullString(shareIconUrl)) {
			oks.setImageUrl(shareIconUrl);
		} else {
			oks.setImageUrl("http://www.xuechebao.example/jx/ic_launcher.png");
		}

		oks.setUrl(shareUrl);
		oks.setSiteUrl(shareUrl);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(this);
	}

	public class ShareContentCustomizeDemo implements
			ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// For the SinaWeibo and TencentWeibo platforms, the shared text becomes the app name
			// followed directly by the link with no separator, for example the name then the URL.
			// Other platforms keep the title text set in showShare.
			if (SinaWeibo.NAME.equals(platform.getName())) {
				paramsToShare.setText(appName + shareUrl);

			}
			if (TencentWeibo.NAME.equals(platform.getName())) {
				paramsToShare.setText(appName + shareUrl);

			}

		}

	}
}
