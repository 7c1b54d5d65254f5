// 百度地图 SDK 的替身: 路线起终点 (按地点名称)
package com.baidu.mapapi.search.route;

public class PlanNode {
	final String name;

	private PlanNode(String name) {
		this.name = name;
	}

	/**
	 * The city is ignored and only the place name kept, unlike the Baidu SDK, where the city also
	 * helps locate the place.
	 */
	public static PlanNode withCityNameAndPlaceName(String city, String placeName) {
		return new PlanNode(placeName);
	}
}
