/*
 * Binds CoachEntity entries to rows with picture, name, teaching years, price, distance and a row
 * of star icons whose count is the grade. One LayoutParams with a 10-pixel left margin is built in
 * the constructor and shared by every star icon the adapter adds.
 */
package com.dorrolor.ddbb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrolor.ddbb.entity.CoachEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewHelper;

import java.text.DecimalFormat;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private List<CoachEntity> coachs;
	private Context context;
	LinearLayout.LayoutParams lp;

	public OrderListAdapter(Context context, List<CoachEntity> list) {
		this.context = context;
		this.coachs = list;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
		lp.setMargins(10, 0, 0, 0); 
	}

	@Override
	public int getCount() {
		return coachs.size();
	}

	@Override
	public Object getItem(int position) {
		return coachs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("adapter", "-------getView---->>");
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView
					.findViewById(R.id.coach_picture);
			holder.name = (TextView) convertView
					.findViewById(R.id.coach_name_tv);
			holder.orderNumber = (TextView) convertView
					.findViewById(R.id.order_number_tv);
			holder.order_state = (TextView) convertView
					.findViewById(R.id.order_state_tv);
			holder.experience = (TextView) convertView
					.findViewById(R.id.experience_tv);
			holder.tuition = (TextView) convertView
					.findViewById(R.id.tuition_tv);
			holder.starLay = (LinearLayout) convertView
					.findViewById(R.id.star_layout);
			holder.distence = (TextView) convertView
					.findViewById(R.id.distence);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CoachEntity coach = coachs.get(position);
		UrlImageViewHelper.setUrlDrawable(holder.picture, coach.getPicture(),
				R.drawable.user_icon_default);
		// A null name is set to empty text so a recycled row does not keep the previous coach's
		// name.
		if (coach.getRealName() != null) {
			holder.name.setText(coach.getRealName());
		} else {
			holder.name.setText("");
		}
		if (coach.getTeachingYear()+"" != null) {
			holder.experience.setText(coach.getTeachingYear() + "年");
		}
		// A price of zero shows an empty field rather than ￥ 0.
		if (coach.getPrice() != 0) {
			holder.tuition.setText("￥ " + coach.getPrice());
		} else {
			holder.tuition.setText("");
		}
		// 布局中可能没有距离控件
		if (holder.distence != null) {
			// The first row shows 离你最近 in place of its distance figure.
			if (position == 0) {
				holder.distence.setText("离你最近");
			} else if (coach.getDistance()+"" != null) {
				// The distance is divided by 1000 and shown with two decimals, so 1500 reads
				// 1.50公里.
				float distanceNumber= (float) (coach.getDistance()/1000f);
				DecimalFormat df=new DecimalFormat("0.00");//设置保留位数 
				String distanceStr = df.format(distanceNumber);
				holder.distence.setText(distanceStr+"公里");
			}
		}
		
		if (coach.getGrade() != null) {
			// A grade of 3 adds three star icons; a grade of 0 or below adds none.
			creatStarLayout(holder.starLay,Integer.valueOf(coach.getGrade()));
		} else {
			// Clearing here keeps a recycled row from showing the previous coach's stars.
			holder.starLay.removeAllViews();
		}
		return convertView;
	}

	private void creatStarLayout(LinearLayout view, int grade) {
		// Old stars are removed first so repeated binds of a recycled row do not stack icons.
		view.removeAllViews();
		for (int i = 0; i < grade; i++) {
			ImageView  star = new ImageView(context);
			star.setImageResource(R.drawable.ic_star);
			view.addView(star, lp);
		}
	}

	public static class ViewHolder {
		LinearLayout starLay;
		TextView distence;
		TextView name;
		TextView orderNumber;
		TextView order_state;
		ImageView picture;
		TextView experience;
		TextView tuition;
	}

}
