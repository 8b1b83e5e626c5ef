/*
 * Reads bitmaps from a content Uri, a file path or a resource, downsampling the resource one to
 * the screen size, and recycles bitmaps behind null and already-recycled checks.
 */
package com.dorrolor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取与回收
 */
public class BitmapUtil {

	// 从 uri 读取图片
	public static Bitmap readBitMap(Context context, Uri uri) throws IOException {
		InputStream is = context.getContentResolver().openInputStream(uri);
		// The resolver can return null instead of throwing, so that case also becomes an
		// IOException.
		if (is == null)
			throw new IOException("无法打开 " + uri);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}

	// 读取本地文件, 不存在时返回 null
	public static Bitmap getImg(String path) {
		return BitmapFactory.decodeFile(path);
	}

	// 按屏幕大小缩小后读取资源图片
	public static Bitmap getSmallBitmap(Resources res, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opts);
		DisplayMetrics dm = res.getDisplayMetrics();
		int sample = 1;
		// Doubles the power-of-two sample size while halving once more still covers the screen in
		// both directions. For example, a 2160x3840 image on a 1080x1920 screen gets sample 2 and
		// decodes at 1080x1920.
		while (opts.outWidth / (sample * 2) >= dm.widthPixels
				&& opts.outHeight / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeResource(res, resId, opts);
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
