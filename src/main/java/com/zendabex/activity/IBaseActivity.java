package com.zendabex.activity;

import android.content.Context;
import android.view.View;

/**
 * @ClassName: IBaseActivity
 * @Description: 规则
 */
public interface IBaseActivity {

	/**绑定layout布局*/
	public int bindLayout();
	/**初始化View*/
	public void initView(View view);
	/**业务逻辑的操作*/
	public void doBusiness(Context mContext);
}
