/*
 * Binds StudentBean entries to rows showing the driver user's picture and real name, two status
 * descriptions and the formatted creation date. Each text falls back to a fixed label when
 * StringUtil.isNotNullString returns false for its value, so a bare record still shows 匿名用户, 待开班
 * and 未开始.
 */
package com.dorrolor.ddbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.utils.StringUtil;
import com.dorrolor.ddbb.entity.StudentBean;
import com.dorrolor.ddbb.entity.UserInfoBean;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.TimeUtil;

import java.util.List;

public class MyStudentAdapter extends BaseAdapter {

	private List<StudentBean> students;
	private Context context;

	public MyStudentAdapter(Context context, List<StudentBean> list) {
		this.context = context;
		this.students = list;
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public StudentBean getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudentBean entity = getItem(position);
		// Each student must have a driver user, since its picture and name are read without a null
		// check.
		UserInfoBean info = entity.getDriverUser();
		ViewHolder holder;
		// A new row is inflated and its views cached in a ViewHolder tag; recycled rows reuse
		// those views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_student, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView
					.findViewById(R.id.coach_picture);
			holder.name = (TextView) convertView
					.findViewById(R.id.coach_name_tv);
			holder.studyStateDesc = (TextView) convertView.findViewById(R.id.type_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time_tv);
			holder.stuStateDesc  = (TextView) convertView.findViewById(R.id.state_tv);
			holder.distence  = (TextView) convertView.findViewById(R.id.distence);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UrlImageViewHelper.setUrlDrawable(holder.picture, info.getPicture(),
				R.drawable.user_icon_default);
		// The fallback branches matter for recycled rows: without them a row would keep the
		// previous student's text.
		if (StringUtil.isNotNullString(info.getRealName())) {
			holder.name.setText(info.getRealName());
		} else {
			holder.name.setText("匿名用户");
		}
		if (StringUtil.isNotNullString(entity.getStuStatusDesc())) {
			holder.stuStateDesc.setText(entity.getStuStatusDesc());
		} else {
			holder.stuStateDesc.setText("待开班");
		}
		if (StringUtil.isNotNullString(entity.getStudyStatusDesc())) {
			holder.studyStateDesc.setText(entity.getStudyStatusDesc());
		} else {
			holder.studyStateDesc.setText("未开始");
		}
		// Long.valueOf needs the create date to hold a whole number, else it throws; the result is
		// formatted as yyyy/MM/dd.
		holder.time.setText(TimeUtil.getDateFormatStr(
				Long.valueOf(entity.getCreateDate()), "yyyy/MM/dd"));
		return convertView;
	}

	public static class ViewHolder {
		TextView distence;
		TextView name;
		TextView studyStateDesc;
		TextView time;
		TextView stuStateDesc;
		ImageView picture;
	}
}
