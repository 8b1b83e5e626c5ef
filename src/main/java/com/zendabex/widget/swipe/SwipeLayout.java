/*
 * A row that slides its last child left to reveal its first child. Touches from both the intercept
 * hook and the touch hook run through track, which decides when a horizontal drag starts and moves
 * the surface by the finger's delta. On release, track settles the row open or closed through
 * setOpen. place does all positioning from a single offset kept in mOffset, which ranges from
 * openOffset to 0, and the listener hears only real state changes.
 */
package com.zendabex.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可横向滑开的列表行。第一个子 View 是底层（如删除按钮），最后一个是表层。
 * 向左拖过底层宽度的一半松手即打开（底层随表层从右边拉出），也可调用 open()/close()。
 */
public class SwipeLayout extends FrameLayout {

	/**
	 * The settled state, whereas mOffset can sit anywhere in between while a drag is in progress.
	 */
	private boolean mOpen;
	// 表层当前的横向偏移
	private int mOffset;
	/**
	 * mLastX is the previous move's x, so each move shifts the surface by its own delta rather
	 * than by the whole distance from the down point.
	 */
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	private int mTouchSlop;
	private SwipeListener mSwipeListener;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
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
		// Taken before mOpen is overwritten, so the listener fires only on a real change; close()
		// on an already closed row stays silent.
		boolean changed = open != mOpen;
		mOpen = open;
		// Before the first layout the width is 0, so positioning is left to onLayout, which reads
		// mOpen.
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
		// With a back child 160px wide this gives -160, the leftmost position the surface may
		// reach.
		return -backView().getMeasuredWidth();
	}

	// 按偏移摆放表层和底层；关闭时底层隐藏，点不到
	private void place(int offset) {
		View back = backView(), surface = getChildAt(getChildCount() - 1);
		int w = getWidth(), h = getHeight(), bw = back.getMeasuredWidth();
		surface.layout(offset, 0, offset + w, h);
		// The back child starts at the surface's right edge. With width 720 and offset -160, the
		// surface spans -160..560 and the back 560..720; at offset 0 the back lies at 720..880,
		// off to the right.
		int left = w + offset;
		back.layout(left, 0, left + bw, h);
		back.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
		mOffset = offset;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// During a drag the current offset is kept, so a relayout does not snap the row. Only the
		// first and last child are positioned, always through place.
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
		// Always returns true, so this view keeps receiving the rest of any gesture whose down
		// event reached it.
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
			// A drag starts only once the finger passes the touch slop and moves more sideways
			// than vertically, which leaves vertical swipes to the parent.
			if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				// Once the row is being dragged, the parent can no longer take the gesture over.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				int open = openOffset();
				int offset = (int) (mOffset + x - mLastX);
				// The offset is clamped to openOffset..0. With mOffset at -150, a 30px move left
				// gives -180, which is held at -160 for a 160px back.
				place(Math.max(Math.min(offset, 0), open));
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// 拖过一半就打开，否则收回
				setOpen(Math.abs(mOffset) * 2 > Math.abs(openOffset()));
				// "Half" means strictly more than half: with a 160px back, -81 opens and -80
				// closes. Returning true consumes the up, so onTouchEvent does not treat it as a
				// tap.
				return true;
			}
			break;
		}
		// From the intercept hook, true takes the gesture away from the children once dragging has
		// begun.
		return mDragging;
	}

	/**
	 * Called from setOpen when the row's state changes, whether through a drag, a tap, open() or
	 * close().
	 */
	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}
}
