package com.zendabex.widget.swipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.dorrolor.zendabex.coach.R;

/**
 * 可横向滑开的列表行。第一个子 View 是底层（如删除按钮），最后一个是表层。
 * 横向拖过底层宽度的一半松手即打开，也可调用 open()/close()。
 * drag_edge：底层在哪一边（left/right，默认 right）；show_mode：lay_down 底层不动，pull_out 底层随表层拉出（默认）。
 */
public class SwipeLayout extends FrameLayout {

	private static final int EDGE_RIGHT = 1;
	private static final int MODE_PULL_OUT = 1;

	private int mDragEdge, mShowMode;
	private boolean mOpen;
	// 表层当前的横向偏移
	private int mOffset;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	private int mTouchSlop;
	private SwipeListener mSwipeListener;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeLayout);
		mDragEdge = a.getInt(R.styleable.SwipeLayout_drag_edge, EDGE_RIGHT);
		mShowMode = a.getInt(R.styleable.SwipeLayout_show_mode, MODE_PULL_OUT);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListener(SwipeListener listener) {
		mSwipeListener = listener;
	}

	public void open() {
		setOpen(true);
	}

	public void close() {
		setOpen(false);
	}

	private void setOpen(boolean open) {
		boolean changed = open != mOpen;
		mOpen = open;
		if (getWidth() > 0) {
			place(open ? openOffset() : 0);
		}
		if (changed && mSwipeListener != null) {
			if (open) {
				mSwipeListener.onOpen(this);
			} else {
				mSwipeListener.onClose(this);
			}
		}
	}

	private View backView() {
		return getChildAt(0);
	}

	// 完全打开时表层的偏移
	private int openOffset() {
		int width = backView().getMeasuredWidth();
		return mDragEdge == EDGE_RIGHT ? -width : width;
	}

	// 按偏移摆放表层和底层；关闭时底层隐藏，点不到
	private void place(int offset) {
		View back = backView(), surface = getChildAt(getChildCount() - 1);
		int w = getWidth(), h = getHeight(), bw = back.getMeasuredWidth();
		surface.layout(offset, 0, offset + w, h);
		int left;
		if (mDragEdge == EDGE_RIGHT) {
			left = mShowMode == MODE_PULL_OUT ? w + offset : w - bw;
		} else {
			left = mShowMode == MODE_PULL_OUT ? offset - bw : 0;
		}
		back.layout(left, 0, left + bw, h);
		back.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
		mOffset = offset;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		place(mDragging ? mOffset : mOpen ? openOffset() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 打开时点一下收起
		if (!track(ev) && ev.getAction() == MotionEvent.ACTION_UP && mOpen) {
			close();
		}
		return true;
	}

	private boolean track(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				int open = openOffset();
				int offset = (int) (mOffset + x - mLastX);
				place(Math.max(Math.min(offset, Math.max(0, open)), Math.min(0, open)));
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// 拖过一半就打开，否则收回
				setOpen(Math.abs(mOffset) * 2 > Math.abs(openOffset()));
				return true;
			}
			break;
		}
		return mDragging;
	}

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}
}
