/*
 * Shows one fixed line of text about points, picked by the integer tag given at construction: 0
 * for earning and 1 for using.
 */
package com.zendabex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendabex.base.BaseFragment;
import com.dorrolor.zendabex.coach.R;

public class IntegralFragment extends BaseFragment{
	private TextView describleText;
	private int mTag;
	private Context context;
	public IntegralFragment(int tag){
		mTag = tag;
		// tag 存进参数: 系统重建界面时用无参构造, 再从参数取回
		Bundle args = new Bundle();
		args.putInt("tag", tag);
		setArguments(args);
	}
	public IntegralFragment(){
	}
	@Override
	protected View initFragmentView() {
		// The tag is read from the arguments, so the fragment depends on being built through the
		// constructor that takes a tag.
		mTag = getArguments().getInt("tag");
		View view = getInflater().inflate(R.layout.fragment_integral_describle, null);
		context = getActivity();
		describleText = (TextView) view.findViewById(R.id.integral_describle_text);
		return view;
	}
	@Override
	public void initData() {
		super.initData();
		
		// Tags other than 0 and 1 leave the text as the layout defines it.
		if(mTag == 0){  //积分获得
			describleText.setText("每天登陆一次，积分奖励一次。");
		}else if (mTag == 1){ //使用积分
			describleText.setText("积分商城暂未开通，敬请期待！");
		}
	}
	@Override
	public void initEvent() {
		super.initEvent();
	}
}
