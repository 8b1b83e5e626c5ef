/*
 * Shows the invitation screen: MyCodeFragment at page 0 and MyPersonFragment at page 1 in a
 * ViewPager, paired with a two-button RadioGroup. initView builds the pager and its adapter.
 * iniEvent then links the back button and keeps the checked button and the visible page in step in
 * both directions through changeRb. No network data is loaded by this activity itself.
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

import com.zendabex.adapter.MyFragmentPagerAdapter;
import com.zendabex.fragment.MyCodeFragment;
import com.zendabex.fragment.MyPersonFragment;
import com.dorrolor.zendabex.coach.R;

import java.util.ArrayList;

/** 
 * 描述:我的邀请
 */
public class MyInvitationActivity extends FragmentActivity {
	private Context mContext;
	private TextView title;
	private ImageView back;
	private RadioGroup mRadioGroup;
	private RadioButton mCodeRadioButton;
	private RadioButton mPersonRadioButton;
	private ViewPager mViewPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_invitation);
		mContext = this;
		initView();
		// iniEvent has to follow initView, because it registers listeners on the views that
		// initView assigns.
		iniEvent();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.top_title_tv);
		back = (ImageView) findViewById(R.id.top_return_iv);
		mRadioGroup = (RadioGroup) findViewById(R.id.my_invitation_radiogroup);
		mCodeRadioButton = (RadioButton) findViewById(R.id.my_invitation_rb_code);
		mPersonRadioButton = (RadioButton) findViewById(R.id.my_invitation_rb_person);
		mViewPager = (ViewPager) findViewById(R.id.my_invitation_viewpager);
		title.setText("我的邀请");
		//初始化
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		// List order fixes the page indices: 0 is the code page and 1 the person page, the same
		// numbers that changeRb and the radio listener use.
		fragmentList.add(new MyCodeFragment());
		fragmentList.add(new MyPersonFragment());
		MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);//设置显示第一个标签页面
		mViewPager.setOffscreenPageLimit(0);//设置左右两边创建的界面数量
	}
	private void iniEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tap moves the pager first, which fires onPageSelected; that calls changeRb on
				// the button already checked, so no further change event follows before the second
				// changeRb here.
				switch (checkedId) {
				case R.id.my_invitation_rb_code:
					mViewPager.setCurrentItem(0);
					changeRb(0);
					break;
				case R.id.my_invitation_rb_person:
					mViewPager.setCurrentItem(1);
					changeRb(1);
					break;
				default:
					break;
				}
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Swipes reach the radio group through changeRb. Checking a button re-enters
				// onCheckedChanged, whose setCurrentItem asks for the page already shown.
				changeRb(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	/**
	 * Maps a page index to its button: 0 checks the code button, 1 the person button, and any
	 * other value is ignored. Both buttons sit in one RadioGroup, so checking one unchecks the
	 * other.
	 */
	private void changeRb(int currentId){
		if(currentId == 0){
			mCodeRadioButton.setChecked(true);
		}
		else if(currentId == 1){
			mPersonRadioButton.setChecked(true);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
