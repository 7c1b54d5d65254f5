// 百度地图 SDK 的替身: 输入建议, 给出南沙地点表 (Places) 中包含输入文字的名称
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public void requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		for (PoiInfo p : Places.ALL) {
			if (p.name.contains(option.keyword)) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = p.name;
				result.suggestions.add(info);
			}
		}
		Places.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetSuggestionResult(result);
			}
		});
	}
}
