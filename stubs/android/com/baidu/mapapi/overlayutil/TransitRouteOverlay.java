// 百度地图 SDK 示例 overlayutil 的替身: 公交路线覆盖物 (各段起点和终点连线)
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends OverlayManager {
	private TransitRouteLine mRouteLine;

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, true);
	}

	public void setData(TransitRouteLine line) {
		mRouteLine = line;
	}

	@Override
	void createMarkers() {
		for (TransitRouteLine.TransitStep step : mRouteLine.getAllStep()) {
			mMarkers.add(new Marker(step.getEntrace().getLocation(), step.getEntrace().getTitle()));
			mMarkers.add(new Marker(step.getExit().getLocation(), step.getExit().getTitle()));
		}
	}
}
