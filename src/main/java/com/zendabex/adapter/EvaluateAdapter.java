/*
 * Shows student reviews in a list, one row per CommentEntity, with avatar, name, text, star rating
 * and formatted time. Rows are recycled: the holder stored in the row's tag keeps the child views,
 * so findViewById runs only when a row is first inflated. The list is held by reference, so
 * changes to it appear once the adapter is notified.
 */
package com.zendabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorrolor.ddbb.entity.CommentEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.TimeUtil;

import java.util.List;

/**
 * 学员评价列表适配器
 */
public class EvaluateAdapter extends BaseAdapter {

	private Context context;
	private List<CommentEntity> list;

	public EvaluateAdapter(Context context, List<CommentEntity> list) {
		this.context = context;
		this.list = list;
	}

	private static class ViewHolder {
		ImageView headImg;
		TextView name;
		TextView content;
		TextView time;
		RatingBar stars;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pingjia_list_item, parent, false);
			holder = new ViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.item_comment_headimg);
			holder.name = (TextView) convertView.findViewById(R.id.item_comment_name);
			holder.content = (TextView) convertView.findViewById(R.id.item_comment_content);
			holder.time = (TextView) convertView.findViewById(R.id.item_comment_time);
			holder.stars = (RatingBar) convertView.findViewById(R.id.item_comment_stars);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentEntity comment = list.get(position);
		// Each bind retags the avatar view with the new URL, so a download started for the row's
		// previous item is discarded. The avatar's tag is separate from the row's holder tag.
		UrlImageViewHelper.setUrlDrawable(holder.headImg, comment.getPicurl(), R.drawable.user_icon_default);
		holder.name.setText(comment.getNickname());
		holder.content.setText(comment.getContent());
		holder.stars.setRating(comment.getStars());
		// The creation time shows as year/month/day followed by hour:minute in 24-hour time.
		holder.time.setText(TimeUtil.getDateFormatStr(comment.getCreateDate(), "yyyy/MM/dd HH:mm"));
		return convertView;
	}
}
