/*
 * Tests the local news page of MainActivity: the carousel and its timer, the news and video tabs,
 * pulling up for the next page and down to reload, and opening an item. open fills ptr, list and
 * fragment, and item reads fields past the list's two header rows. Counts given to waitCount add
 * three non-news rows, e.g. 4 + 3 for four news items. pagingAndLastPage enlarges the backend's
 * news map by reflection to get two pages.
 */
package com.velbevik.nanshaisland.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kapp.nanshaisland.R;
import com.kapp.nanshaisland.server.BackendServer;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.NewsDetailActivity;
import com.velbevik.nanshaisland.ui.fragment.NewsListFragment;

/** 本地资讯: 轮播图, 资讯/视频标签, 上拉下一页, 最后一页, 打开详情 */
public class NewsListTest extends NewsTestBase {
	PullToRefreshListView ptr;
	ListView list;
	NewsListFragment fragment;

	MainActivity open() throws Exception {
		MainActivity main = main("本地资讯");
		ptr = (PullToRefreshListView) main.findViewById(R.id.ptr_news_default_list);
		list = ptr.getRefreshableView();
		fragment = (NewsListFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_HOMENEWS);
		return main;
	}

	/** 列表第 i 条 (不含头部) 的字段 */
	String item(int i, String key) {
		// Skips the two header rows, so item(3) reads list position 5.
		return ((Map<?, ?>) list.getItemAtPosition(i + 2)).get(key).toString();
	}

	@Test
	public void carouselTabsAndDetail() throws Exception {
		MainActivity main = open();
		ViewPager carousel = (ViewPager) main.findViewById(R.id.vp_news_image);
		waitCount(list, 4 + 3);
		// Carousel page 0 exists once a view tagged 0 can be found.
		waitUntil(() -> carousel.findViewWithTag(0) != null);
		assertEquals("东涌水乡文化节开幕", item(0, "title"));
		assertEquals("南沙滨海公园正式开放", item(3, "title"));
		// 轮播图: 最新的首页资讯 (视频 4 号)
		carousel.findViewWithTag(0).performClick();
		assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("newsid", 0));
		// 每 4 秒换一张, 第三张之后回到第一张
		for (int i = 1; i <= 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			// After 4, 8 and 12 seconds the current page is 1, 2 and 0, which is i % 3 for three
			// pages.
			assertEquals(i % 3, carousel.getCurrentItem());
		}
		// 点到头部不打开
		list.performItemClick(null, 1, 0);
		// Position 1 is a header, so nothing starts.
		assertNull(shadowOf(main).getNextStartedActivity());
		list.performItemClick(null, 2 + 1, 0);
		// peek leaves the intent queued, so getNext below reads its newsid. Position 3 is news
		// item 1.
		assertEquals(NewsDetailActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
		assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("newsid", 0));
		// 视频标签只列视频资讯, 带播放图标; 上拉到最后一页
		main.findViewById(R.id.tv_right).performClick();
		waitCount(list, 1 + 3);
		assertEquals("航拍南沙湿地", item(0, "title"));
		// The video tab marks its rows with the play value "viedo", spelled as the code has it.
		assertEquals("viedo", item(0, "play"));
		fragment.onPullUpToRefresh(ptr);
		waitUntil(() -> "已经是最后一页了...".equals(ShadowToast.getTextOfLatestToast()));
		// The count stays at one video plus three rows.
		assertEquals(1 + 3, list.getCount());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pagingAndLastPage() throws Exception {
		// 后台再加 8 条较早的资讯, 共 12 条: 两页
		Field f = BackendServer.class.getDeclaredField("news");
		f.setAccessible(true);
		Map<Integer, Map<String, Object>> news = (Map<Integer, Map<String, Object>>) f.get(server);
		for (int i = 1; i <= 8; i++) {
			// The copies of news 3 get ids 101 to 108 and a createDate time of 1000 * i, so 旧闻1 is
			// the oldest and is listed last.
			Map<String, Object> n = new LinkedHashMap<>(news.get(3));
			n.put("id", 100 + i);
			n.put("newsid", 100 + i);
			n.put("title", "旧闻" + i);
			n.put("createDate", Collections.singletonMap("time", 1000L * i));
			news.put(100 + i, n);
		}
		open();
		// Twelve news items in pages of ten, so the first page shows 10 + 3 rows.
		waitCount(list, 10 + 3);
		fragment.onPullUpToRefresh(ptr);
		waitCount(list, 12 + 3);
		// The second page adds the two oldest, 旧闻2 and then 旧闻1, as items 10 and 11.
		assertEquals("旧闻2", item(10, "title"));
		assertEquals("旧闻1", item(11, "title"));
		fragment.onPullUpToRefresh(ptr);
		waitUntil(() -> "已经是最后一页了...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12 + 3, list.getCount());
		// 下拉刷新回到第一页, 不重复
		fragment.onPullDownToRefresh(ptr);
		// 回复到达前列表重新布局
		list.layout(0, 0, 480, 800);
		// Pull-down reloads only the first page, giving 13 rows rather than 25. The next pull-up
		// starts again from page two.
		waitCount(list, 10 + 3);
		fragment.onPullUpToRefresh(ptr);
		waitCount(list, 12 + 3);
		assertEquals("旧闻1", item(11, "title"));
	}

	@Test
	public void serverDownShowsMessage() throws Exception {
		Config.PATH = "http://127.0.0.1:1/nsproject";
		Config.change();
		open();
		// With PATH on local port 1 the list request fails, and a dialog reports the failure.
		waitUntil(() -> "获取消息失败...".equals(dialogMessage()));
	}
}
