/*
 * Switch drawn as a pill: green when on, white with a grey border when off, with a white knob at
 * the right end when on and the left end when off. performClick flips mOn and redraws before the
 * listener sees the new state.
 */
package com.dorrolor.ddbb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换并回调 OnToggleChanged；setToggleOn/Off 只改显示，不回调
 */
public class ToggleButton extends View {

	private static final int ON_COLOR = 0xff4cd864, OFF_COLOR = 0xffffffff, OFF_BORDER_COLOR = 0xffdadbda,
			SPOT_COLOR = 0xffffffff;
	private boolean mOn;
	private float mBorderWidth;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private OnToggleChanged mListener;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderWidth = 2 * getResources().getDisplayMetrics().density;
		setClickable(true);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	public void setToggleOn() {
		setToggle(true);
	}

	public void setToggleOff() {
		setToggle(false);
	}

	@Override
	public boolean performClick() {
		setToggle(!mOn);
		if (mListener != null) {
			mListener.onToggle(mOn);
		}
		return super.performClick();
	}

	private void setToggle(boolean on) {
		mOn = on;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 50x28 dp; resolveSize uses an exact spec as given and caps the
		// default at an AT_MOST limit.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the height, so the ends are semicircles and the knob's diameter
		// equals the height.
		float w = getWidth(), h = getHeight(), r = h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mOn ? ON_COLOR : OFF_BORDER_COLOR);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		if (!mOn) {
			// When off, a white pill inset by mBorderWidth is drawn over the grey one, leaving a
			// grey outline of that width.
			mRect.inset(mBorderWidth, mBorderWidth);
			mPaint.setColor(OFF_COLOR);
			canvas.drawRoundRect(mRect, r - mBorderWidth, r - mBorderWidth, mPaint);
		}
		// 圆点带一圈边框色，关时在白底上也看得见
		float cx = mOn ? w - r : r;
		mPaint.setColor(OFF_BORDER_COLOR);
		canvas.drawCircle(cx, r, r, mPaint);
		mPaint.setColor(SPOT_COLOR);
		canvas.drawCircle(cx, r, r - mBorderWidth, mPaint);
	}

	public interface OnToggleChanged {
		public void onToggle(boolean on);
	}
}
