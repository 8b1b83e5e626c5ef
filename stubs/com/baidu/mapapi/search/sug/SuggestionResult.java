// Stand-in for Baidu's SuggestionResult; the app requests no suggestions, so none is ever made.
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {

	public static class SuggestionInfo {
		public String key;
	}

	private List<SuggestionInfo> suggestions;

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
