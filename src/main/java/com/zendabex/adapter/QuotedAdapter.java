/*
 * Binds a list of quote records, each a string-keyed map, to list rows showing the student's
 * picture, name, licence type, quote count and status. Rows are recycled through a ViewHolder kept
 * in the row's tag. For status "2" the holder also owns a live CountDownTimer that counts down to
 * the record's timeout, and that timer is cancelled whenever the row is bound again. The ignore
 * button confirms and then passes the record's fromUserId to the listener set with
 * setmOnCancleListener, so that setter must run before ignore can be tapped. The call button
 * confirms and then opens the dialer.
 */
package com.zendabex.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendabex.utils.DateUtil;
import com.zendabex.utils.StringUtil;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class QuotedAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Held by reference, so edits the caller makes to this list show up in the next getCount and
	 * getView calls.
	 */
	private List<Map<String, Object>> list;
	private OnCancleListener mOnCancleListener;
	
	public QuotedAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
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
		// The row position doubles as the id, so an id follows the position and not the record
		// when the list changes.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		final ViewHolder holder;
		if(convertView == null){
			// Inflated with a null parent, so the item layout's root gets no layout params from
			// the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_quoted_listview, null);
			holder = new ViewHolder();
			holder.headImage =(ImageView) convertView.findViewById(R.id.item_quoted_headimage);
			holder.name = (TextView) convertView.findViewById(R.id.item_quoted_name);
			holder.driveType = (TextView) convertView.findViewById(R.id.item_quoted_drivetype);
			holder.quoteNum = (TextView) convertView.findViewById(R.id.item_quoted_quoteNum);
			holder.status = (TextView) convertView.findViewById(R.id.item_quoted_status);
			holder.cancleTime =(TextView) convertView.findViewById(R.id.item_quoted_cancleTime);
			holder.leftTime = (TextView) convertView.findViewById(R.id.item_quoted_lefttime);
			holder.ignoreBtn = (Button) convertView.findViewById(R.id.item_quoted_ignoreBtn);
			holder.callBtn = (Button) convertView.findViewById(R.id.item_quoted_callBtn);
			holder.operateLayout = (LinearLayout) convertView.findViewById(R.id.item_quoted_operate_layout);
			convertView.setTag(holder);
			
		}else {
			holder =(ViewHolder) convertView.getTag();
			
		}
		// 复用的条目停止上一个倒计时
		if (holder.timer != null) {
			holder.timer.cancel();
			holder.timer = null;
		}
		final Map<String, Object> mp = (Map<String, Object>) getItem(position);
		
		UrlImageViewHelper.setUrlDrawable(holder.headImage, mp.get("picture")+"", R.drawable.default_user_head_room);
		holder.name.setText(""+mp.get("realName"));
		holder.driveType.setText(""+mp.get("drivingLicenseType"));
		String status = mp.get("status")+"";
		if("2".equals(status)){
			holder.status.setText("学员挑选中");
			holder.operateLayout.setVisibility(View.VISIBLE);
			holder.cancleTime.setVisibility(View.GONE);
			final String timeoutStr = ""+mp.get("timeoutDate");
			// The countdown length comes from DateUtil.getLeftTime on the timeout string. Ticks
			// arrive about every 1000 ms on the thread that created the timer, and each tick
			// rewrites leftTime.
			long leftTime = DateUtil.getLeftTime(timeoutStr);
			CountDownTimer cdTimer = new CountDownTimer(leftTime, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					// Formatting in GMT turns the remaining milliseconds into a clock reading, so
					// HH and mm are the hours and minutes left within the current day. For
					// example, 90061000 ms gives days = 1 and the text "剩余 1 天 01 小时 01 分 ".
					SimpleDateFormat formatter = new SimpleDateFormat(" HH 小时 mm 分 ");
					formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
					long days =millisUntilFinished / (1000 * 60 * 60 * 24);
					// HH 只到 23, 整天数另加在前面
					holder.leftTime.setText("剩余 "+(days > 0 ? days + " 天" : "")+formatter.format(new Date(millisUntilFinished)));
				}
				
				@Override
				public void onFinish() {
					holder.leftTime.setText("已超时");
				}
			};
			cdTimer.start();
			// Stored on the holder so the next bind of this reused row can cancel it before it
			// writes one record's countdown over another's.
			holder.timer = cdTimer;
		}else if("4".equals(status)){
			holder.status.setText("报价已取消");
			holder.operateLayout.setVisibility(View.GONE);
			holder.cancleTime.setVisibility(View.VISIBLE);
			// Statuses 4, 7 and 11 hide the action buttons and show the record's updateDate as
			// month-day hour:minute instead of a countdown.
			holder.cancleTime.setText(DateUtil.getWantDate(""+mp.get("updateDate"), "MM-dd HH:mm"));
		}else if("7".equals(status)){
			holder.status.setText("已选择其他教练");
			holder.operateLayout.setVisibility(View.GONE);
			holder.cancleTime.setVisibility(View.VISIBLE);
			holder.cancleTime.setText(DateUtil.getWantDate(""+mp.get("updateDate"), "MM-dd HH:mm"));
		}else if("11".equals(status)){
			holder.status.setText("学员已取消");
			holder.operateLayout.setVisibility(View.GONE);
			holder.cancleTime.setVisibility(View.VISIBLE);
			holder.cancleTime.setText(DateUtil.getWantDate(""+mp.get("updateDate"), "MM-dd HH:mm"));
		}
		if(StringUtil.isNotNullString(""+mp.get("quotedNums"))){
			holder.quoteNum.setText("已有"+mp.get("quotedNums")+"名教练报价");
		}else {
			holder.quoteNum.setText("已有0名教练报价");
		}
		
		// Listeners are replaced on every bind so each click closure captures this position's map,
		// not the map the recycled row showed before.
		holder.ignoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtil.showDialogCallback(context, "提示", "确定忽略？", new DialogUtil.DialogListener() {
					@Override
					public void onClickPositive() {
						Bundle bundle = new Bundle();
						// Only fromUserId is passed on; the listener decides what ignoring does.
						bundle.putString("fromUserId", ""+mp.get("fromUserId"));
						mOnCancleListener.onCancle(bundle);
					}
				});
			}
		});
		
		// The record's userName value is what the dialog shows and what gets dialed.
		final String phoneNumber = ""+mp.get("userName");
		
		holder.callBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(phoneNumber != null){
					DialogUtil.showDialogCallback(context, "联系学员", phoneNumber, new DialogUtil.DialogListener() {
						@Override
						public void onClickPositive() {
							// ACTION_DIAL only opens the dialer with the number filled in and does
							// not place the call.
							Intent phoneIntent = new Intent("android.intent.action.DIAL",
									Uri.parse("tel:" + phoneNumber));
							context.startActivity(phoneIntent);
						}
					});
				}
				
			}
		});
		return convertView;
	}
	
	public void setmOnCancleListener(OnCancleListener listener){
		this.mOnCancleListener = listener;
		
	}
	/**
	 * Cached per inflated row through setTag. timer is the only field that carries state from one
	 * bind to the next.
	 */
	private static class ViewHolder{
		ImageView headImage;//头像
		TextView name; //姓名
		TextView driveType;//车型
		TextView quoteNum;//报价人数
		TextView status;//状态
		TextView cancleTime;//取消时间
		TextView leftTime; //剩余接单时间
		Button ignoreBtn; //忽略按钮
		Button callBtn;//拨打电话按钮
		LinearLayout operateLayout;
		CountDownTimer timer;//剩余时间倒计时
		
	}
	public interface OnCancleListener{
		void onCancle(Bundle bundle);
	}
}
