// 百度地图 SDK 示例 overlayutil 的替身: 地点检索结果的覆盖物
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

public class PoiOverlay extends OverlayManager {
	private PoiResult mPoiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap, false);
	}

	public void setData(PoiResult poiResult) {
		mPoiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return mPoiResult;
	}

	@Override
	void createMarkers() {
		for (PoiInfo poi : mPoiResult.getAllPoi()) {
			mMarkers.add(new Marker(poi.location, poi.name));
		}
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		int index = mMarkers.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}

	/** 点击第 index 个地点, 子类重写 */
	public boolean onPoiClick(int index) {
		return false;
	}
}
