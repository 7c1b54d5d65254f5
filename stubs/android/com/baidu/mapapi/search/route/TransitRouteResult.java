// 百度地图 SDK 的替身: 公交路线结果
package com.baidu.mapapi.search.route;

public class TransitRouteResult extends RouteResult<TransitRouteLine> {
}
