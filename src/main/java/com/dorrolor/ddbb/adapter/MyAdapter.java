/*
 * ArrayAdapter of plain strings that reuses the jiaXiaoAdapter row layout jia_xiao_list_item and
 * its tv_jiaXiaoName view.
 */
package com.dorrolor.ddbb.adapter;

import android.content.Context;

import com.dorrolor.zendabex.coach.R;

import java.util.List;

/**
 * 文字列表适配器（如教学年限 "1年"…"99年"），行与驾校名称列表相同
 */
public class MyAdapter extends jiaXiaoAdapter {

	public MyAdapter(Context context, List<String> list) {
		super(context, list, R.layout.jia_xiao_list_item);
	}
}
