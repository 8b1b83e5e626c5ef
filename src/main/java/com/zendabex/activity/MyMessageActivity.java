/*
 * Shows the message screen with SystemMessageFragment at index 0 and MyCommentListFragment at
 * index 1, held in a ViewPager under a two-button RadioGroup. After the views are found, initData
 * installs the adapter and only then does initEvent attach the listeners, so setting up the pager
 * triggers no sync callbacks. Tapping a button moves the pager and swaps the green and white
 * underline images. Swiping checks the matching button, which runs that same tap handler.
 */
package com.zendabex.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendabex.fragment.MyCommentListFragment;
import com.zendabex.fragment.SystemMessageFragment;
import com.dorrolor.ddbb.adapter.ViewPagerAdapter;
import com.dorrolor.zendabex.coach.R;

import java.util.ArrayList;
import java.util.List;

/** 
 * 描述:我的消息（系统消息和评论信息）
 */
public class MyMessageActivity extends FragmentActivity implements View.OnClickListener {
	private Context mContext;
	private ImageView returnBtn , line0 , line1;
	private TextView titleView ;
	private RadioGroup radioGroup ;
	private RadioButton radioButton0 , radioButton1;
	private ViewPager viewPager ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_message);
		mContext = this;
		initView();
		initData();
		initEvent();
	}
	
	private void initView(){
		returnBtn = (ImageView) findViewById(R.id.top_return_iv);
		titleView = (TextView) findViewById(R.id.top_title_tv);
		radioGroup = (RadioGroup) findViewById(R.id.my_message_radiogroup);
		radioButton0 = (RadioButton) findViewById(R.id.my_message_radiobtn0);
		radioButton1 = (RadioButton) findViewById(R.id.my_message_radiobtn1);
		line0 = (ImageView) findViewById(R.id.my_message_line0);
		line1 = (ImageView) findViewById(R.id.my_message_line1);
		viewPager = (ViewPager) findViewById(R.id.my_message_viewpager);
		titleView.setText("我的消息");
	}
	
	private void initData(){
		List<Fragment> fragments = new ArrayList<Fragment>();
		// The index in this list is the page number the listeners compare against: 0 for system
		// messages, 1 for comments.
		fragments.add(new SystemMessageFragment() );
		fragments.add(new MyCommentListFragment());
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
	}
	
	private void initEvent(){
		returnBtn.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// radioGroup.check routes through onCheckedChanged below, so the underline is also
				// updated there for swipes. Positions outside 0 and 1 leave the buttons as they
				// are.
				switch (position) {
				case 0:
					radioGroup.check(R.id.my_message_radiobtn0);
					break;
				case 1:
					radioGroup.check(R.id.my_message_radiobtn1);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// When a swipe triggered this, setCurrentItem asks for the page already showing,
				// which does nothing, so the two listeners do not bounce back and forth.
				switch (checkedId) {
				case R.id.my_message_radiobtn0:
					line0.setImageResource(R.drawable.line_green_shape);
					line1.setImageResource(R.drawable.line_white_shape);
					viewPager.setCurrentItem(0);
					break;
				case R.id.my_message_radiobtn1:
					line1.setImageResource(R.drawable.line_green_shape);
					line0.setImageResource(R.drawable.line_white_shape);
					viewPager.setCurrentItem(1);
					break;
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so the single case covers every
		// click it receives.
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		}
	}
}
