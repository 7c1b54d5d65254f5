// 百度地图 SDK 的替身: 输入建议参数 (城市不参与替身的检索)
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
	String keyword = "";

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		return this;
	}
}
