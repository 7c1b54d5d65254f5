// 百度地图 SDK 的替身: 路线的共同部分
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

class RouteLine<T> {
	List<T> steps = new ArrayList<T>();
	int distance, duration;

	public List<T> getAllStep() {
		return steps;
	}

	public void setSteps(List<T> steps) {
		this.steps = steps;
	}

	/** 米 */
	public int getDistance() {
		return distance;
	}

	/** 秒 */
	public int getDuration() {
		return duration;
	}
}
