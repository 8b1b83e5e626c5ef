/*
 * Binds each quote request map to a row with the requester's photo, name, licence type, address,
 * distance in kilometres, quote count and a live countdown to the timeout date. Rows reuse a
 * ViewHolder stored as the view's tag, and that holder also owns the CountDownTimer so a recycled
 * row can stop its old countdown before starting a new one. Ignore asks for confirmation and then
 * calls OnCancleListener, quote calls OnQuoteListener, and tapping the address opens
 * JXAddressesActivity only when the row has both coordinates. Both listeners are called without a
 * null check, so they must be set before the buttons are pressed.
 */
package com.zendabex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.activity.JXAddressesActivity;
import com.zendabex.utils.DateUtil;
import com.zendabex.utils.StringUtil;
import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.T;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 报价列表    适配器
 * 
 */
public class ConsultAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * These flags are scratch state shared by every bind: each getView resets both before reading
	 * them, and the click handler uses the copied rowHasLocation, never these fields.
	 */
	private boolean hasLat = false;
	private boolean hasLng = false;

	public ConsultAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	private static class ViewHolder {
		ImageView headImage;
		TextView name;
		TextView driveType;
		TextView address;
		TextView distance; // 距离
		TextView quoteNum; // 已有多少名 xx 报价
		TextView leftTime; // 剩余时间
		Button ignoreBtn; // 忽略按钮
		Button quoteBtn; // 报价按钮
		View addressView;
		/**
		 * Kept on the holder and not as a local, so the next bind of this view can reach the timer
		 * and cancel it.
		 */
		CountDownTimer timer; // 剩余时间倒计时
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_consult_listview, null);
			holder = new ViewHolder();

			holder.headImage = (ImageView) convertView
					.findViewById(R.id.item_consult_headimage);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_consult_name);
			holder.driveType = (TextView) convertView
					.findViewById(R.id.item_consult_drivetype);
			holder.address = (TextView) convertView
					.findViewById(R.id.item_consult_address);
			holder.distance = (TextView) convertView
					.findViewById(R.id.item_consult_distance);
			holder.quoteNum = (TextView) convertView
					.findViewById(R.id.item_consult_quoteNum);
			holder.leftTime = (TextView) convertView
					.findViewById(R.id.item_consult_lefttime);
			holder.ignoreBtn = (Button) convertView
					.findViewById(R.id.item_consult_ignoreBtn);
			holder.quoteBtn = (Button) convertView
					.findViewById(R.id.item_consult_quoteBtn);
			holder.addressView = convertView
					.findViewById(R.id.item_consult_address_view);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置数据
		final Map<String, Object> mp = (Map<String, Object>) getItem(position);

		UrlImageViewHelper.setUrlDrawable(holder.headImage, "" + mp.get("picture"),
				R.drawable.default_user_head_room);
		holder.name.setText("" + mp.get("realName")); // 姓名

		holder.driveType.setText("" + mp.get("drivingLicenseType")); // 驾照类型
		holder.address.setText("" + mp.get("address")); // 地址

		// The distance is parsed only when StringUtil accepts the string and is treated as metres,
		// so "1534" becomes 1.534 and DecimalFormat "0.00" shows "1.53km".
		if (StringUtil.isNotNullString("" + mp.get("distance"))) {
			float distanceNumber = Float.parseFloat("" + mp.get("distance")) / 1000;

			DecimalFormat df = new DecimalFormat("0.00");
			String distanceStr = df.format(distanceNumber);

			holder.distance.setText(distanceStr + "km"); // 距离
		}

		holder.quoteNum.setText("已有" + mp.get("quotedNums") + "名教练报价"); // 表示已有多少人报价

		// 剩余时间
		final String timeoutStr = "" + mp.get("timeoutDate");
		// The result is used directly as the countdown length in milliseconds, with a tick every
		// 1000 ms.
		final long leftTime = DateUtil.getLeftTime(timeoutStr);
		final ViewHolder timerHolder = holder;
		// 复用的条目停止上一个倒计时
		if (holder.timer != null) {
			holder.timer.cancel();
		}
		holder.timer = new CountDownTimer(leftTime, 1000) {

			public void onTick(long millisUntilFinished) {
				// HH 只到 23, 整天数另加在前面: 5,400,000 ms 显示 " 01 小时 30 分 ",
				// 90,000,000 ms (25 小时) 显示 "1 天 01 小时 00 分 ".
				SimpleDateFormat formatter = new SimpleDateFormat(" HH 小时 mm 分 ");
				// The Date built from a duration is formatted in GMT so the hours and minutes are
				// the duration's own, not shifted by the device time zone.
				formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
				long day = millisUntilFinished / (1000 * 60 * 60 * 24);
				timerHolder.leftTime.setText("剩余 " + (day > 0 ? day + " 天" : "") + formatter.format(new Date(millisUntilFinished)));
			}

			public void onFinish() {
				// CountDownTimer calls this at the end of the countdown, and straight away on
				// start when the remaining time is zero or less.
				timerHolder.leftTime.setText("已超时");
			}
		}.start();

		// 忽略报价
		holder.ignoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The ignore callback runs only from the dialog's positive button, and its bundle
				// carries just the publisher's user id.
				DialogUtil.showDialogCallback(context, "提示", "确定忽略？", new DialogUtil.DialogListener() {
					@Override
					public void onClickPositive() {
						Bundle bundle = new Bundle();
						bundle.putString("fromUserId", ""+mp.get("fromUserId"));// 发布者 用户id
						mOnCancleListener.onCancle(bundle);
					}
				});
				
			}
		});

		// 报价按钮
		holder.quoteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("fromUserId", ""+mp.get("fromUserId"));// 发布者 用户id
				bundle.putString("price", ""+mp.get("price")); // 金额
				bundle.putString("getInDays", ""+mp.get("getInDays"));
				// Every value is sent as a string, so a key missing from the map arrives as
				// "null".
				mOnQuoteListener.onQuote(bundle);
			}
		});

		// A new Address is built on each bind and captured by the click listener below, so each
		// row opens its own location.
		final Address addressEntity = new Address();

		addressEntity.setAddress("" + mp.get("address"));

		// Coordinates are parsed only when the string passes StringUtil; otherwise the Address
		// keeps its default value for that field and the flag is cleared.
		if (StringUtil.isNotNullString("" + mp.get("latitude"))) {
			addressEntity.setLatitude(Double.parseDouble("" + mp.get("latitude")));
			hasLat = true;
		} else {
			hasLat = false;
		}
		if (StringUtil.isNotNullString("" + mp.get("longitude"))) {
			addressEntity.setLongitude(Double.parseDouble("" + mp.get("longitude")));
			hasLng = true;
		} else {
			hasLng = false;
		}
		// 本行是否有经纬度，点击时按本行判断
		final boolean rowHasLocation = hasLat && hasLng;

		holder.addressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires both coordinates; with either missing only a short "address unknown"
				// toast is shown.
				if (rowHasLocation) {
					Intent i = new Intent(context, JXAddressesActivity.class);
					i.putExtra("address_key", addressEntity);
					context.startActivity(i);
				} else {
					T.showShort(context, "地址不详");
				}

			}
		});

		return convertView;
	}

	// 报价回调
	private OnQuoteListener mOnQuoteListener;

	public void setmOnQuoteListener(OnQuoteListener mOnQuoteListener) {
		this.mOnQuoteListener = mOnQuoteListener;
	}

	public interface OnQuoteListener {
		public void onQuote(Bundle bundle);
	}

	// 取消 取消按钮回调
	private OnCancleListener mOnCancleListener;

	public void setmOnCancleListener(OnCancleListener mOnCancleListener) {
		this.mOnCancleListener = mOnCancleListener;
	}

	public interface OnCancleListener {
		public void onCancle(Bundle bundle);
	}

}
