/*
 * Lists exam results from a list of ExamGradeRoot.ExamGrade, each row showing an attempt label,
 * the score with a 分 suffix and the creation time formatted by TimeUtil as yyyy/MM/dd HH:mm:ss.
 */
package com.dorrolor.ddbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrolor.ddbb.entity.ExamGradeRoot;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.utils.TimeUtil;

import java.util.List;

public class ExamGraldAdapter extends BaseAdapter {

	private Context context;
	private List<ExamGradeRoot.ExamGrade> list;

	public ExamGraldAdapter(Context context, List<ExamGradeRoot.ExamGrade> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three text views cached in the tag; recycled rows reuse
		// them.
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(
					R.layout.item_exam_grard, null);
			holder = new ViewHolder();
			holder.no = (TextView) mView.findViewById(R.id.number_tv);
			holder.souce = (TextView) mView.findViewById(R.id.fenShu_tv);
			holder.time = (TextView) mView.findViewById(R.id.time_tv);
			mView.setTag(holder);
		} else {
			holder = (ViewHolder) mView.getTag();
		}
		// Attempts are numbered from the end of the list: with 5 results, position 0 reads 第5次 and
		// position 4 reads 第1次.
		holder.no.setText("第" + (list.size() - position) + "次");
		holder.souce.setText(list.get(position).getScore() + "分");
		holder.time.setText(TimeUtil.getDateFormatStr(
				list.get(position).getCreateDate(), "yyyy/MM/dd HH:mm:ss"));
		return mView;
	}

	class ViewHolder {
		TextView no, souce, time;
	}

}
