/*
 * Hosts two student fragments in a ViewPager under a two-button RadioGroup tab bar and keeps the
 * two in step. Page 0 holds ZaiDuStuFrg and page 1 holds BiYeStuFrg, in the order init adds them
 * to fragments. Checking a radio button moves the pager, and swiping the pager checks the matching
 * button. The header's back button closes the screen and the add button opens NewStudentActivity.
 */
package com.zendabex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.zendabex.fragment.BiYeStuFrg;
import com.zendabex.fragment.ZaiDuStuFrg;
import com.dorrolor.ddbb.adapter.ViewPagerAdapter;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 我的学员
 * 
 * 
 */
@SuppressLint({ "SimpleDateFormat", "CutPasteId" })
public class MyStudentActivity1 extends FragmentActivity implements
        OnClickListener, OnCheckedChangeListener, OnPageChangeListener {
    private static final String TAG = "MyRequestActivity";
    private ImageButton back;
    private ImageButton add;

    private ViewPager viewPager;
    private RadioGroup table_rg;

    // The order of this list gives the page indexes that onCheckedChanged and onPageSelected rely
    // on.
    List<Fragment> fragments = new ArrayList<Fragment>();
    
    private ViewPagerAdapter adapter;

    public static final String key = "studentBean";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_student1);
        findView();
        addListener();
        init();
    }

    /**
     * 初始化控件
     */
    private void findView() {
        back = (ImageButton) findViewById(R.id.top_return_iv);
        add = (ImageButton) findViewById(R.id.add_icon);
        table_rg = (RadioGroup) findViewById(R.id.student_tab_rg);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * 添加监听事件
     */
    private void addListener() {
        back.setOnClickListener(this);
        add.setOnClickListener(this);

        table_rg.setOnCheckedChangeListener(this);
        // Both listeners are needed for the two-way sync between tabs and pages.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 初试化数据
     */
    private void init() {
    	ZaiDuStuFrg zaiDuFrg = new ZaiDuStuFrg();
    	BiYeStuFrg biYeFrg = new BiYeStuFrg();
        
        fragments.add(zaiDuFrg);
        fragments.add(biYeFrg);
        
        // Uses the support fragment manager because the fragments are support-library Fragments.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return_iv:
                this.finish();
                break;
            case R.id.add_icon:
                ActivityUtils.to(this, NewStudentActivity.class);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int resId) {
        // Maps each radio id to its page index; the first tab uses the default setCurrentItem,
        // while the second asks for a smooth scroll explicitly.
        switch (resId) {
            case R.id.zaiDuStudent_rb:
                viewPager.setCurrentItem(0);
                break;
            case R.id.biYeStudent_rb:
                viewPager.setCurrentItem(1,true);
                break;
        }
    }

	// Scroll progress is not used; only onPageSelected matters here.
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Checking the button also fires onCheckedChanged, which asks the pager for the page it is
		// already on.
		switch(position){
			case 0:
				table_rg.check(R.id.zaiDuStudent_rb);
				break;
			case 1:
				table_rg.check(R.id.biYeStudent_rb);
				break;
		}
	}
}
