/*
 * Behaves exactly like ViewPagerAdapter under another name; the constructor only forwards the
 * fragment manager and the fragment list.
 */
package com.zendabex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorrolor.ddbb.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 多个 Fragment 分页显示的适配器（同 ViewPagerAdapter）
 */
public class MyFragmentPagerAdapter extends ViewPagerAdapter {

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
