// 百度地图 SDK 示例 overlayutil 的替身: 覆盖物基类, 把一组标记点加到地图上
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	final BaiduMap mBaiduMap;
	private final boolean line;
	final List<Marker> mMarkers = new ArrayList<Marker>();

	OverlayManager(BaiduMap baiduMap, boolean line) {
		mBaiduMap = baiduMap;
		this.line = line;
	}

	/** 子类由数据给出标记点 */
	abstract void createMarkers();

	public final void addToMap() {
		mMarkers.clear();
		createMarkers();
		mBaiduMap.addMarkers(mMarkers, line);
	}

	public final void zoomToSpan() {
		mBaiduMap.zoomTo(mMarkers);
	}

	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
