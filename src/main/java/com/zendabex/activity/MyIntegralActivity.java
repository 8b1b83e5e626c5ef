/*
 * Shows the signed-in user's points screen: an avatar, a points total fetched from the server, and
 * two IntegralFragment pages (built with arguments 0 and 1) in a ViewPager switched by a
 * two-button RadioGroup. onCreate finds the views, then wires the listeners, then fills the data.
 * The radio group and pager listeners drive each other, so either control keeps the other and the
 * green/white underline images in step. The points total is requested in onResume rather than
 * onCreate, so it is fetched again each time the screen comes back to the front.
 */
package com.zendabex.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.zendabex.fragment.IntegralFragment;
import com.dorrolor.ddbb.adapter.ViewPagerAdapter;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.T;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIntegralActivity extends FragmentActivity implements
		View.OnClickListener {
	private Context context ;
	private ImageView returnBtn , headImage , line0 , line1;
	private TextView titleView , integralNum ;
	private RadioGroup radioGroup ;
	private RadioButton radioButton0 , radioButton1;
	private ViewPager viewPager ;
	private Button exchangeBtn ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws; the screen
		// title is set on top_title_tv instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_integral);
		context = this ;
		// initView must come first, because initEvent and initData dereference the fields it
		// fills.
		initView();
		initEvent();
		initData();
	}
	
	private void initView(){
		returnBtn = (ImageView) findViewById(R.id.top_return_iv);
		titleView = (TextView) findViewById(R.id.top_title_tv);
		headImage = (ImageView) findViewById(R.id.my_integral_headimg);
		integralNum = (TextView) findViewById(R.id.my_integral_number);
		exchangeBtn = (Button) findViewById(R.id.my_integral_exchange);
		radioGroup = (RadioGroup) findViewById(R.id.my_integral_radiogroup);
		radioButton0 = (RadioButton) findViewById(R.id.my_integral_radiobtn0);
		radioButton1 = (RadioButton) findViewById(R.id.my_integral_radiobtn1);
		line0 = (ImageView) findViewById(R.id.my_integral_line0);
		line1 = (ImageView) findViewById(R.id.my_integral_line1);
		viewPager = (ViewPager) findViewById(R.id.my_integral_viewpager);
		titleView.setText("我的积分");
	}
	
	private void initData(){
		UserInfoEntity userInfoEntity = AppHelper.getUserInfoObject(context);
		// The avatar URL comes from the locally stored user info, and default_user_head_room is
		// passed as the placeholder image while it loads.
		UrlImageViewHelper.setUrlDrawable(headImage, userInfoEntity.getPicture() , R.drawable.default_user_head_room);
		// Page index equals list index: page 0 is IntegralFragment(0) and page 1 is
		// IntegralFragment(1), matching radiobtn0 and radiobtn1 in the listeners.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new IntegralFragment(0) );
		fragments.add(new IntegralFragment(1) );
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only once, so returning to this screen shows the current
		// total.
		AsyncHttpHelper.post(context, R.string.get_my_integral, AsyncHttpHelper.getRequestParams(), new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				JSONObject resultObject ;
				try {
					// errorCode 0 means success, and the total is read from data.integral; for
					// example, integral "120" yields the text 您目前的积分是120分. Any other code passes
					// errorInfo to T.showShort.
					resultObject = new JSONObject(new String(responseBody));
					if(resultObject.getInt("errorCode") == 0){
						integralNum.setText("您目前的积分是" + resultObject.getJSONObject("data").getString("integral") + "分");
					} else {
						T.showShort(context, resultObject.getString("errorInfo"));
					}
				} catch (JSONException e) {
					// A malformed body or a missing key only logs the stack trace, and integralNum
					// keeps whatever it showed before.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Any HTTP or connection failure shows a fixed network-failure message and leaves
				// the total unchanged.
				T.showShort(context, "网络请求失败");
			}
		});
	}
	
	private void initEvent(){
		returnBtn.setOnClickListener(this);
		exchangeBtn.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// A tab selection highlights its own underline, dims the other and moves the
				// pager. When a swipe caused the check, setCurrentItem targets the page already
				// shown and changes nothing, so the two listeners do not loop.
				switch (checkedId) {
				case R.id.my_integral_radiobtn0:
					line0.setImageResource(R.drawable.line_green_shape);
					line1.setImageResource(R.drawable.line_white_shape);
					viewPager.setCurrentItem(0);
					break;
				case R.id.my_integral_radiobtn1:
					line1.setImageResource(R.drawable.line_green_shape);
					line0.setImageResource(R.drawable.line_white_shape);
					viewPager.setCurrentItem(1);
					break;
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Swiping checks the matching button, which runs onCheckedChanged above and
				// updates the underlines there. check() on a button that is already checked fires
				// nothing, and positions other than 0 and 1 are ignored.
				switch (position) {
				case 0:
					radioGroup.check(R.id.my_integral_radiobtn0);
					break;
				case 1:
					radioGroup.check(R.id.my_integral_radiobtn1);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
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
		case R.id.my_integral_exchange:
			T.showShort(context, "敬请期待");
			break;
		}
	}
}
