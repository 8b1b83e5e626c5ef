// Stand-in for Baidu's ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult extends GeoCodeResult {

	ReverseGeoCodeResult(LatLng location, String address) {
		super(location, address);
	}
}
