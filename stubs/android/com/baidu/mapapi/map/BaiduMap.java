// 百度地图 SDK 的替身: 地图内容 (标记点, 连线, 中心与范围, 我的位置), 由 MapView 画出
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();
	final List<List<Marker>> lines = new ArrayList<List<Marker>>();
	/** 默认显示南沙 */
	LatLng center = new LatLng(22.75, 113.58);
	/** 视图短边对应的经纬度跨度 */
	double span = 0.25;
	LatLng myLocation;
	boolean myLocationEnabled;
	private OnMarkerClickListener listener;
	private final View view;

	BaiduMap(View view) {
		this.view = view;
	}

	public void clear() {
		markers.clear();
		lines.clear();
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data.location;
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Only the centre is taken and it changes at once, whereas Baidu's animateMapStatus
		// animates the move and can also change the zoom.
		center = update.center;
		view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.listener = listener;
	}

	/** 覆盖物加到地图上, line 为 true 时依次连线 */
	public void addMarkers(List<Marker> list, boolean line) {
		markers.addAll(list);
		if (line) lines.add(new ArrayList<Marker>(list));
		view.invalidate();
	}

	/** 缩放到能看见这些点 */
	public void zoomTo(List<Marker> list) {
		if (list.isEmpty()) return;
		double n = -90, s = 90, e = -180, w = 180;
		for (Marker m : list) {
			n = Math.max(n, m.getPosition().latitude);
			s = Math.min(s, m.getPosition().latitude);
			e = Math.max(e, m.getPosition().longitude);
			w = Math.min(w, m.getPosition().longitude);
		}
		center = new LatLng((n + s) / 2, (e + w) / 2);
		span = Math.max(Math.max(n - s, e - w) * 1.2, 0.01);
		view.invalidate();
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	/** 点击标记点 (MapView 的点击也走这里) */
	public boolean performMarkerClick(Marker marker) {
		return listener != null && listener.onMarkerClick(marker);
	}
}
