/*
 * Keeps one shared memory cache of resource bitmaps keyed by resource id. Misses are loaded at
 * screen-scaled size through BitmapUtil.getSmallBitmap.
 */
package com.dorrolor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 资源图片加载, 带内存缓存
 */
public class ImageLoader {
	private static ImageLoader instance;
	private LruCache<Integer, Bitmap> cache = new LruCache<Integer, Bitmap>(
			8 * 1024 * 1024) {
		@Override
		protected int sizeOf(Integer key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public Bitmap loadBitmap(Context context, int resId) {
		Bitmap bitmap = cache.get(resId);
		// A bitmap recycled elsewhere is treated as a miss and replaced; a failed decode is not
		// cached.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapUtil.getSmallBitmap(context.getResources(), resId);
			if (bitmap != null) {
				cache.put(resId, bitmap);
			}
		}
		return bitmap;
	}
}
