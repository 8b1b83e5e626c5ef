/*
 * Shows a three-page ViewPager of request lists, one fragment per stage, under a header of three
 * tab labels, each with an underline image and a count badge. Tapping a label recolours the header
 * and moves the pager. Any page change runs onPageSelected, which recolours the header the same
 * way and asks that page's fragment to refresh. The label order, the fragment list order and the
 * position cases 0 to 2 must stay aligned. setRemindNum is the public way to update the three
 * badges.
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
import android.widget.TextView;

import com.zendabex.fragment.ApplyedSuccessFragment;
import com.zendabex.fragment.ConsultFragment;
import com.zendabex.fragment.QuotedFragment;
import com.dorrolor.ddbb.adapter.ViewPagerAdapter;
import com.dorrolor.zendabex.coach.R;

import java.util.ArrayList;
import java.util.List;

public class ApplyRequestActivity extends FragmentActivity implements View.OnClickListener {
	private TextView titleView; 
	private TextView checkUnquote;
	private TextView checkQuoted;
	private TextView checkApplyed;
	
	private TextView remindQuoted;
	private TextView remindUnquote;
	private TextView remindApplyed;
	
	private ImageView line1;
	private ImageView line2;
	private ImageView line3;
	private ImageView returnBtn;
	private ViewPager viewPager;
 
	/**
	 * The fragments are kept as fields as well as in the adapter's list, so onPageSelected can
	 * call refresh on the page that became current.
	 */
	private ConsultFragment mConsultFragment;//咨询中Ｆragment
	private QuotedFragment mQuotedFragment;//报名中Fragment
	private ApplyedSuccessFragment mApplyedSuccessFragment;//报名成功Fragment
	private Context context;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the window rejects feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_apply_request);
		
		context = ApplyRequestActivity.this;
		
		// Order matters: initView finds the pager and labels that initData attaches the adapter to
		// and that initEvent registers listeners on.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		returnBtn = (ImageView) findViewById(R.id.top_return_iv);
		titleView = (TextView) findViewById(R.id.top_title_tv);
		checkUnquote = (TextView) findViewById(R.id.apply_request_unquote_check);
		checkQuoted = (TextView) findViewById(R.id.apply_request_quoted_check);
		checkApplyed = ( TextView) findViewById(R.id.apply_request_applyed_check);
		remindQuoted = (TextView) findViewById(R.id.apply_request_quoted_remind);
		remindUnquote = (TextView) findViewById(R.id.apply_request_unquote_remind);
		remindApplyed = (TextView) findViewById(R.id.apply_request_applyed_remind);
		line1 = (ImageView) findViewById(R.id.apply_request_line1);
		line2 = (ImageView) findViewById(R.id.apply_request_line2);
		line3 = (ImageView) findViewById(R.id.apply_request_line3);
		viewPager = (ViewPager) findViewById(R.id.apply_request_viewpager);
		
		titleView.setText("报名请求");
	}
	
	private void initData() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		mConsultFragment = new ConsultFragment();
		mQuotedFragment = new QuotedFragment();
		mApplyedSuccessFragment = new ApplyedSuccessFragment();

		// Each fragment's list position is its page index: 0 consult, 1 quoted, 2 applied success.
		// These match the cases in onPageSelected and onClick.
		fragments.add(mConsultFragment);
		fragments.add(mQuotedFragment);
		fragments.add(mApplyedSuccessFragment);
		
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
	}
	
	private void initEvent() {
		returnBtn.setOnClickListener(this);
		checkUnquote.setOnClickListener(this);
		checkQuoted.setOnClickListener(this);
		checkApplyed.setOnClickListener(this);
		
		// A page change is the only place a fragment refresh is triggered. The first page shown at
		// launch is not refreshed from here, because no page change has happened yet.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each case marks one label with main_color and a green underline and resets the
				// other two to dark gray and white, so one tab looks selected. A position outside
				// 0 to 2 changes nothing.
				switch (position) {
				case 0:
					checkUnquote.setTextColor(getResources().getColor(R.color.main_color));
					checkQuoted.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
					checkApplyed.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
					line1.setImageResource(R.drawable.line_green_shape);
					line2.setImageResource(R.drawable.line_white_shape);
					line3.setImageResource(R.drawable.line_white_shape);
					
					mConsultFragment.refresh();
					break;
				case 1:
					checkQuoted.setTextColor(getResources().getColor(R.color.main_color));
					checkUnquote.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
					checkApplyed.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
					line2.setImageResource(R.drawable.line_green_shape);
					line1.setImageResource(R.drawable.line_white_shape);
					line3.setImageResource(R.drawable.line_white_shape);
					
					mQuotedFragment.refresh();
					break;
				case 2:
					checkApplyed.setTextColor(getResources().getColor(R.color.main_color));
					checkQuoted.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
					checkUnquote.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
					line3.setImageResource(R.drawable.line_green_shape);
					line1.setImageResource(R.drawable.line_white_shape);
					line2.setImageResource(R.drawable.line_white_shape);
					
					mApplyedSuccessFragment.refresh();
					break;
				default:
					break;
				}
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
	 * tag picks the badge: 1 is unquoted, 2 is quoted and 3 is applied; any other tag is ignored.
	 * For example, setRemindNum(2, 5) shows "5" on the quoted badge, while setRemindNum(2, 0)
	 * writes "0" but hides it.
	 */
	public void setRemindNum(int tag,int num) {
		if (tag == 1) {
			// num is turned into a string first, because TextView.setText(int) would treat the
			// number as a string resource id.
			remindUnquote.setText(num+"");
			if (num!=0) {
				remindUnquote.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space in the layout, so the header
				// does not shift when a count drops to zero.
				remindUnquote.setVisibility(View.INVISIBLE);
			}
		} else if (tag == 2) {
			 remindQuoted.setText(num+"");
			 if (num!=0) {
					remindQuoted.setVisibility(View.VISIBLE);
				} else {
					remindQuoted.setVisibility(View.INVISIBLE);
				}
		} else if (tag == 3) {
			 remindApplyed.setText(num+"");
			 if (num!=0) {
					remindApplyed.setVisibility(View.VISIBLE);
				} else {
					remindApplyed.setVisibility(View.INVISIBLE);
				}
		}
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
		case R.id.apply_request_unquote_check://未报价界面
			// The header is recoloured here directly, so the tapped tab looks selected at once.
			// setCurrentItem then changes the page, and that page change is what refreshes the
			// fragment.
			checkUnquote.setTextColor(getResources().getColor(R.color.main_color));
			checkQuoted.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
			checkApplyed.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
			line1.setImageResource(R.drawable.line_green_shape);
			line2.setImageResource(R.drawable.line_white_shape);
			line3.setImageResource(R.drawable.line_white_shape);
			viewPager.setCurrentItem(0);
			break;
		case R.id.apply_request_quoted_check: // 报价界面
			checkQuoted.setTextColor(getResources().getColor(R.color.main_color));
			checkUnquote.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
			checkApplyed.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
			line2.setImageResource(R.drawable.line_green_shape);
			line1.setImageResource(R.drawable.line_white_shape);
			line3.setImageResource(R.drawable.line_white_shape);
			viewPager.setCurrentItem(1);
			break;
		case R.id.apply_request_applyed_check:// 已报名界面
			checkApplyed.setTextColor(getResources().getColor(R.color.main_color));
			checkQuoted.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
			checkUnquote.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
			line3.setImageResource(R.drawable.line_green_shape);
			line1.setImageResource(R.drawable.line_white_shape);
			line2.setImageResource(R.drawable.line_white_shape);
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}


	
}
