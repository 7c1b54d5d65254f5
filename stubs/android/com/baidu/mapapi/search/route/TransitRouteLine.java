// 百度地图 SDK 的替身: 公交路线
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.VehicleInfo;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
	public static class TransitStep extends RouteStep {
		/**
		 * Lacks the SDK's SUBWAY step type.
		 */
		public enum TransitRouteStepType {
			BUSLINE, WALKING
		}

		TransitRouteStepType type;
		VehicleInfo vehicle;

		public TransitRouteStepType getStepType() {
			return type;
		}

		/** 步行段为 null */
		public VehicleInfo getVehicleInfo() {
			return vehicle;
		}
	}
}
