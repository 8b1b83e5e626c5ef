/*
 * ArrayAdapter of strings whose row layout is chosen by the caller; each string goes into the
 * tv_jiaXiaoName view, which that layout must contain.
 */
package com.dorrolor.ddbb.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dorrolor.zendabex.coach.R;

import java.util.List;

/**
 * 文字列表适配器（驾校、训练基地名称等），行布局由调用者给出（含 tv_jiaXiaoName）
 */
public class jiaXiaoAdapter extends ArrayAdapter<String> {

	public jiaXiaoAdapter(Context context, List<String> list, int layoutId) {
		super(context, layoutId, R.id.tv_jiaXiaoName, list);
	}
}
