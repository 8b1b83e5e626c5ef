/*
 * Downloads an installer on a new thread into the app's files directory, broadcasting progress
 * percentages and then the file's path. All broadcasts share one action and are limited to this
 * app's package; the KEY extra says whether an intent carries progress or the finished file.
 */
package com.zendabex.app.update;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包, 通过广播 com.dorrolor.action 通知进度和下载完成的文件
 */
public class DownAppFile {
	private static final String ACTION = "com.dorrolor.action";
	private static final String KEY = "com.dorrolor.action.key";
	private static final String PROGRESS = "com.dorrolor.action.progress";
	private static final String FINISH = "com.dorrolor.action.finish";

	private Context context;

	public DownAppFile(Context context) {
		// Uses the application context so the thread does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public void downFile(final String url) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File dir = context.getExternalFilesDir(null);
					if (dir == null)
						dir = context.getFilesDir();
					// The name is fixed, so each download overwrites the previous file.
					File file = new File(dir, "coach.apk");
					conn = (HttpURLConnection) new URL(url).openConnection();
					int total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len, done = 0, last = -1;
					while ((len = is.read(buf)) != -1) {
						out.write(buf, 0, len);
						done += len;
						// The long multiply avoids int overflow; for example, 30,000,000 bytes
						// times 100 exceeds the int range. An unknown length of -1 keeps progress
						// at 0, and since only changes are sent there are at most 101 progress
						// broadcasts.
						int progress = total > 0 ? (int) (done * 100L / total) : 0;
						if (progress != last) {
							last = progress;
							context.sendBroadcast(intent(PROGRESS).putExtra(
									"progress_key", progress));
						}
					}
					out.close();
					is.close();
					context.sendBroadcast(intent(FINISH).putExtra("finish_key",
							file.getAbsolutePath()));
				} catch (Exception e) {
					// Any failure is only logged, so no finish broadcast is sent.
					Log.e("DownAppFile", e.toString());
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}

	// MainActivity 的广播接收者按 KEY 区分进度和完成
	private Intent intent(String what) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(KEY, what);
		return intent;
	}
}
