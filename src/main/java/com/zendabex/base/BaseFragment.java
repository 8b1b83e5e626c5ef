/*
 * Fragment base that builds its view through the subclass and then runs the data and event hooks,
 * in that order.
 */
package com.zendabex.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类: 先创建界面(initFragmentView), 再初始化数据(initData), 最后绑定事件(initEvent)
 */
public abstract class BaseFragment extends Fragment {
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored first so that initFragmentView can inflate through getInflater.
		this.inflater = inflater;
		View view = initFragmentView();
		// Both hooks run before the view is returned, so getView() is still null inside them.
		initData();
		initEvent();
		return view;
	}

	protected LayoutInflater getInflater() {
		return inflater;
	}

	/** 创建界面 */
	protected abstract View initFragmentView();

	/** 初始化数据 */
	public void initData() {
	}

	/** 绑定事件 */
	public void initEvent() {
	}
}
