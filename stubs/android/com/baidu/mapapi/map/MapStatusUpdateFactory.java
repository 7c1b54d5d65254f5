// 百度地图 SDK 的替身: 地图状态变化的工厂
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng center) {
		return new MapStatusUpdate(center);
	}
}
