// 百度地图 SDK 示例 overlayutil 的替身: 驾车路线覆盖物 (各段起点和终点连线)
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, true);
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	void createMarkers() {
		for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
			mMarkers.add(new Marker(step.getEntrace().getLocation(), step.getEntrace().getTitle()));
			mMarkers.add(new Marker(step.getExit().getLocation(), step.getExit().getTitle()));
		}
	}
}
