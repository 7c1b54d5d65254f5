// 百度地图 SDK 的替身: 城市信息
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
}
