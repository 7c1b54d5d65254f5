/*
 * Shows a shop's address on the map. It runs a nearby place search for the address text passed in
 * the launching intent and draws the single hit as an overlay. The MapView's lifecycle calls are
 * forwarded from the activity's own, and the search object is released in onDestroy.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.ui.base.BaseActivity;

/**
 * 商家地址地图
 */
public class ShopDetailMapActivity extends BaseActivity implements OnGetPoiSearchResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private PoiSearch poiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail_map);
		// The launching intent must carry extras; a null bundle throws here.
		String address = getIntent().getExtras().getString("detail_adress");
		initTitleBar(address, null, null, null);
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();

		// 按地址检索
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		// Searches within 50 km around the stored position, which is (0, 0) when no fix was found,
		// and asks for one result on the first page.
		poiSearch.searchNearby((new PoiNearbySearchOption())
				.location(MyApplication.getLatLng()).keyword(address)
				.radius(50000).pageCapacity(1).pageNum(0));
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("未找到该地址");
			return;
		}
		PoiOverlay overlay = new PoiOverlay(mBaiduMap);
		overlay.setData(result);
		overlay.addToMap();
		// Moves the camera so all placed markers fit on screen.
		overlay.zoomToSpan();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		poiSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
