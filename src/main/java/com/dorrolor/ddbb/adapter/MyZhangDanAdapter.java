/*
 * Binds bill entries, each a Map from the server, to zhangdan_list_item rows showing the title,
 * the amount and the creation time. Recycled rows keep their ViewHolder in the view tag, so only
 * new rows are inflated and searched for their views.
 */
package com.dorrolor.ddbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;
import com.dorrolor.utils.TimeUtil;

import java.util.List;
import java.util.Map;

/**
 * 账单列表适配器。每行是服务器返回的 Map：title（收支说明）、money（金额）、createDate（毫秒）
 */
public class MyZhangDanAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Every element must be a Map<String, Object>, because getView casts each one unchecked.
	 */
	private List<Object> list;

	public MyZhangDanAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
	}

	private static class ViewHolder {
		TextView title;
		TextView time;
		TextView money;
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.zhangdan_list_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.type_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time_tv);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = (Map<String, Object>) getItem(position);
		// Concatenating with an empty string turns any value, even a missing one, into text.
		holder.title.setText("" + map.get("title"));
		holder.money.setText("" + map.get("money"));
		// createDate is turned into text and parsed as a long count of milliseconds before
		// TimeUtil formats it.
		holder.time.setText(TimeUtil.getDateFormatStr(Long.valueOf("" + map.get("createDate")), "yyyy/MM/dd HH:mm"));
		return convertView;
	}
}
