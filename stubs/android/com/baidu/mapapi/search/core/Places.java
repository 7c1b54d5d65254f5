// 百度地图 SDK 替身的数据: 南沙区的地点表 (替代远程检索服务), 及主线程回调
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public final class Places {
	public static final List<PoiInfo> ALL = Arrays.asList(
			new PoiInfo("ns01", "南沙天后宫", "广州市南沙区南沙街大角山东南麓", 22.7484, 113.6182),
			new PoiInfo("ns02", "大角山海滨公园", "广州市南沙区南沙街大角山路", 22.7570, 113.6110),
			new PoiInfo("ns03", "南沙客运港", "广州市南沙区港前大道南162号", 22.7588, 113.6070),
			new PoiInfo("ns04", "南沙大酒店", "广州市南沙区南沙街海滨路", 22.7530, 113.6150),
			new PoiInfo("ns05", "蕉门公园", "广州市南沙区进港大道", 22.7990, 113.5290),
			new PoiInfo("ns06", "南沙区政府", "广州市南沙区凤凰大道1号", 22.8016, 113.5253),
			new PoiInfo("ns07", "南沙汽车客运站", "广州市南沙区环市大道中", 22.7880, 113.5350),
			new PoiInfo("ns08", "金洲地铁站", "广州市南沙区金岭北路", 22.7930, 113.5640),
			new PoiInfo("ns09", "黄山鲁森林公园", "广州市南沙区黄阁镇", 22.8150, 113.5800),
			new PoiInfo("ns10", "南沙湿地公园", "广州市南沙区万顷沙镇新垦十八涌", 22.6210, 113.6430),
			new PoiInfo("ns11", "百万葵园", "广州市南沙区万顷沙镇", 22.6780, 113.5570));

	/** 按名称找地点: 先全名, 再包含 */
	public static PoiInfo find(String name) {
		if (name == null || name.length() == 0) return null;
		for (PoiInfo p : ALL) if (p.name.equals(name)) return p;
		for (PoiInfo p : ALL) if (p.name.contains(name)) return p;
		return null;
	}

	/** 两点间的直线距离 (米) */
	public static double distance(PoiInfo a, PoiInfo b) {
		double dy = (a.location.latitude - b.location.latitude) * 110540;
		double dx = (a.location.longitude - b.location.longitude) * 111320 * Math.cos(Math.toRadians(a.location.latitude));
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** 在主线程回调 */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
