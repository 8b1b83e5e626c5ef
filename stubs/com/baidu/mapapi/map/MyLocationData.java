// Stand-in for Baidu's MyLocationData: the device position the map marks.
package com.baidu.mapapi.map;

public class MyLocationData {

	final double latitude;
	final double longitude;

	MyLocationData(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static class Builder {
		private double latitude;
		private double longitude;

		// 地图只画固定大小的定位点, 精度不用
		public Builder accuracy(float accuracy) {
			// Accuracy is dropped here; Baidu's MyLocationData keeps it for the accuracy circle.
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude, longitude);
		}
	}
}
