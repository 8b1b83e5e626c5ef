// Stand-in for Baidu's BaiduMap: keeps markers, info window, location and status, and calls the click listeners.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();
	InfoWindow infoWindow;
	MyLocationData myLocationData;
	MapStatus mapStatus;
	private final MapView view;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view, MapStatus mapStatus) {
		this.view = view;
		this.mapStatus = mapStatus;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target, mapStatus.zoom);
		view.invalidate();
	}

	/**
	 * Jumps at once with no animation, unlike the library, which animates the move.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Marker addOverlay(OverlayOptions options) {
		// Only MarkerOptions get through this cast, and a Marker comes back, whereas the library
		// takes any overlay options and returns an Overlay.
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		infoWindow = null;
		view.invalidate();
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		view.invalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.invalidate();
	}

	/** 测试用: 在 point 处点一下地图. 24 像素内最上面的标记收到点击, 否则地图收到点击. */
	public void performClick(LatLng point) {
		Marker hit = null;
		for (Marker m : markers) {
			double dy = pixelsPerDegree() * (m.getPosition().latitude - point.latitude);
			double dx = pixelsPerDegree() * (m.getPosition().longitude - point.longitude) * Math.cos(Math.toRadians(point.latitude));
			if (Math.hypot(dx, dy) <= 24 && (hit == null || m.options.zIndex >= hit.options.zIndex)) {
				hit = m;
			}
		}
		if (hit != null) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick(hit);
			}
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	// 级别 z 时一像素约 2^(18-z) 米
	double pixelsPerDegree() {
		return 111320 / Math.pow(2, 18 - mapStatus.zoom);
	}
}
