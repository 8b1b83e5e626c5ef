/*
 * Binds a list of OrderEntity orders to rows showing the ordering user's picture and name, total
 * price, status text, creation date, deposit, added price and address. Tapping the address builds
 * an Address from that order's address text and coordinates and opens JXAddressesActivity with it
 * under the key "address_key" through ActivityUtils.to. The adapter holds the list it was given,
 * so refresh lets the owner redraw after changing that list in place.
 */
package com.dorrolor.ddbb.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.activity.JXAddressesActivity;
import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.ddbb.entity.OrderEntity;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.TimeUtil;

import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {

	private Context context;
	private List<OrderEntity> list;

	ViewHolder holder;
	private LayoutInflater inflater;

	private static final String TAG = "RequestListAdapter";
	// 结果代码
	private static final int WAIT_COACH_SURE = 0;
	private static final int COACH_JU_JUE = 1;
	private static final int WAIT_USER_SURE = 2;
	private static final int USER_SURE = 3;
	private static final int TIMOUT = 4;
	private static final int USER_CANCEL = 5;
	private static final int NO_PAY_MONEY = -1;
	private AlertDialog dialog;

	public MyOrderListAdapter(Context context, List<OrderEntity> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public OrderEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each order must carry a user, since its picture and name are read below without a check.
		final OrderEntity entity = getItem(position);
		final UserInfoEntity info = entity.getUser();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.request_coach_state_no, null);
			holder.head_iv = (ImageView) convertView
					.findViewById(R.id.request_coach_picture);
			holder.money = (TextView) convertView
					.findViewById(R.id.zong_money_tv);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.content_layout);
			holder.state_iv = (TextView) convertView
					.findViewById(R.id.request_item_state_tv);
			holder.name = (TextView) convertView
					.findViewById(R.id.coach_name_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time_tv);
			holder.xueFei = (TextView) convertView
					.findViewById(R.id.tuition_tv);
			holder.jiaJia = (TextView) convertView
					.findViewById(R.id.praise_tv);
			holder.address = (TextView) convertView
					.findViewById(R.id.jiaxiao_address_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.money.setText(entity.getTotalPrice());
		holder.state_iv.setText(entity.getStatusDesc());
		// Prefixing "" turns a null picture URL or real name into the text "null" rather than
		// passing null on.
		UrlImageViewHelper.setUrlDrawable(holder.head_iv, "" + info.getPicture(),
				R.drawable.user_icon_default);
		holder.name.setText("" + info.getRealName());
		// Long.valueOf needs the create date to hold a whole number, else it throws; the value is
		// then formatted as yyyy/MM/dd.
		holder.time.setText(TimeUtil.getDateFormatStr(
				Long.valueOf(entity.getCreateDate()), "yyyy/MM/dd"));
		holder.xueFei.setText(entity.getUserDeposit());
		// Appending "" turns the added price into text whatever its type, so 50 is shown as "50".
		holder.jiaJia.setText(entity.getAddPrice() + "");
		holder.address.setText(entity.getAddress());
		holder.address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The order is read from the list at the captured position when tapped, not when
				// bound, so the list must still hold it then; each coordinate goes through
				// Double.valueOf and must be numeric text.
				Address address = new Address();
				address.setAddress(list.get(position).getAddress());
				address.setLatitude(Double.valueOf(list.get(position)
						.getLatitude()));
				address.setLongitude(Double.valueOf(list.get(position)
						.getLongitude()));
				ActivityUtils.to(context, JXAddressesActivity.class,address,"address_key");
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		TextView jiaJia;
		TextView address;
		TextView money, xueFei, time, state_iv, name;
		ImageView head_iv;
		RelativeLayout layout;

	}

}
