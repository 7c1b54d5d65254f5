/*
 * Reuses SpecialityFragment's web page screen with its own title and page.
 */
package com.velbevik.nanshaisland.ui.fragment;

/**
 * 南沙天气(网页)
 */
public class WeatherFragment extends SpecialityFragment {

	public WeatherFragment() {
		TITLE = "南沙天气";
		url = "http://m.weather.com.cn/mweather/101280101.shtml";
	}
}
