// 百度地图 SDK 的替身: 路线规划, 由起终点名称在南沙地点表 (Places) 中算出路线
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;

import java.util.Arrays;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	/** 两条公交路线: 直达, 及在途中地点换乘 */
	public void transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		// Routes come only from the local Places table instead of Baidu's online search, so a name
		// missing there gives RESULT_NOT_FOUND.
		PoiInfo a = Places.find(option.from.name), b = Places.find(option.to.name);
		if (a == null || b == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.lines = Arrays.asList(transit(a, b), transit(a, via(a, b), b));
		}
		Places.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetTransitRouteResult(result);
			}
		});
	}

	/** 一条驾车路线, 经过途中地点 */
	public void drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		PoiInfo a = Places.find(option.from.name), b = Places.find(option.to.name);
		if (a == null || b == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.lines = Arrays.asList(driving(a, via(a, b), b));
		}
		Places.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetDrivingRouteResult(result);
			}
		});
	}

	private static TransitRouteLine transit(PoiInfo... stops) {
		TransitRouteLine line = new TransitRouteLine();
		for (int i = 1; i < stops.length; i++) {
			PoiInfo a = stops[i - 1], b = stops[i];
			// Bus line names are made up from a hash of the two stop names rather than taken from
			// real transit data.
			String bus = "南沙" + (1 + Math.abs((a.name + b.name).hashCode()) % 30) + "路";
			TransitStep step = new TransitStep();
			step.type = TransitStep.TransitRouteStepType.BUSLINE;
			step.vehicle = new VehicleInfo(bus);
			step.instructions = "乘坐" + bus + "，从" + a.name + "上车，到" + b.name + "下车";
			add(line, step, a, b, road(a, b), 5);
		}
		PoiInfo end = stops[stops.length - 1];
		TransitStep walk = new TransitStep();
		walk.type = TransitStep.TransitRouteStepType.WALKING;
		walk.instructions = "步行200米到达" + end.name;
		add(line, walk, end, end, 200, 1.2);
		return line;
	}

	private static DrivingRouteLine driving(PoiInfo... stops) {
		DrivingRouteLine line = new DrivingRouteLine();
		for (int i = 1; i < stops.length; i++) {
			PoiInfo a = stops[i - 1], b = stops[i];
			DrivingStep step = new DrivingStep();
			step.entraceInstructions = "从" + a.name + "出发";
			step.exitInstructions = "到达" + b.name;
			step.instructions = step.entraceInstructions + "，行驶" + road(a, b) + "米，" + step.exitInstructions;
			add(line, step, a, b, road(a, b), 10);
		}
		return line;
	}

	/** speed: 米/秒 */
	private static <T extends RouteStep> void add(RouteLine<T> line, T step, PoiInfo a, PoiInfo b, int distance, double speed) {
		step.entrace = new RouteNode(a.name, a.location);
		step.exit = new RouteNode(b.name, b.location);
		step.distance = distance;
		step.duration = (int) (distance / speed);
		line.steps.add(step);
		line.distance += step.distance;
		line.duration += step.duration;
	}

	/** 道路距离按直线的 1.3 倍 */
	private static int road(PoiInfo a, PoiInfo b) {
		return (int) (Places.distance(a, b) * 1.3);
	}

	/** 绕行最少的另一个地点 */
	private static PoiInfo via(PoiInfo a, PoiInfo b) {
		PoiInfo best = null;
		for (PoiInfo p : Places.ALL) {
			if (p != a && p != b && (best == null
					|| Places.distance(a, p) + Places.distance(p, b) < Places.distance(a, best) + Places.distance(best, b))) {
				best = p;
			}
		}
		return best;
	}
}
