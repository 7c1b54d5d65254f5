// 百度地图 SDK 的替身: 地点信息
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Only four fields; the SDK's PoiInfo also has city and phoneNum.
 */
public class PoiInfo {
	public String uid;
	public String name;
	public String address;
	public LatLng location;

	public PoiInfo(String uid, String name, String address, double lat, double lng) {
		this.uid = uid;
		this.name = name;
		this.address = address;
		this.location = new LatLng(lat, lng);
	}
}
