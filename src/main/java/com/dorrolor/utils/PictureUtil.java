/*
 * Writes bitmaps to files. transImage shrinks proportionally and saves a JPEG, and saveBitmapFile
 * saves a PNG unchanged; both go through one save helper that always closes the stream.
 */
package com.dorrolor.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩保存
 */
public class PictureUtil {

	// 等比缩小到 width x height 以内, 按 quality 压缩成 jpg 保存
	public static void transImage(Bitmap bitmap, String outPath, int width,
			int height, int quality) throws IOException {
		if (bitmap == null)
			throw new IOException("图片为空");
		// Never enlarges. For example, 2000x1000 into 800x800 gives scale min(0.4, 0.8) = 0.4, so
		// 800x400; max(1, ...) keeps a tiny result at least one pixel wide and high.
		float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		save(scaled, outPath, Bitmap.CompressFormat.JPEG, quality);
		// The scaling call can hand back the source itself when the size is unchanged, and the
		// caller's bitmap must not be recycled.
		if (scaled != bitmap) {
			scaled.recycle();
		}
	}

	public static void saveBitmapFile(Bitmap bitmap, String path) throws IOException {
		if (bitmap == null)
			throw new IOException("图片为空");
		// PNG keeps the transparent corners of a round crop.
		save(bitmap, path, Bitmap.CompressFormat.PNG, 100);
	}

	private static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(format, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
