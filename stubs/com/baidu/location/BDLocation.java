// Stand-in for Baidu's BDLocation: one position fix.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// 位置取自设置, 精确到点
	public float getRadius() {
		return 0;
	}
}
