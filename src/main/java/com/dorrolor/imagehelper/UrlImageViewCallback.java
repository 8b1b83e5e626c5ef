/*
 * Callback that tells which view got which bitmap and whether it came from the memory cache.
 */
package com.dorrolor.imagehelper;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 网络图片加载完成的回调
 */
public interface UrlImageViewCallback {
	public void onLoaded(ImageView imageView, Bitmap bitmap, String url,
			boolean loadedFromCache);
}
