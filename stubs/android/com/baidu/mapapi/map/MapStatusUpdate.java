// 百度地图 SDK 的替身: 地图状态变化 (移动中心点)
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng center;

	MapStatusUpdate(LatLng center) {
		this.center = center;
	}
}
