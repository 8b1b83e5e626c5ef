/*
 * Binds each map in the list to one row of the application list, showing photo, name, licence type
 * and date, and choosing between an apply button and a seal image by the row's status string. Each
 * row is inflated once and its child views are cached in a ViewHolder kept as the view's tag, so
 * recycled rows skip the lookups. The apply button hands a Bundle to the listener given to
 * setOnApplyListener, which must be registered before any click. The order-detail text opens
 * OrderFormDetailActivity directly.
 */
package com.zendabex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.activity.OrderFormDetailActivity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.ActivityUtils;

import java.util.List;
import java.util.Map;

/**
 * 报名列表  适配器
 * 
 */
public class ApplySucceedAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Rows are read from this list by position and it is not copied, so changes appear only after
	 * the adapter is told the data changed.
	 */
	private List<Map<String, Object>> list;
	
	public ApplySucceedAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}
	
	private static class ViewHolder {
		ImageView headImage;
		TextView name;
		TextView driveType;
		TextView applyDate;
		Button applyBtn;
		TextView orderDetail;
		ImageView sealView;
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
		// The position doubles as the id, so an id follows the slot and not the item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if( convertView == null ) {
			
			// Inflating with a null parent means the row root's layout parameters are not resolved
			// against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_applysucceed_listview, null);
			holder = new ViewHolder();
			
			holder.headImage = (ImageView) convertView.findViewById(R.id.item_applysucceed_headimage);
			holder.name = (TextView) convertView.findViewById(R.id.item_applysucceed_name);
			holder.driveType = (TextView) convertView.findViewById(R.id.item_applysucceed_driveType);
			holder.applyDate = (TextView) convertView.findViewById(R.id.item_applysucceed_applyDate);
			holder.applyBtn = (Button) convertView.findViewById(R.id.item_applysucceed_applyBtn);
			holder.orderDetail = (TextView) convertView.findViewById(R.id.item_applysucceed_order_detail);
			holder.sealView = (ImageView) convertView.findViewById(R.id.item_applysucceed_sealView);
			
			// The tag is how a recycled convertView hands back its holder in the else branch
			// below.
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 设置数据
		final Map<String, Object> mp = (Map<String, Object>)getItem(position);
		// Each value is made text by concatenating it with "", so a missing key shows the text
		// "null" instead of throwing.
		UrlImageViewHelper.setUrlDrawable(holder.headImage, ""+mp.get("picture"), R.drawable.default_user_head_room);
		holder.name.setText(""+mp.get("realName"));
		holder.driveType.setText(""+mp.get("drivingLicenseType"));
		holder.applyDate.setText(""+mp.get("updateDate"));
		// 状态为 5 或 10 时显示印章，隐藏按钮
		final String status = ""+mp.get("status");
		// Both branches set both views, because a recycled row otherwise keeps the visibility its
		// previous item left behind.
		if( "5".equals(status) || "10".equals(status) ) {
			holder.applyBtn.setVisibility(View.INVISIBLE);
			holder.sealView.setVisibility(View.VISIBLE);
		} else {
			holder.sealView.setVisibility(View.GONE);
			holder.applyBtn.setVisibility(View.VISIBLE);
		}
		
		final String applyCode = ""+mp.get("applyCode");
		// A new listener is attached on every bind, so the captured status and applyCode belong to
		// the current row and not to the item this view showed before.
		holder.applyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("status", status);
				bundle.putString("applyCode", applyCode);
				onApplyListener.doApply(bundle);
			}
		});
		
		final String studentId = ""+mp.get("studentId");
		holder.orderDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("status", status);
				bundle.putString("studentId", studentId);
				// The status is sent along with studentId, so the detail screen gets the same
				// value that chose seal or button here.
				ActivityUtils.to(context, OrderFormDetailActivity.class, bundle);
			}
		});
		
		return convertView;
	}
	
	// 注册 listener
	private OnApplyListener onApplyListener;
	public void setOnApplyListener(OnApplyListener onApplyLst) {
		this.onApplyListener = onApplyLst;
	}
	public interface OnApplyListener {
		public void doApply(Bundle bundle);
	}

}
