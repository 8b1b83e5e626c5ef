/*
 * Shows a help menu of six rows plus a back button. Each row opens WebViewActivity with its own
 * tag, and back closes the screen. onCreate finds all views in initView and then registers this
 * activity as the click listener for every row in addListener. onClick tells the rows apart by
 * view id.
 */
package com.zendabex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;
import com.dorrolor.utils.ActivityUtils;

/**
 * 帮助列表Activity
 * @ClassName: HelpListActivity 
 */
public class HelpListActivity extends MBaseActivity implements OnClickListener{
	
	private Context context;
	private ImageView backBtn;
	private TextView titleText;
	
	/**
	 * Fixed at six slots. Indices 0 to 5 hold help_layout1 to help_layout6, and every slot must be
	 * filled before addListener loops over them all.
	 */
	private RelativeLayout[] layouts=new RelativeLayout[6];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_list);

		context=this;
		initView();
		addListener();
	}

	
	private void initView() {

		backBtn = (ImageView) findViewById(R.id.top_return_iv);
		titleText=(TextView) findViewById(R.id.top_title_tv);
		titleText.setText("帮助");
		
		layouts[0]=(RelativeLayout) findViewById(R.id.help_layout1);
		layouts[1]=(RelativeLayout) findViewById(R.id.help_layout2);
		layouts[2]=(RelativeLayout) findViewById(R.id.help_layout3);
		layouts[3]=(RelativeLayout) findViewById(R.id.help_layout4);
		layouts[4]=(RelativeLayout) findViewById(R.id.help_layout5);
		layouts[5]=(RelativeLayout) findViewById(R.id.help_layout6);
	}
	
	private void addListener() {
		backBtn.setOnClickListener(this);
		// The loop bound comes from the array length, so adding a row means growing the array and
		// filling the new slot in initView.
		for(int i=0;i<layouts.length;i++)
			layouts[i].setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// A fresh Bundle is built on every click; for the back button and unknown ids it is simply
		// not used.
		Bundle bundle=new Bundle();
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.help_layout1:
			// Each row opens WebViewActivity with its own "webview_tag" value, LAYOUT_TAG11 to
			// LAYOUT_TAG16; the tag is the only extra telling the rows apart.
			bundle.putInt("webview_tag", WebViewActivity.LAYOUT_TAG11);
			ActivityUtils.to(context, WebViewActivity.class, bundle);
			break;
		case R.id.help_layout2:
			bundle.putInt("webview_tag", WebViewActivity.LAYOUT_TAG12);
			ActivityUtils.to(context, WebViewActivity.class, bundle);
			break;
		case R.id.help_layout3:
			bundle.putInt("webview_tag", WebViewActivity.LAYOUT_TAG13);
			ActivityUtils.to(context, WebViewActivity.class, bundle);
			break;
		case R.id.help_layout4:
			bundle.putInt("webview_tag", WebViewActivity.LAYOUT_TAG14);
			ActivityUtils.to(context, WebViewActivity.class, bundle);
			break;
			
		case R.id.help_layout5:
			bundle.putInt("webview_tag", WebViewActivity.LAYOUT_TAG15);
			ActivityUtils.to(context, WebViewActivity.class, bundle);
			break;
		case R.id.help_layout6:
			bundle.putInt("webview_tag", WebViewActivity.LAYOUT_TAG16);
			ActivityUtils.to(context, WebViewActivity.class, bundle);
			break;
		
		// Ids not listed above do nothing.
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
