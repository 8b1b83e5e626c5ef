// Stand-in for Baidu's BaiduMapOptions: only the starting map status is used.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

	MapStatus mapStatus = new MapStatus.Builder().build();

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}

	/**
	 * Ignored here, as is zoomControlsEnabled; the library shows or hides these controls.
	 */
	public BaiduMapOptions compassEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}
}
