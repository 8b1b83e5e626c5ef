// Stand-in for Baidu's GeoCoder: answers from the stand-in place list (address or name match; reverse gives the nearest place's address).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
	}

	public void geocode(GeoCodeOption option) {
		PoiInfo found = null;
		for (PoiInfo p : Places.all()) {
			if (found == null && Places.inCity(p, option.city) && option.address != null
					&& (p.name.contains(option.address) || p.address.contains(option.address) || option.address.contains(p.name))) {
				found = p;
			}
		}
		final GeoCodeResult result = found == null ? new GeoCodeResult(null, null) : new GeoCodeResult(found.location, found.address);
		Places.answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng at = option.location;
		PoiInfo nearest = null;
		double best = Double.MAX_VALUE;
		for (PoiInfo p : Places.all()) {
			double dy = p.location.latitude - at.latitude;
			double dx = (p.location.longitude - at.longitude) * Math.cos(Math.toRadians(at.latitude));
			if (dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				nearest = p;
			}
		}
		// Any point gets the nearest listed place's address and no error, however far away it is;
		// Baidu's service returns the address at the point itself.
		final ReverseGeoCodeResult result = nearest == null ? new ReverseGeoCodeResult(null, null) : new ReverseGeoCodeResult(at, nearest.address);
		Places.answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}
}
