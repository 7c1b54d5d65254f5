// 百度地图 SDK 的替身: 路线中的一段
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

class RouteStep {
	String instructions;
	RouteNode entrace, exit;
	int distance, duration;

	public String getInstructions() {
		return instructions;
	}

	public RouteNode getEntrace() {
		return entrace;
	}

	public RouteNode getExit() {
		return exit;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}
}
