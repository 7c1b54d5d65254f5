// 百度地图 SDK 的替身: 路线结果的共同部分
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

class RouteResult<L> extends SearchResult {
	List<L> lines;

	public List<L> getRouteLines() {
		return lines;
	}

	/** 替身的起终点没有歧义, 没有建议 */
	public Object getSuggestAddrInfo() {
		return null;
	}
}
