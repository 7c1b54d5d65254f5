// 百度地图 SDK 的替身: 步行路线结果 (应用不检索步行)
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
