// 百度地图 SDK 的替身: 公交车次信息
package com.baidu.mapapi.search.core;

public class VehicleInfo {
	private final String title;

	public VehicleInfo(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
