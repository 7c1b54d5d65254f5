/*
 * Holds process-wide app state: a shared FinalHttp, the current user and the last known device
 * position. onCreate installs a logged-out placeholder user and initialises the universal image
 * loader with defaults. It then fills the position from the newest cached fix among the enabled
 * location providers, and the static helpers read these fields afterwards.
 */
package com.velbevik.nanshaisland.app;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.briveto.net.fastdevelop.afinal.FinalHttp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velbevik.nanshaisland.entity.User;

public class MyApplication extends Application {

	private static FinalHttp finalHttp = new FinalHttp();
	private static User user;
	// 当前位置
	public static Coordinate coordinate;

	public static class Coordinate {
		public boolean isLocation;
		public double lon;
		public double lat;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 未登录时的空用户
		user = new User(null, null);
		// From here on user is never null, so isLogined and getCurrentUser work before any login.
		user.logout();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 取各定位方式中最近一次定位作为当前位置
		coordinate = new Coordinate();
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		long time = Long.MIN_VALUE;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			// Keeps the newest fix. Starting from Long.MIN_VALUE lets any fix win first, and on
			// equal times the later provider replaces it. With no fix at all, isLocation stays
			// false and lat/lon stay 0.
			if (location != null && location.getTime() >= time) {
				time = location.getTime();
				coordinate.isLocation = true;
				coordinate.lon = location.getLongitude();
				coordinate.lat = location.getLatitude();
			}
		}
	}

	public static FinalHttp getFinalHttp() {
		return finalHttp;
	}

	public static void login(Integer id, String userName, String nickName, String birthday,
			String portrainUrl, Integer score, boolean isSign, String sessionId) {
		user = new User(id, userName, nickName, birthday, portrainUrl, score, isSign, sessionId);
	}

	public static User getCurrentUser() {
		return user;
	}

	public static boolean isLogined() {
		return user.isLogined();
	}

	public static LatLng getLatLng() {
		return new LatLng(coordinate.lat, coordinate.lon);
	}

	/**
	 * 在地图上显示并居中当前位置
	 */
	public static void setMyLocation(BaiduMap baiduMap) {
		// Without a fix the map is left untouched.
		if (coordinate.isLocation) {
			baiduMap.setMyLocationData(new MyLocationData.Builder()
					.latitude(coordinate.lat).longitude(coordinate.lon).build());
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(getLatLng()));
		}
	}
}
