// 百度地图 SDK 的替身: 输入建议结果
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
	/**
	 * Only key; the SDK's also has city.
	 */
	public static class SuggestionInfo {
		public String key;
	}

	final List<SuggestionInfo> suggestions = new ArrayList<SuggestionInfo>();

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
