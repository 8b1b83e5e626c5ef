/*
 * Displays one image full screen from the URL passed as the "path" extra, showing the default
 * drawable while it loads. PhotoViewAttacher adds zoom gestures to the ImageView, and a single tap
 * on the photo closes the activity.
 */
package com.zendabex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewHelper;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @ClassName: ShowPhotoViewActivity
 * @Description: 图片详情展示
 */
public class ShowPhotoViewActivity extends MBaseActivity {
	private PhotoViewAttacher mAttacher;
	private ImageView iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or the window feature
		// cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_big_photo);
		String url = getIntent().getStringExtra("path");
		iv = (ImageView) findViewById(R.id.iv_photo);
		UrlImageViewHelper.setUrlDrawable(iv, url,
				R.drawable.aio_image_default);
		mAttacher = new PhotoViewAttacher(iv);
		// 单击图片关闭
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
	}
}
