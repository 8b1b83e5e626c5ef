/*
 * Shows the coach service terms in a WebView and takes their address from the app-wide
 * configuration map rather than a fixed string. bindLayout supplies the layout, and initView
 * injects the annotated view fields through xUtils. doBusiness then sets the title and loads the
 * URL that getUrl finds. Injection has to run before doBusiness touches title and mWebView.
 */
package com.zendabex.activity;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.app.MyApplication;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.utils.L;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

public class UserXieYiActivity extends BaseActivity {

    @ViewInject(R.id.top_return_iv)
    private ImageView back;

    @ViewInject(R.id.top_title_tv)
    private TextView title;

    @ViewInject(R.id.id_webView)
    private WebView mWebView;

    @Override
    public int bindLayout() {
        return R.layout.activity_xie_yi;
    }

    @Override
    public void initView(View view) {
        ViewUtils.inject(this);
    }

    @Override
    public void doBusiness(Context context) {
        title.setText("51嘀叭服务条款");
        String url = getUrl();
        L.e("url = " + url);
        if(url != null){
            // When no address was found nothing is loaded, and the WebView stays blank under the
            // title.
            mWebView.loadUrl(url);
        }
    }


    /**
     * Walks data.sys_config in the cached config map and returns the value of the first entry
     * whose label is AGREEMENT_COACH_URL. It returns null when the map is absent or no entry
     * matches.
     */
    private String getUrl(){
        String url = null;
        MyApplication.getInstance().getConfigMap();
        Map<String, Object> configMap = MyApplication.getInstance().getConfigMap();
        if(configMap != null){
            // Requires data to be a map that holds a sys_config list of maps, each carrying label
            // and value keys.
            List<Object> list = (List<Object>) ((Map) configMap.get("data")).get("sys_config");

            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> type = (Map<String, Object>) list.get(i);
                if(type.get("label").toString().equals("AGREEMENT_COACH_URL")){
                    url = type.get("value").toString();
                    break;
                }
            }
        }

        return url;
    }

    /**
     * The xUtils annotation binds this method to the back icon, so no listener is set by hand.
     */
    @OnClick({R.id.top_return_iv})
    public void onClick(View v) {
        finish();
    }
}
