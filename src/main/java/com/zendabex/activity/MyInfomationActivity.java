/*
 * Hosts two profile fragments in a NoScrollViewPager, with a two-button RadioGroup acting as tabs.
 * The FLAG_KEY intent extra picks the mode. Registration mode disables both tabs and paging and
 * asks for confirmation before the back button finishes. Any other value, with edit mode as the
 * default, enables both and keeps the tabs and pages in step. Page index 0 pairs with the first
 * radio button and index 1 with the second.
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

import com.zendabex.fragment.MyInfoBaseFragment;
import com.zendabex.fragment.MyInfoSpecialFragment;
import com.zendabex.widget.NoScrollViewPager;
import com.dorrolor.ddbb.adapter.ViewPagerAdapter;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyInfomationActivity extends FragmentActivity implements
		View.OnClickListener {

	public static final String FLAG_KEY = "flag_key";

	/**
	 * FLAG_REGIST selects registration mode; FLAG_MYINFO is the default when the extra is absent.
	 */
	public static final int FLAG_REGIST = 101;
	public static final int FLAG_MYINFO = 102;

	/**
	 * Read again on back press to decide whether to confirm before finishing.
	 */
	public int flag ;
	
	private ImageView returnBtn;
	private TextView titleView;
	public RadioGroup radioGroup;
	private RadioButton radioButton1, radioButton2;
	public NoScrollViewPager viewPager;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_infomation);
		context = this;
		initView();
		initData();
	}

	private void initView() {
		returnBtn = (ImageView) findViewById(R.id.top_return_iv);
		titleView = (TextView) findViewById(R.id.top_title_tv);
		radioGroup = (RadioGroup) findViewById(R.id.my_infomation_radiogroup);
		radioButton1 = (RadioButton) findViewById(R.id.my_infomation_radiobtn1);
		radioButton2 = (RadioButton) findViewById(R.id.my_infomation_radiobtn2);
		viewPager = (NoScrollViewPager) findViewById(R.id.my_infomation_viewpager);
		// The order of insertion sets the page indices that the radio handlers use.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new MyInfoBaseFragment());
		fragments.add(new MyInfoSpecialFragment());
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		
	}

	private void initData() {
		flag = getIntent().getIntExtra(FLAG_KEY, FLAG_MYINFO);
		if (flag == FLAG_REGIST) {
			titleView.setText("完善资料");
			radioButton1.setEnabled(false);
			radioButton2.setEnabled(false);
			viewPager.setNoScroll(true);
		}else {
			radioButton1.setEnabled(true);
			radioButton2.setEnabled(true);
			viewPager.setNoScroll(false);
			titleView.setText("修改资料");
			// Only edit mode links the pager and the radio group; in registration mode neither
			// follows the other.
			initEvent();
		}
		
		returnBtn.setOnClickListener(this);
	}

	private void initEvent() {
		// Checks the radio button that matches the page the user swiped to.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					radioGroup.check(R.id.my_infomation_radiobtn1);
					break;
				case 1:
					radioGroup.check(R.id.my_infomation_radiobtn2);
					break;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Moves the pager to the page matching the tapped button.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.my_infomation_radiobtn1:
					viewPager.setCurrentItem(0);
					break;
				case R.id.my_infomation_radiobtn2:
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
		switch (v.getId()) {
		case R.id.top_return_iv:
			if (flag == FLAG_REGIST) {
				// The activity finishes only when the positive button is pressed.
				DialogUtil.showDialogCallback(context, "提示", "是否取消完善资料？您还可以再次进入个人中心编辑资料", 
						new DialogUtil.DialogListener() {
							@Override
							public void onClickPositive() {
								MyInfomationActivity.this.finish();
							}
						});
			}else {
				finish();
			}
			break;

		default:
			break;
		}
	}

}
