/*
 * Shows the student list with a swipe-to-reveal delete button. BaseSwipeAdapter calls generateView
 * to inflate a row and fillValues to bind it, and getSwipeLayoutResourceId names the swipe
 * container inside each row. The constructor puts the swipe manager in Mode.Single. Each row shows
 * the picture, name, phone and a pending or refused status. Delete passes the student's phone to
 * OnDeleteListener and closes the open row.
 */
package com.zendabex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.widget.swipe.adapters.BaseSwipeAdapter;
import com.zendabex.widget.swipe.implments.SwipeItemMangerImpl;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewHelper;

import java.util.List;
import java.util.Map;

import org.kymjs.aframe.utils.StringUtils;

/**
 * 学员列表    适配器
 * 滑动显示删除button
 * 
 */
public class NewStudentSwipeAdapter extends BaseSwipeAdapter {

	private Context mContext;
	/**
	 * Items are cast to Map<String, Object> in fillValues, so every element must be such a map.
	 */
	private List<Object> mList;
	private LayoutInflater inflater;

	public NewStudentSwipeAdapter(Context context, List<Object> list) {
		this.mContext = context;
		this.mList = list;
		inflater = LayoutInflater.from(mContext);
		setMode(SwipeItemMangerImpl.Mode.Single);
	}

	private static class ViewHolder {
		ImageView headimg;
		TextView name;
		TextView phone;
		TextView status;
		ImageButton deleteBtn;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_layout;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return inflater.inflate(R.layout.item_new_student, null);
	}

	@Override
	public void fillValues(final int position, View convertView) {

		ViewHolder holder;
		// A null tag means the view is new from generateView, so its holder is built once here and
		// reused on later binds.
		if (convertView.getTag() == null) {
			holder = new ViewHolder();

			holder.headimg = (ImageView) convertView.findViewById(R.id.item_new_stu_headimg);
			holder.name = (TextView) convertView.findViewById(R.id.item_new_stu_name);
			holder.phone = (TextView) convertView.findViewById(R.id.item_new_stu_phone);
			holder.status = (TextView) convertView.findViewById(R.id.item_new_stu_status);
			// 删除按钮
			holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.item_new_stu_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 数据
		final Map<String, Object> map = (Map<String, Object>) getItem(position);

		UrlImageViewHelper.setUrlDrawable(holder.headimg, "" + map.get("picture"),
				R.drawable.user_icon_default);

		// 名字
		String studentRealName = "" + map.get("studentRealName");
		// Concatenating with "" turns a missing name into "null", so that literal is checked along
		// with the empty string.
		if (StringUtils.isEmpty(studentRealName) || "null".equals(studentRealName)) {
			holder.name.setText("未知");
		} else {
			holder.name.setText(studentRealName);
		}

		holder.phone.setText(""+map.get("studentName"));

		// 状态 0：待确认 2：已拒绝
		String status = "" + map.get("status");
		if ("0".equals(status)) {
			holder.status.setText("待确认");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.main_blue));
			Drawable confirmIcon = mContext.getResources().getDrawable(R.drawable.confirm);
			// setCompoundDrawables uses the drawable's own bounds, so they are set explicitly, and
			// the icon goes in the top slot above the text.
			confirmIcon.setBounds(0, 0, confirmIcon.getMinimumWidth(), confirmIcon.getMinimumHeight());
			holder.status.setCompoundDrawables(null, confirmIcon, null, null);

		} else if ("2".equals(status)) {
			holder.status.setText("已拒绝");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.red));
			Drawable refuseIcon = mContext.getResources().getDrawable(R.drawable.refuse);
			refuseIcon.setBounds(0, 0, refuseIcon.getMinimumWidth(), refuseIcon.getMinimumHeight());
			holder.status.setCompoundDrawables(null, refuseIcon, null, null);

		}

		// Visibility is reset on every bind, so a recycled row always shows its delete button.
		holder.deleteBtn.setVisibility(View.VISIBLE);
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener registered the click does nothing and the row stays open.
				if (mOnDeleteListener != null) {
					mOnDeleteListener.onDelete(""+map.get("studentName"));  //studentName 学员手机号
					// The row is closed only if it is open, after the listener has been told which
					// phone number to delete.
					if (isOpen(position)) {
						closeItem(position); // 关闭
					}
				}
			}
		});
			
	}
	
	// 删除回调
	private OnDeleteListener mOnDeleteListener;
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.mOnDeleteListener = onDeleteListener;
	}
	public interface OnDeleteListener{
		public void onDelete(String studentName);
	}
}
