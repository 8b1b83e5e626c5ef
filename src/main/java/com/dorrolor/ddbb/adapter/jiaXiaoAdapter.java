package com.dorrolor.ddbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;

import java.util.List;

/**
 * 文字列表适配器（驾校、训练基地名称等），行布局由调用者给出（含 tv_jiaXiaoName）
 */
public class jiaXiaoAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private int layoutId;

	public jiaXiaoAdapter(Context context, List<String> list, int layoutId) {
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_jiaXiaoName)).setText(list.get(position));
		return convertView;
	}
}
