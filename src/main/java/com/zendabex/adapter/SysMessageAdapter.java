/*
 * Lists system messages, one row per map, filling the title, time and content text views. Recycled
 * rows keep their views in a holder stored as the row's tag. The list is held by reference.
 */
package com.zendabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;

import java.util.List;
import java.util.Map;

/**
 * 系统消息列表适配器，每行 Map 含 title、time、content
 */
public class SysMessageAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	public SysMessageAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	private static class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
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
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row's layout params come from
			// the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message_listview, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_sys_msg_title);
			holder.time = (TextView) convertView.findViewById(R.id.item_sys_msg_time);
			holder.content = (TextView) convertView.findViewById(R.id.item_sys_msg_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// String concatenation turns any value into text, and a missing key shows as "null".
		holder.title.setText("" + map.get("title"));
		holder.content.setText("" + map.get("content"));
		holder.time.setText("" + map.get("time"));
		return convertView;
	}
}
