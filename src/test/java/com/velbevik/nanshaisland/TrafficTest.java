/*
 * Covers the transit screen and the activities behind it. TrafficLineActivity lists route plans,
 * TrafficMapActivity shows the chosen plan's stops as markers, and TrafficLineInfo lists its
 * steps. Each test stores MainActivity in main before calling query, and moves from screen to
 * screen with the local next. A bus query shows the plan list first; a car query goes straight to
 * the map and the list finishes. route advances the looper clock by one second because the map
 * redraws markers on a timer.
 */
package com.velbevik.nanshaisland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.TrafficLineActivity;
import com.velbevik.nanshaisland.ui.activity.TrafficLineInfo;
import com.velbevik.nanshaisland.ui.activity.TrafficMapActivity;

/** 南沙交通: 乘车方案列表 -> 地图路线 -> 步骤列表; 驾车方案直接打开地图; 输入为空或地点未知 */
public class TrafficTest extends MenuTestBase {

	/**
	 * Each test assigns this before calling query, which reads its views from it.
	 */
	private MainActivity main;

	/** 在南沙交通界面填写起终点并查询, 打开下一个界面 */
	private Activity query(String start, String end, int radio) throws Exception {
		((EditText) main.findViewById(R.id.et_start)).setText(start);
		((EditText) main.findViewById(R.id.et_end)).setText(end);
		// radio is a view id such as R.id.rb_bus or R.id.rb_car and selects the travel mode.
		main.findViewById(radio).performClick();
		main.findViewById(R.id.btn_search).performClick();
		// The next screen is built right after the click, so the search must already have queued
		// its intent.
		return next(main);
	}

	/**
	 * Unlike AppTestBase.next, this accepts any activity class, so callers check the type with
	 * instanceof. The drain lets the new screen's first callbacks run before it is returned.
	 */
	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		waitUntil(() -> true);
		return a;
	}

	private static String text(AdapterView<?> list, int position, int id) {
		// getView with a null convertView inflates a fresh row for that position, so the row need
		// not be on screen. id names a TextView inside the row.
		View item = list.getAdapter().getView(position, null, list);
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	/** 地图每秒刷新一次路线, 返回路线上各点的名称 */
	private static String route(Activity map) throws Exception {
		// idleFor moves the looper clock forward one second, which fires the periodic redraw that
		// places the markers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<Marker> markers = ((MapView) map.findViewById(R.id.mapView)).getMap().getMarkers();
		waitUntil(() -> !markers.isEmpty());
		StringBuilder s = new StringBuilder();
		for (Marker m : markers) {
			s.append(m.getTitle()).append(' ');
		}
		// Titles are joined by single spaces and the trailing one is trimmed, giving for example
		// "A B B C".
		return s.toString().trim();
	}

	@Test
	public void busRoutesMapAndSteps() throws Exception {
		main = openMenu("南沙交通");
		main.findViewById(R.id.btn_search).performClick();
		// With both fields blank, search only toasts and starts nothing.
		assertEquals("请输入起点和终点", ShadowToast.getTextOfLatestToast());

		Activity lines = query("南沙天后宫", "蕉门公园", R.id.rb_bus);
		AdapterView<?> lv = (AdapterView<?>) lines.findViewById(R.id.lv_line);
		// The list fills asynchronously; the test waits for exactly two plans.
		waitUntil(() -> lv.getCount() == 2);
		// 直达一条, 换乘一条
		assertTrue(text(lv, 0, R.id.tv_line).matches("南沙\\d+路"));
		assertTrue(text(lv, 1, R.id.tv_line).matches("南沙\\d+路 -> 南沙\\d+路"));
		assertTrue(text(lv, 0, R.id.tv_distance).matches("\\d+\\.\\d公里"));
		assertTrue(text(lv, 0, R.id.tv_duration).matches("\\d+分钟"));

		// This click queues the map screen for plan 0; the line below consumes that intent.
		lv.performItemClick(null, 0, 0);
		// 路线检索结果到达前点击路线卡片: 不崩溃, 不打开步骤列表
		Activity early = Robolectric.buildActivity(TrafficMapActivity.class, shadowOf(lines).getNextStartedActivity()).create().start().resume().get();
		((AdapterView<?>) early.findViewById(R.id.lv_step)).performItemClick(null, 0, 0);
		assertNull(shadowOf(early).getNextStartedActivity());
		// A second click is needed because the first intent was used up by early.
		lv.performItemClick(null, 0, 0);
		Activity map = next(lines);
		assertTrue(map instanceof TrafficMapActivity);
		// For the direct plan the markers are the start followed by the destination three times.
		assertEquals("南沙天后宫 蕉门公园 蕉门公园 蕉门公园", route(map));

		// 在路线滑廊中选中换乘路线, 地图改画这条
		AdapterView<?> flow = (AdapterView<?>) map.findViewById(R.id.lv_step);
		assertEquals(2, flow.getCount());
		flow.setSelection(1);
		// The back-reference \\1 requires the same stop name to appear twice in a row between the
		// start and the destination.
		assertTrue(route(map).matches("南沙天后宫 (\\S+) \\1 蕉门公园 蕉门公园 蕉门公园"));

		// Opens the steps of the transfer plan selected above.
		flow.performItemClick(null, 1, 1);
		Activity info = next(map);
		assertTrue(info instanceof TrafficLineInfo);
		AdapterView<?> steps = (AdapterView<?>) info.findViewById(R.id.lv_step);
		// Three steps: two rides and a closing walk.
		assertEquals(3, steps.getCount());
		assertEquals("1.", text(steps, 0, R.id.tv_number));
		assertTrue(text(steps, 0, R.id.tv_step).matches("乘坐南沙\\d+路，从南沙天后宫上车，到\\S+下车"));
		assertTrue(text(steps, 1, R.id.tv_step).matches("乘坐南沙\\d+路，从\\S+上车，到蕉门公园下车"));
		assertEquals("步行200米到达蕉门公园", text(steps, 2, R.id.tv_step));

		// 向右滑过一半宽度关闭界面, 滑得短则复位
		View layout = info.findViewById(R.id.mSildingFinishLayout);
		// The layout must have a real width; otherwise both swipe distances below would be zero.
		assertTrue(layout.getWidth() > 0);
		// A third of the width is under half, so the layout springs back to scroll 0 and the
		// activity stays open.
		swipe(layout, layout.getWidth() / 3);
		assertFalse(info.isFinishing());
		assertEquals(0, layout.getScrollX());
		// Two thirds is past half, so the activity finishes.
		swipe(layout, layout.getWidth() * 2 / 3);
		assertTrue(info.isFinishing());
	}

	/**
	 * Sends a down, two moves and an up, 20 ms apart, at mid-height starting from x 5. With dx 160
	 * the x values are 5, 85, 165 and 165.
	 */
	private static void swipe(View v, int dx) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { 5, 5 + dx / 2f, 5 + dx, 5 + dx };
		for (int i = 0; i < actions.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0));
		}
	}

	@Test
	public void carRouteOpensMapAndUnknownPlace() throws Exception {
		main = openMenu("南沙交通");
		Activity lines = query("南沙天后宫", "蕉门公园", R.id.rb_car);
		// A car query still goes through TrafficLineActivity first.
		assertTrue(lines instanceof TrafficLineActivity);
		// 驾车结果直接打开地图, 列表界面关闭
		Activity map = next(lines);
		// The list screen finished itself after starting the map.
		assertTrue(lines.isFinishing());
		assertTrue(map instanceof TrafficMapActivity);
		// The car route reads: start, one intermediate name twice, then the destination once.
		assertTrue(route(map).matches("南沙天后宫 (\\S+) \\1 蕉门公园"));
		((AdapterView<?>) map.findViewById(R.id.lv_step)).performItemClick(null, 0, 0);
		// Clicking card 0 opens the driving plan's step list, which has two entries.
		AdapterView<?> steps = (AdapterView<?>) next(map).findViewById(R.id.lv_step);
		assertEquals(2, steps.getCount());
		assertTrue(text(steps, 0, R.id.tv_step).matches("从南沙天后宫出发，行驶\\d+米，到达\\S+"));

		// 未知地点: 提示框, 确定后返回
		lines = query("火星", "蕉门公园", R.id.rb_bus);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// This message uses a full-width comma, unlike the nearby-places dialog title.
		assertEquals("抱歉，未找到结果", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		// Confirming the dialog finishes the list screen.
		assertTrue(lines.isFinishing());
	}
}
