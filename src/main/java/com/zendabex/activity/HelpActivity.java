/*
 * Shows the help page in a WebView, with a URL taken from the application's config map entry
 * labelled "CONSULTING_COACH_URL". It reuses the same layout as the about-us screen. initView runs
 * the xUtils injection that fills the annotated fields and binds the back click, and doBusiness
 * then relies on those fields.
 */
package com.zendabex.activity;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zendabex.app.MyApplication;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.utils.L;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

	@ViewInject(R.id.top_return_iv)private Button back;
	@ViewInject(R.id.top_title_tv)private TextView title;
	@ViewInject(R.id.id_webView)private WebView mWebView;
	
	@Override
	public int bindLayout() {
		return R.layout.activity_xie_yi;
	}

	@Override
	public void initView(View view) {
		// Fills back, title and mWebView from the layout and binds onClick to top_return_iv.
		ViewUtils.inject(this);

	}

	@Override
	public void doBusiness(Context mContext) {
		this.title.setText("帮助");
		String url =getUrl();
		 L.e("url = "+url);
		 // If no config entry matches, the WebView stays blank and only the "null" log line
		 // appears.
		 if(url!=null){
			 mWebView.loadUrl(url);
		 }
	}
	
	/**
	 * 得到服务端的url
	 * @return
	 */
	private String getUrl(){
		// Returns the value of the first sys_config entry labelled "CONSULTING_COACH_URL", or null
		// when the config map is absent or nothing matches. The map must hold a "data" map
		// containing a "sys_config" list whose entries each carry a "label".
		String url = null;
		 MyApplication.getInstance().getConfigMap();
		 Map<String,Object> configMap = MyApplication.getInstance().getConfigMap();
		 if (configMap != null ) {
			 Map<String,Object> mapdata = (Map<String, Object>) configMap.get("data");
			 List<Object> list =(List<Object>) mapdata.get("sys_config");
			 for (int i = 0; i < list.size(); i++) {
				 Map<String,Object> type = (Map<String, Object>) list.get(i);
				 if(type.get("label").toString().equals("CONSULTING_COACH_URL")){
					 url = type.get("value").toString();
					 break;
				 }
			 }
		}
		return url;
		
	}

	@OnClick({R.id.top_return_iv})
	public void onClick(View v) {

		// top_return_iv is the only id bound by the annotation, so the default branch is not
		// reached from this screen.
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		default:
			break;
		}
	}
}
