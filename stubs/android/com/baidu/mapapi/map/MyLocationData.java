// 百度地图 SDK 的替身: 我的位置
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MyLocationData {
	public final LatLng location;

	MyLocationData(LatLng location) {
		this.location = location;
	}

	public static class Builder {
		private double lat, lng;

		public Builder latitude(double lat) {
			this.lat = lat;
			return this;
		}

		public Builder longitude(double lng) {
			this.lng = lng;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(new LatLng(lat, lng));
		}
	}
}
