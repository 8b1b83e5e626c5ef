/*
 * Shows a bitmap under a shade with a round window in the middle, lets a finger drag the bitmap,
 * and cuts out what the window shows. fit resets mMatrix to a centred scale when the bitmap or the
 * size changes; drags add translations to the matrix, and toRoundBitmap reuses it.
 */
package com.dorrolor.ddbb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪头像：图片上叠一个圆形裁剪框，拖动图片选取区域
 */
public class CutPicView extends View {

	private Bitmap mBitmap;
	private Matrix mMatrix = new Matrix();
	private Path mOutside = new Path();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint mShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastX, mLastY;

	public CutPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadePaint.setColor(0x99000000);
		mFramePaint.setColor(0xffffffff);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		fit();
		invalidate();
	}

	// 裁剪框半径
	private float radius() {
		// The window radius is 40% of the shorter side, so a 500 px wide view gives 200 px.
		return Math.min(getWidth(), getHeight()) * 0.4f;
	}

	// 图片居中，尽量完整显示，且至少盖满裁剪框
	private void fit() {
		mMatrix.reset();
		// A bitmap set before layout is fitted later, when onSizeChanged calls fit.
		if (mBitmap == null || getWidth() == 0) {
			return;
		}
		int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
		// The bitmap is scaled to fit the view, but never so small that it fails to cover the
		// window: a 1000x500 bitmap in a 500x800 view would fit at 0.5, but a 400 px window needs
		// 0.8.
		float scale = Math.max(Math.min((float) getWidth() / bw, (float) getHeight() / bh),
				Math.max(2 * radius() / bw, 2 * radius() / bh));
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - bw * scale) / 2, (getHeight() - bh * scale) / 2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 框外变暗的区域只随尺寸变化
		mOutside.reset();
		mOutside.addCircle(w / 2f, h / 2f, radius(), Path.Direction.CW);
		// The inverse fill covers everything outside the circle.
		mOutside.setFillType(Path.FillType.INVERSE_WINDING);
		fit();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		canvas.drawPath(mOutside, mShadePaint);
		canvas.drawCircle(cx, cy, radius(), mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			invalidate();
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}

	/**
	 * 裁剪框内的圆形图片，框外透明
	 */
	public Bitmap toRoundBitmap() {
		if (mBitmap == null) {
			return null;
		}
		int d = Math.round(2 * radius());
		Bitmap output = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(mPaint);
		// The disc acts as a mask: SRC_IN keeps bitmap pixels only inside it, and the corners stay
		// transparent.
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Matrix matrix = new Matrix(mMatrix);
		// This shift moves the window's centre onto the centre of the output, at the same scale.
		matrix.postTranslate(d / 2f - getWidth() / 2f, d / 2f - getHeight() / 2f);
		canvas.drawBitmap(mBitmap, matrix, paint);
		return output;
	}
}
