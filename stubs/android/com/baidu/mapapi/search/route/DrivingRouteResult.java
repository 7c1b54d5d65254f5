// 百度地图 SDK 的替身: 驾车路线结果
package com.baidu.mapapi.search.route;

public class DrivingRouteResult extends RouteResult<DrivingRouteLine> {
}
