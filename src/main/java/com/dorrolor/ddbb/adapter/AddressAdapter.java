/*
 * Shows a list of Address entries, one text row each with a delete button, and hands each delete
 * tap back to the caller as a list position through DelectListener. The adapter keeps the list
 * object it was given and removes nothing itself, so the caller changes that list and then calls
 * notifyDataSetChanged.
 */
package com.dorrolor.ddbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.zendabex.coach.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

	private List<Address> addresses;
	private Context context;
	private DelectListener listener;

	public AddressAdapter(Context context, List<Address> list,
			DelectListener listener) {
		this.context = context;
		this.addresses = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and has its two views cached in a ViewHolder tag; recycled
		// rows reuse the cached views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.text_layout1, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.id_txt);
			holder.delect_ib = (ImageButton) convertView
					.findViewById(R.id.ib_delect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(addresses.get(position).getAddress());
		// The listener is set again on every bind because a recycled row would otherwise report
		// the position it showed before.
		holder.delect_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listener.onItemDelectListener(position);
			}
		});
		return convertView;
	}

	public interface DelectListener {
		void onItemDelectListener(int position);
	}

	public static class ViewHolder {
		TextView tv;
		ImageButton delect_ib;
	}
}
