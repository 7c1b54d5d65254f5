/*
 * Exercises the nearby-places screen through its title input and map. Typed text feeds a
 * suggestion adapter. The right title icon runs a search whose results become map markers. Tapping
 * a lone marker toasts its name and address, and a search with no result opens a dialog whose
 * neutral button starts a geo intent. Results come back from the server asynchronously, so each
 * step waits on the main looper.
 */
package com.velbevik.nanshaisland;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

/** 我的附近: 输入建议, 搜索标记点, 点击标记点看详情, 找不到时的对话框 */
public class NearMeTest extends MenuTestBase {

	@Test
	public void suggestSearchTapAndNotFound() throws Exception {
		MainActivity main = openMenu("我的附近");
		// On this screen the title view is the search field, so it is cast to
		// AutoCompleteTextView.
		AutoCompleteTextView title = (AutoCompleteTextView) main.getTitleView();
		MapView map = (MapView) main.findViewById(R.id.mapView);

		// 逐字输入地名的一部分, 出现建议
		for (String typed : new String[] { "南", "南沙", "南沙湿" }) {
			// Each prefix is set separately and followed by a drain, so a suggestion lookup runs
			// per keystroke as it would during typing.
			title.setText(typed);
			waitUntil(() -> true);
		}
		ListAdapter sug = title.getAdapter();
		// For the three-character prefix exactly one suggestion must remain.
		waitUntil(() -> sug.getCount() == 1 && "南沙湿地公园".equals(sug.getItem(0)));

		// 搜索 "公园", 地图上出现各公园的标记点
		title.setText("公园");
		main.findViewById(R.id.iv_title_right).performClick();
		waitUntil(() -> !map.getMap().getMarkers().isEmpty());
		List<String> names = new ArrayList<String>();
		for (Marker m : map.getMap().getMarkers()) {
			names.add(m.getTitle());
		}
		// The marker titles are compared as one list string, so their order on the map is asserted
		// as well.
		assertEquals("[大角山海滨公园, 蕉门公园, 黄山鲁森林公园, 南沙湿地公园]", names.toString());

		// 只有一个结果时标记点在地图中央, 点击它显示名称和地址
		title.setText("天后宫");
		main.findViewById(R.id.iv_title_right).performClick();
		waitUntil(() -> map.getMap().getMarkers().size() == 1);
		long t = SystemClock.uptimeMillis();
		// A down/up pair at the centre of the map hits the single result. This works because a
		// lone result is placed at the map centre.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		// Waits until any toast exists; its text is checked on the next line.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("南沙天后宫: 广州市南沙区南沙街大角山东南麓", ShadowToast.getTextOfLatestToast());

		// 没有的地名: "未找到" 对话框, "前往" 用其他地图软件查找全角括号前的关键字
		title.setText("不存在的地方（南沙）");
		main.findViewById(R.id.iv_title_right).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("抱歉,未找到结果!", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitUntil(() -> true);
		Intent geo = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// Uri.encode percent-encodes the Chinese keyword, and the expected query uses 0,0 as
		// coordinates.
		assertEquals("geo:0,0?q=" + Uri.encode("不存在的地方"), geo.getData().toString());
	}
}
