/*
 * Tests favourites. A news item is collected through the more bar of its row in the news list. The
 * collection screen lists it, opens it, and deletes chosen items or all items in edit mode.
 * Favourites are also added and removed directly with GET requests to the collect URLs, so the
 * screen meets changes made on the server. Each openCollect call resets collect and list, and text
 * and deleteChosen act on the current ones.
 */
package com.velbevik.nanshaisland.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.activity.CollectActivity;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.NewsDetailActivity;
import com.velbevik.nanshaisland.ui.activity.ShopDetailActivity;

/** 收藏: 从列表的更多操作条收藏, 在收藏夹里查看, 打开, 删除 */
public class CollectTest extends NewsTestBase {
	CollectActivity collect;
	ListView list;

	/** 点资讯列表第一条的"更多", 再点"收藏" */
	static void collectFirstNews(MainActivity main) throws Exception {
		ListView news = ((PullToRefreshListView) main.findViewById(R.id.ptr_news_default_list)).getRefreshableView();
		// More than three rows means at least one news item besides the three extra list rows.
		waitUntil(() -> news.getCount() > 3);
		// Position 2 is the first news item. The row is built from the adapter rather than taken
		// from the screen, and its click handlers still act on that item.
		View row = news.getAdapter().getView(2, null, news);
		row.findViewById(R.id.iv_more).performClick();
		row.findViewById(R.id.more_bar_collect_layout).performClick();
	}

	void openCollect(int items) throws Exception {
		// A fresh activity is built on each call, so the list shows the server's state at that
		// moment.
		collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		list = ((PullToRefreshListView) collect.findViewById(R.id.ptr_collect)).getRefreshableView();
		// The count adds two rows to the items; one favourite waits for 3.
		waitCount(list, items + 2);
	}

	@Test
	public void collectOpenAndDelete() throws Exception {
		// 未登录: 去登录
		MainActivity main = main("本地资讯");
		collectFirstNews(main);
		// Without a login, collecting starts LoginActivity instead of sending a request.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login();
		collectFirstNews(main);
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		collectFirstNews(main);
		// A second collect of the same news is refused.
		waitUntil(() -> "已收藏过了".equals(ShadowToast.getTextOfLatestToast()));
		openCollect(1);
		// Position 1 holds the first favourite.
		assertEquals("东涌水乡文化节开幕", ((Map<?, ?>) list.getItemAtPosition(1)).get("title"));
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(collect).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		// The favourite opens the detail of news 5, the one collected above.
		assertEquals(5, open.getIntExtra("newsid", 0));
		// 编辑 -> 全部删除 -> 确认
		collect.findViewById(R.id.tv_title_right2).performClick();
		// With nothing chosen, the left button offers to delete all.
		assertEquals("全部删除", text(R.id.tv_title_left1));
		deleteChosen();
		// The title returning to "编辑" marks the delete as finished.
		waitUntil(() -> "编辑".equals(text(R.id.tv_title_right2)));
		openCollect(0);
	}

	/** 编辑 -> 删除 -> 确认, 回复到达前列表重新布局 */
	void deleteChosen() {
		collect.findViewById(R.id.tv_title_left1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_confirm).performClick();
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void shopCollectionChosenDeleteAndGone() throws Exception {
		login();
		// Adds two favourites for adid 1 directly on the server: szid 5 with szdx 1, and szid 4
		// with szdx 2.
		new URL(Config.COLLECT_ADD + "?adid=1&szid=5&szdx=1").openStream().close();
		new URL(Config.COLLECT_ADD + "?adid=1&szid=4&szdx=2").openStream().close();
		openCollect(2);
		// 下拉取下一页 (已没有): 已有的收藏仍在
		collect.onRefresh((PullToRefreshListView) collect.findViewById(R.id.ptr_collect));
		SearchTest.settle();
		// The count is still two items plus two extra rows; a refresh with no further page must
		// not clear them.
		assertEquals(2 + 2, list.getCount());
		// The shop favourite is listed first.
		assertEquals("南沙湿地一日游", ((Map<?, ?>) list.getItemAtPosition(1)).get("title"));
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(collect).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(4, open.getIntExtra("shopid", 0));
		// 只勾选资讯那一条删除
		collect.findViewById(R.id.tv_title_right2).performClick();
		View row = list.getAdapter().getView(2, null, list);
		// Choosing the row at position 2, the second favourite, makes the button count one chosen
		// item.
		row.findViewById(R.id.layout).performClick();
		assertEquals("删除(1)", text(R.id.tv_title_left1));
		deleteChosen();
		waitUntil(() -> "编辑".equals(text(R.id.tv_title_right2)));
		// 勾选过的行被复用到变短的列表
		list.getAdapter().getView(1, row, list);
		openCollect(1);
		assertEquals("南沙湿地一日游", ((Map<?, ?>) list.getItemAtPosition(1)).get("title"));
		// 已在别处删除: 提示
		new URL(Config.COLLECT_DEL + "?adid=1&szid=4&szdx=2").openStream().close();
		collect.findViewById(R.id.tv_title_right2).performClick();
		// With nothing chosen this is delete all, but the server has nothing left to delete.
		deleteChosen();
		waitUntil(() -> shows(collect.getWindow().getDecorView(), "无此收藏或收藏已删除"));
		// 退出编辑, 列表按后台刷新后等待框关闭
		waitUntil(() -> "编辑".equals(text(R.id.tv_title_right2)));
		// The waiting dialog must also close after the refresh.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	String text(int id) {
		return ((TextView) collect.findViewById(id)).getText().toString();
	}
}
