// 百度地图 SDK 的替身: 检索结果基类
package com.baidu.mapapi.search.core;

public class SearchResult {
	/**
	 * Four codes only; the SDK's ERRORNO also has others, such as NETWORK_ERROR.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
