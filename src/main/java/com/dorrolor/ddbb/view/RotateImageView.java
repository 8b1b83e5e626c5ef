/*
 * ImageView whose RatateView sets an absolute clockwise rotation in degrees around the view's
 * pivot, replacing any earlier rotation.
 */
package com.dorrolor.ddbb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 首页方向盘图片，随圆形菜单一起转动
 */
public class RotateImageView extends ImageView {

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 转到 angle 度（顺时针） */
	public void RatateView(double angle) {
		setRotation((float) angle);
	}
}
