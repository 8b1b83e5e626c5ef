// Stand-in for Baidu's LocationClient: after start() it reports the position of the settings coach.lat / coach.lng on the main thread.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The options are ignored here, while the library applies them (GPS, coordinate type, address)
	 * to its fixes.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 默认: 上海人民广场
				BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("coach.lat", "31.2304")),
						Double.parseDouble(System.getProperty("coach.lng", "121.4737")));
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					if (started) {
						l.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
