// 百度地图 SDK 的替身: 地图视图, 在空白底上画出 BaiduMap 的标记点和连线, 点击标记点回调
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFF2EFE9);
		paint.setStrokeWidth(6);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub, whereas Baidu's MapView shows or hides its zoom buttons.
	 */
	public void showZoomControls(boolean show) {
	}

	/**
	 * These lifecycle calls do nothing here, unlike Baidu's MapView, which pauses, resumes and
	 * frees the map with them.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	private float x(LatLng p) {
		return getWidth() / 2f + (float) ((p.longitude - map.center.longitude) / map.span) * Math.min(getWidth(), getHeight());
	}

	private float y(LatLng p) {
		return getHeight() / 2f - (float) ((p.latitude - map.center.latitude) / map.span) * Math.min(getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0xFF3385FF);
		for (List<Marker> line : map.lines) {
			for (int i = 1; i < line.size(); i++) {
				LatLng a = line.get(i - 1).getPosition(), b = line.get(i).getPosition();
				canvas.drawLine(x(a), y(a), x(b), y(b), paint);
			}
		}
		paint.setColor(Color.RED);
		for (Marker m : map.markers) {
			canvas.drawCircle(x(m.getPosition()), y(m.getPosition()), 12, paint);
		}
		if (map.myLocationEnabled && map.myLocation != null) {
			paint.setColor(Color.BLUE);
			canvas.drawCircle(x(map.myLocation), y(map.myLocation), 10, paint);
		}
	}

	/** 点击离手指最近 (48 像素内) 的标记点 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Marker hit = null;
			double best = 48;
			for (Marker m : map.markers) {
				double d = Math.hypot(x(m.getPosition()) - event.getX(), y(m.getPosition()) - event.getY());
				if (d < best) {
					best = d;
					hit = m;
				}
			}
			if (hit != null) map.performMarkerClick(hit);
		}
		return true;
	}
}
