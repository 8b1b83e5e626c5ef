// Stand-in for Baidu's PoiSearch: keyword search over the stand-in place list, 10 places a page.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

public class PoiSearch {

	private static final int PAGE_SIZE = 10;
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
	}

	public void searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo p : Places.all()) {
			if (Places.inCity(p, option.city) && (p.name.contains(option.keyword) || p.address.contains(option.keyword))) {
				found.add(p);
			}
		}
		int from = Math.min(found.size(), option.pageNum * PAGE_SIZE);
		final PoiResult result = new PoiResult(new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE))));
		Places.answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(result);
			}
		});
	}
}
