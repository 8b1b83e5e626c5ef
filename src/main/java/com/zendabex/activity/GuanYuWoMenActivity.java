/*
 * Shows the "about us" page in a WebView, with a URL taken from the application's config map
 * rather than fixed in code. initView runs the xUtils injection that fills the annotated fields
 * and binds the back click. doBusiness uses title and mWebView from that injection, so it depends
 * on initView having run.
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
 * 关于我们
 */
public class GuanYuWoMenActivity extends BaseActivity{
	@ViewInject(R.id.top_return_iv)private Button back;
	@ViewInject(R.id.id_webView)private WebView mWebView;
	@ViewInject(R.id.top_title_tv)private TextView title;
	@Override
	public int bindLayout() {
		return R.layout.activity_xie_yi;
	}

	@Override
	public void initView(View view) {
		// Fills back, mWebView and title from the layout and binds onClick to top_return_iv.
		ViewUtils.inject(this);
	}

	@Override
	public void doBusiness(Context mContext) {
		this.title.setText("关于我们");
		String url =getUrl();
		 L.e("url = "+url);
		 // When no config entry matches, the WebView stays blank and only the "null" log line
		 // appears.
		 if(url!=null){
			 mWebView.loadUrl(url);
		 }
		
	}
	
	@OnClick(R.id.top_return_iv)
	public void onClick(View v){
		finish();
	}
	/**
	 * 得到服务端的url
	 * @return
	 */
	private String getUrl(){
		// Scans data.sys_config for the entry labelled "ABOUT_US_URL" and returns its value, or
		// null when there is no config map or no match. Example: entries [{label:"A"},
		// {label:"ABOUT_US_URL", value:v}] return v from the second entry and stop.
		String url = null;
		 MyApplication.getInstance().getConfigMap();
		 Map<String,Object> configMap = MyApplication.getInstance().getConfigMap();
		 if (configMap != null ) {
			 // Expects a "data" map holding a "sys_config" list whose entries each carry a "label"
			 // and, for the match, a "value".
			 Map<String,Object> mapdata = (Map<String, Object>) configMap.get("data");
			 List<Object> list =(List<Object>) mapdata.get("sys_config");
			 for (int i = 0; i < list.size(); i++) {
				 Map<String,Object> type = (Map<String, Object>) list.get(i);
				 if(type.get("label").toString().equals("ABOUT_US_URL")){
					 url = type.get("value").toString();
					 break;
				 }
			 }
		}
		return url;
		
	}
}
