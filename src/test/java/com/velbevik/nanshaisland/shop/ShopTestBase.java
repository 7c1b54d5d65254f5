/*
 * Helpers that read list contents from the adapter, force rows to be laid out so they can be
 * clicked, and pick values in the filter bar.
 */
package com.velbevik.nanshaisland.shop;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velbevik.nanshaisland.AppTestBase;

/** 列表和发布测试的共用步骤 */
public abstract class ShopTestBase extends AppTestBase {

	/** 列表显示的标题(列表项数据的 key) */
	static List<String> shown(ListView list, String key) {
		List<String> titles = new ArrayList<String>();
		// Reads the adapter rather than child views, so off-screen items count too; items that are
		// not maps are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Map) {
				titles.add((String) ((Map<?, ?>) item).get(key));
			}
		}
		return titles;
	}

	/** 列表第 i 行的 View(排好版后) */
	static View row(ListView list, int i) {
		// A fixed 480 by 2000 pixel measure and layout makes the ListView create child views
		// without a window.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// With one header and nothing scrolled, row 0 is child 1; a row outside the laid-out area
		// gives null.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** 在筛选栏点开第 tab 个下拉, 选第 position 项 */
	static void pick(ViewGroup expandTabView, int tab, int position) throws Exception {
		expandTabView.getChildAt(tab).performClick();
		ListView spinner = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The choices may load later, so the wanted position is awaited before the click.
		waitUntil(() -> spinner.getCount() > position);
		spinner.performItemClick(null, position, position);
	}
}
