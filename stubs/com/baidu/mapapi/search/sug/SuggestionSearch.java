// Stand-in for Baidu's SuggestionSearch: the app registers a listener but sends it no request.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
	}

	public void destroy() {
	}
}
