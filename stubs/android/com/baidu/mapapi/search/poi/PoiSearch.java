// 百度地图 SDK 的替身: 地点检索, 从南沙地点表 (Places) 中按名称查找
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	/** 名称包含关键字的地点, 按页返回 */
	public void searchNearby(PoiNearbySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo p : Places.ALL) {
			if (p.name.contains(option.keyword)) found.add(p);
		}
		final PoiResult result = new PoiResult();
		int from = option.pageNum * option.pageCapacity;
		if (from >= found.size()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.pois.addAll(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
		}
		Places.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetPoiResult(result);
			}
		});
	}

	public void searchPoiDetail(PoiDetailSearchOption option) {
		final PoiDetailResult result = new PoiDetailResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		for (PoiInfo p : Places.ALL) {
			if (p.uid.equals(option.uid)) {
				result.error = SearchResult.ERRORNO.NO_ERROR;
				result.name = p.name;
				result.address = p.address;
			}
		}
		Places.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetPoiDetailResult(result);
			}
		});
	}
}
