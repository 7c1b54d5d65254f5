// 百度地图 SDK 的替身: 驾车路线
package com.baidu.mapapi.search.route;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	public static class DrivingStep extends RouteStep {
		String entraceInstructions, exitInstructions;

		public String getEntraceInstructions() {
			return entraceInstructions;
		}

		public String getExitInstructions() {
			return exitInstructions;
		}
	}
}
