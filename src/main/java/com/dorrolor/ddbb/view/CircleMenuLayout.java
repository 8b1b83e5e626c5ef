/*
 * Places its children evenly on a circle inside a square view and turns them together as a finger
 * drags around the centre. setMenuItemIconsAndTexts builds the children, and onMeasure and
 * onLayout position them from mStartAngle. Every touch passes through track, which decides when a
 * press becomes a drag; rotate then shifts mStartAngle, lays the children out again and notifies
 * the angle and selection listeners. Taps that stay inside the touch slop reach the item's own
 * click listener.
 */
package com.dorrolor.ddbb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;

/**
 * 首页圆形菜单：菜单项均匀排在圆周上，手指拖动时整体旋转。
 */
public class CircleMenuLayout extends ViewGroup {

	// 第一个菜单项的角度（度，顺时针，0 为正右方）
	private double mStartAngle = 0;
	// 当前最靠近正上方的菜单项
	private int mSelected = -1;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;
	private int mTouchSlop;

	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnAngleChangeListener mOnAngleChangeListener;
	private OnSelectItemListener mOnSelectItemListener;

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置菜单项的图标和文字，每项由 circle_menu_item 生成
	 */
	public void setMenuItemIconsAndTexts(int[] resIds, String[] texts) {
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The count comes from resIds, or from texts when there are no icons; when both are given,
		// texts must be at least as long as resIds.
		int count = resIds != null ? resIds.length : texts.length;
		for (int i = 0; i < count; i++) {
			final int pos = i;
			View item = inflater.inflate(R.layout.circle_menu_item, this, false);
			if (resIds != null) {
				((ImageView) item.findViewById(R.id.id_circle_menu_item_image)).setImageResource(resIds[i]);
			}
			if (texts != null) {
				((TextView) item.findViewById(R.id.id_circle_menu_item_text)).setText(texts[i]);
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.itemClick(v, pos);
					}
				}
			});
			addView(item);
		}
		mSelected = topItem();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// The side of the square is the smaller size, or the width when the height is 0. Each item
		// gets exactly a quarter of the side, so a 400 px view gives 100 px items.
		int size = h == 0 ? w : Math.min(w, h);
		setMeasuredDimension(size, size);
		int itemSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(itemSpec, itemSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		float c = getWidth() / 2f;
		// 菜单项中心所在圆的半径
		float radius = c - getWidth() / 8f;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Item i sits at mStartAngle + i*360/count degrees, and because screen y grows
			// downward, larger angles run clockwise. For example, 4 items at mStartAngle 0 land at
			// right, bottom, left and top.
			double angle = Math.toRadians(mStartAngle + i * 360.0 / getChildCount());
			float x = (float) (c + radius * Math.cos(angle)), y = (float) (c + radius * Math.sin(angle));
			int left = Math.round(x - w / 2f), top = Math.round(y - h / 2f);
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true once dragging starts takes the gesture from the children, which get
		// ACTION_CANCEL and fire no click.
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (track(ev) && ev.getAction() == MotionEvent.ACTION_MOVE) {
			rotate(ev.getX(), ev.getY());
		}
		return true;
	}

	// 超过 touchSlop 的移动算拖动，拖动时子 View 收不到点击
	private boolean track(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// With a 16 px slop, moving 10 px right and 10 px down (about 14.1 px) is still a tap;
			// the drag then lasts until the next DOWN.
			if (!mDragging && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	// 按手指绕圆心转过的角度旋转菜单
	private void rotate(float x, float y) {
		float c = getWidth() / 2f;
		double delta = Math.toDegrees(Math.atan2(y - c, x - c) - Math.atan2(mLastY - c, mLastX - c));
		// atan2 jumps between +180 and -180 degrees on the left side, so the delta is wrapped into
		// that range: moving from 170 to -170 gives a raw -340, which becomes +20.
		if (delta > 180) {
			delta -= 360;
		} else if (delta < -180) {
			delta += 360;
		}
		mLastX = x;
		mLastY = y;
		// Adding 360 keeps the sum positive before %, since delta is at least -180, so the angle
		// stays in the range 0 to 360.
		mStartAngle = (mStartAngle + delta + 360) % 360;
		requestLayout();
		if (mOnAngleChangeListener != null) {
			mOnAngleChangeListener.angleChange(mStartAngle);
		}
		int selected = topItem();
		if (selected != mSelected) {
			mSelected = selected;
			if (mOnSelectItemListener != null) {
				mOnSelectItemListener.selectItemChange(selected);
			}
		}
	}

	// 最靠近正上方（270 度）的菜单项
	private int topItem() {
		int count = getChildCount();
		if (count == 0) {
			return -1;
		}
		double step = 360.0 / count;
		// Index of the item closest to 270 degrees. With 4 items and mStartAngle 30: 240/90 =
		// 2.67, which rounds to 3, and item 3 sits at 300, only 30 degrees from the top. The final
		// % count turns a rounding up to count back into item 0.
		return (int) Math.round(((270 - mStartAngle) % 360 + 360) % 360 / step) % count;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnAngleChangeListener(OnAngleChangeListener listener) {
		mOnAngleChangeListener = listener;
	}

	public void setOnSelectItemChangeListener(OnSelectItemListener listener) {
		mOnSelectItemListener = listener;
	}

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}

	public interface OnAngleChangeListener {
		void angleChange(double angle);
	}

	public interface OnSelectItemListener {
		void selectItemChange(int position);
	}
}
