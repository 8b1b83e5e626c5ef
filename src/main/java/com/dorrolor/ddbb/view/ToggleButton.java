package com.dorrolor.ddbb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorrolor.zendabex.coach.R;

/**
 * 开关按钮：点击切换并回调 OnToggleChanged；setToggleOn/Off 只改显示，不回调
 */
public class ToggleButton extends View {

	private boolean mOn;
	// 圆点位置，0 为关（左），1 为开（右）
	private float mSpot;
	private int mOnColor, mOffColor, mOffBorderColor, mSpotColor;
	private float mBorderWidth;
	private boolean mAnimate;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private OnToggleChanged mListener;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
		mOnColor = a.getColor(R.styleable.ToggleButton_onColor, 0xff4cd864);
		mOffColor = a.getColor(R.styleable.ToggleButton_offColor, 0xffffffff);
		mOffBorderColor = a.getColor(R.styleable.ToggleButton_offBorderColor, 0xffdadbda);
		mSpotColor = a.getColor(R.styleable.ToggleButton_spotColor, 0xffffffff);
		mBorderWidth = a.getDimension(R.styleable.ToggleButton_borderWidth,
				2 * getResources().getDisplayMetrics().density);
		mAnimate = a.getBoolean(R.styleable.ToggleButton_animate, true);
		a.recycle();
		setClickable(true);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	public void setToggleOn() {
		setToggle(true, false);
	}

	public void setToggleOff() {
		setToggle(false, false);
	}

	@Override
	public boolean performClick() {
		setToggle(!mOn, mAnimate);
		if (mListener != null) {
			mListener.onToggle(mOn);
		}
		return super.performClick();
	}

	private void setToggle(boolean on, boolean animate) {
		mOn = on;
		float target = on ? 1 : 0;
		if (!animate) {
			mSpot = target;
			invalidate();
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(mSpot, target).setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mSpot = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mOn ? mOnColor : mOffBorderColor);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		if (!mOn) {
			mRect.inset(mBorderWidth, mBorderWidth);
			mPaint.setColor(mOffColor);
			canvas.drawRoundRect(mRect, r - mBorderWidth, r - mBorderWidth, mPaint);
		}
		// 圆点带一圈边框色，关时在白底上也看得见
		float cx = r + (w - h) * mSpot;
		mPaint.setColor(mOffBorderColor);
		canvas.drawCircle(cx, r, r, mPaint);
		mPaint.setColor(mSpotColor);
		canvas.drawCircle(cx, r, r - mBorderWidth, mPaint);
	}

	public interface OnToggleChanged {
		public void onToggle(boolean on);
	}
}
