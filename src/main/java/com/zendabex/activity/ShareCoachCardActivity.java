/*
 * Shows the coach's shareable card page in a WebView and lets the coach either edit the card or
 * share it through ShareSDK's one-key share panel. Each onResume posts the coach id to the
 * coach_share endpoint, and the success handler stores the returned shareUrl and loads it into the
 * WebView. showShare later reads that stored shareUrl for its links, and the nested callback swaps
 * the body text for the same URL on the two Weibo platforms. shareUrl stays an empty string until
 * the first successful response. Both the edit button and the dialog's neutral button open
 * EditCoachCardActivity, and coming back from it passes through onResume again, which fetches the
 * card again.
 */
package com.zendabex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.zendabex.app.AppHelper;
import com.zendabex.utils.StringUtil;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareCoachCardActivity extends BaseActivity {

    @ViewInject(R.id.share_card_edit)
    private TextView editText;
    @ViewInject(R.id.share_card_share)
    private TextView shareText;
    @ViewInject(R.id.share_card_webView)
    private WebView webView;

    private PopupMenu popupMenu;
    /**
     * Set to the activity in initView so that the click handlers and the dialog listeners, which
     * are anonymous classes, can reach the activity without relying on their own this.
     */
    private Context context;
    private int tag = 0;

    /**
     * Filled from data.shareUrl in each successful response and read by showShare and by the Weibo
     * text callback.
     */
    private String shareUrl = "";

    private String editShareUrl = "";

    @ViewInject(R.id.pro_probar)
    private MyProgressBar mProBar;

    /**
     * Hidden by both the success and the failure handler, so the loading layout goes away however
     * the request ends.
     */
    @ViewInject(R.id.share_card_progress_layout)
    private LinearLayout progressBarLay;

    @ViewInject(R.id.pro_txt)
    private TextView pro_txt;
    @OnClick(R.id.share_card_return)
    public void back(View v) {
        switch (v.getId()) {
            case R.id.share_card_return:
                finish();
                break;
        }
    }

    @OnClick(R.id.share_card_edit)
    public void edit(View v) {
        ActivityUtils.to(context, EditCoachCardActivity.class);
    }

    /**
     * Before sharing, a dialog asks the coach to complete the profile: the neutral button opens
     * the editor instead, and only the positive button goes on to showShare.
     */
    @OnClick(R.id.share_card_share)
    public void share(View v) {
        switch (v.getId()) {
            case R.id.share_card_share:
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setMessage("尊敬的教练，完善资料将更加有助于您的招生");
                adb.setNeutralButton("修改名片", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityUtils.to(context, EditCoachCardActivity.class);
                    }
                });
                adb.setPositiveButton("继续分享", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showShare();
                    }
                });
                adb.create().show();
                break;

        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_share_coachcard;
    }

    @Override
    public void initView(View view) {
        ViewUtils.inject(this);
        context = this;
    }

    @Override
    public void doBusiness(Context context) {
        editText.setText("修改名片");
        shareText.setText("分享名片");
        shareText.setVisibility(View.VISIBLE);

        // Configured once here, while URLs are loaded later in onSuccess, so these settings
        // already apply to the first page shown.
        WebSettings mWebSettings = webView.getSettings();
        /* 取得焦点 */
        mWebSettings.setLightTouchEnabled(true);
        /* 屏幕适应 */
        mWebSettings.setSupportZoom(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setHapticFeedbackEnabled(false);
        /* Javascript可用 */
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebSettings.setAllowFileAccess(true);
    }

    /**
     * Runs on first display and on every return to this screen, so a card changed in
     * EditCoachCardActivity is fetched and reloaded when the coach comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestData(context);
    }

    public void requestData(Context context) {
        // Precondition: the stored user info must hold a coach object, because getCoach().getId()
        // is called on it with no check.
        String coachId = AppHelper.getUserInfoObject(this).getCoach().getId();
        RequestParams params = AsyncHttpHelper.getRequestParams();
        params.put("coachId", coachId);
        AsyncHttpHelper.post(context, R.string.coach_share, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	progressBarLay.setVisibility(View.GONE);
            	String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					// If data or shareUrl is missing, getJSONObject or getString throws, the catch
					// only logs it, and the WebView keeps its current page. A missing editShareUrl
					// throws after shareUrl has already been replaced, so the new URL is stored
					// but not loaded.
					JSONObject dataObj = json.getJSONObject("data");
					shareUrl = dataObj.getString("shareUrl");
					editShareUrl = dataObj.getString("editShareUrl");
					// The page is loaded only when StringUtil reports the URL as non-empty, so an
					// empty shareUrl leaves the WebView as it was.
					if (StringUtil.isNotNullString(shareUrl))
						webView.loadUrl(shareUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	progressBarLay.setVisibility(View.GONE);
                // no response body when the request never reached the server
                if (responseBody == null) {
                    return;
                }
                try {
                    // The failure body is read as JSON, and optString returns an empty string when
                    // errorInfo is absent, so the toast can be blank.
                    JSONObject json = new JSONObject(new String(responseBody));
                    T.showShort(ShareCoachCardActivity.this, json.optString("errorInfo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the share content from the stored user info: the title falls back to a fixed name
     * when the real name is empty, and the image falls back to a fixed picture URL when the
     * profile picture is empty.
     */
    private void showShare() {

        UserInfoEntity userInfo = AppHelper.getUserInfoObject(context);

        String coachName = "51嘀叭教练";
        if (StringUtil.isNotNullString(userInfo.getRealName())) {
            coachName = userInfo.getRealName();
        }
        String coachPicture = "http://www.coachshare.example/jx/ic_launcher.png";
        if (StringUtil.isNotNullString(userInfo.getPicture())) {
            coachPicture = userInfo.getPicture();
        }
        // ShareSDK is initialised before the OnekeyShare panel is built and shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(coachName);
        oks.setText("\"51嘀叭\" 您的专属学车平台");
        // The title link, the share URL and the site URL all point to the same shareUrl fetched in
        // requestData.
        oks.setTitleUrl(shareUrl);
        oks.setImageUrl(coachPicture);

        oks.setUrl(shareUrl);

        /* 网络地址 */
        oks.setSiteUrl(shareUrl);
        // The callback runs for each platform the user picks and can change that platform's
        // parameters before they are sent.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        // 启动分享
        oks.show(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the activity is being torn down.
        webView.destroy();
    }

    /* 微博平台只分享链接文字 */
    public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            // Only these two platform names get their text replaced. Every other platform keeps
            // the slogan text set in showShare.
            if (SinaWeibo.NAME.equals(platform.getName()) || TencentWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText(shareUrl);
            }
        }

    }

}
