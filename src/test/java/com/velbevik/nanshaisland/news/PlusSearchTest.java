/*
 * Checks that the search entry in the plus dialog, reached through a news row's share button,
 * reopens MainActivity with an intent that selects the site search page. The started intent is not
 * run. It is handed back to the same activity with newIntent, and then the static FRAGMENT_NAME is
 * checked.
 */
package com.velbevik.nanshaisland.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

/** 加号菜单的"搜索": 回到主页显示站内搜索 */
public class PlusSearchTest extends NewsTestBase {

	@Test
	public void searchItemShowsSiteSearch() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView news = ((PullToRefreshListView) main.findViewById(R.id.ptr_news_default_list)).getRefreshableView();
		waitUntil(() -> news.getCount() > 3);
		// Position 2 is the first news item, past the list's header rows.
		View row = news.getAdapter().getView(2, null, news);
		row.findViewById(R.id.iv_more).performClick();
		row.findViewById(R.id.more_bar_share_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_plus_search).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// newIntent passes the intent to the running activity's onNewIntent.
		controller.newIntent(intent);
		assertEquals(MainActivity.FRAGMENT_SEARCH, MainActivity.FRAGMENT_NAME);
	}
}
