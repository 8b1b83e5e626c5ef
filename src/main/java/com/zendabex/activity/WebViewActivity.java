/*
 * Hosts a general WebView screen whose title and page are picked by the webview_tag int extra.
 * Each LAYOUT_TAG code loads a bundled HTML file from the assets folder, while ACTIVITY_TAG1 loads
 * whatever address arrives in the urlPath extra. All setup happens in onCreate in this order:
 * window feature, layout, WebView settings, link interception, page choice and then the back
 * button. The installed WebViewClient stops every in-page link from navigating, and hands only
 * tel: links to the system.
 */
package com.zendabex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;

public class WebViewActivity extends MBaseActivity {
    private TextView mTitleView;
    private ImageView mReturnBtn;

    private WebView mWebView;
    private WebSettings mWebSettings;

    /**
     * Selects the remote-page branch, the only case that reads the urlPath extra.
     */
    public static final int ACTIVITY_TAG1 = 11;

    /**
     * Tag codes for the local asset pages; for example 130 shows the card page from
     * wodemingpian.html.
     */
    public static final int LAYOUT_TAG11 = 110;
    public static final int LAYOUT_TAG12 = 120;
    public static final int LAYOUT_TAG13 = 130;
    public static final int LAYOUT_TAG14 = 140;
    public static final int LAYOUT_TAG15 = 150;
    public static final int LAYOUT_TAG16 = 160;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This comes after requestWindowFeature because window features must be requested before
        // content is added; the reverse order makes the platform throw.
        setContentView(R.layout.activity_webview_general);
        mTitleView = (TextView) findViewById(R.id.top_title_tv);
        mReturnBtn = (ImageView) findViewById(R.id.top_return_iv);

        mWebView = (WebView) findViewById(R.id.activity_webView);
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);//设置WebView属性,运行执行js脚本
        //设置使用屏幕控制条，焦点事件
        mWebSettings.setBuiltInZoomControls(true); // 设置支持缩放
        mWebSettings.setLightTouchEnabled(true);
        mWebSettings.setSupportZoom(true);


        //自适应屏幕
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Lets the page's viewport meta tag set the layout width instead of the device width; with
        // overview mode below, wide pages open zoomed out to fit the screen.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);//设置网页的加载模式：窄屏模式(使网页自适应屏幕)，宽屏模式(原网页模式)
        mWebView.setHapticFeedbackEnabled(false);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截所有跳转，仅拨号链接交给系统处理
                if (url.startsWith("tel:")) {
                    // ACTION_VIEW with a tel: URI lets the system open a dialer with the number
                    // filled in; links with any other scheme are dropped.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                }
                // Returning true for every URL tells the WebView the load was handled, so in-page
                // links, http ones included, never navigate.
                return true;
            }
        });

        // Defaults to 1, which matches no case, leaving the title unset and no page loaded.
        int tag = getIntent().getIntExtra("webview_tag", 1);
        switch (tag){
            case LAYOUT_TAG11:
                mTitleView.setText("报名请求");
                mWebView.loadUrl("file:///android_asset/" + "baomingqingqiu" + ".html");
                break;
            case LAYOUT_TAG12:
                mTitleView.setText("个人中心");
                mWebView.loadUrl("file:///android_asset/" + "gerenzhongxin" + ".html");
                break;
            case LAYOUT_TAG13:
                mTitleView.setText("我的名片");
                mWebView.loadUrl("file:///android_asset/" + "wodemingpian" + ".html");
                break;
            case LAYOUT_TAG14:
                mTitleView.setText("我的学员");
                mWebView.loadUrl("file:///android_asset/" + "wodexueyuan" + ".html");
                break;
            case LAYOUT_TAG15:
                mTitleView.setText("我的资料");
                mWebView.loadUrl("file:///android_asset/" + "wodeziliao" + ".html");
                break;
            case LAYOUT_TAG16:
                mTitleView.setText("意向学员");
                mWebView.loadUrl("file:///android_asset/" + "yixiangxueyuan" + ".html");
                break;
            case ACTIVITY_TAG1:
                mTitleView.setText("明星教练评选");
                String urlPath = getIntent().getStringExtra("urlPath");
                mWebView.loadUrl(urlPath);
                break;
        }

        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
