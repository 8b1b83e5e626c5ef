/*
 * Loads a remote image into an ImageView. On a cache hit the image is shown at once; otherwise the
 * placeholder is shown, a pool thread downloads and caches the bitmap, and the main-thread handler
 * displays it. The view's tag holds the URL it currently wants, which lets a late download for a
 * reused view be dropped. Calls must come from the main thread because they touch the view
 * directly.
 */
package com.dorrolor.imagehelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片: 先显示默认图, 后台线程下载, 主线程显示, 内存缓存
 */
public class UrlImageViewHelper {
	/**
	 * The cache is sized by bitmap bytes, so it holds 8 MB of decoded pixels, not 8 entries, and
	 * evicts the least recently used bitmaps first.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * At most three downloads run at once, and further requests wait in a queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void setUrlDrawable(ImageView imageView, String url,
			int defaultResource) {
		setUrlDrawable(imageView, url, defaultResource, null);
	}

	public static void setUrlDrawable(final ImageView imageView, final String url,
			int defaultResource, final UrlImageViewCallback callback) {
		// 记录该控件当前要显示的地址, 旧请求回来时不覆盖
		imageView.setTag(url);
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			if (callback != null)
				callback.onLoaded(imageView, cached, url, true);
			return;
		}
		imageView.setImageResource(defaultResource);
		// Only strings starting with "http" are fetched, which includes https; anything else keeps
		// the placeholder. A failed download is not cached, so the next call tries again.
		if (url == null || !url.startsWith("http"))
			return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null)
					return;
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Drops the stale result when the view has since been asked for another
						// URL; the bitmap stays cached anyway.
						if (!url.equals(imageView.getTag()))
							return;
						imageView.setImageBitmap(bitmap);
						if (callback != null)
							callback.onLoaded(imageView, bitmap, url, false);
					}
				});
			}
		});
	}

	/**
	 * Returns null on any failure, including a stream the decoder cannot read.
	 */
	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
