/*
 * Drives the coupon list activity and the two list fragments inside MainActivity under
 * Robolectric, using shown, row and pick from ShopTestBase to read titles, lay out rows and choose
 * filters. Results come back asynchronously, so every filter choice is followed by a wait on the
 * adapter contents before order or emptiness is asserted. Rows are then used through their more
 * bar to collect and share, checked by toast text or by the chooser intent. A socket that listens
 * but never replies keeps one refresh pending, to show that leaving the screen closes its loading
 * dialog.
 */
package com.velbevik.nanshaisland.shop;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.PrivilegeListActivity;
import com.velbevik.nanshaisland.ui.activity.ShopDetailActivity;
import com.velbevik.nanshaisland.ui.fragment.CityServiceFragment;
import com.velbevik.nanshaisland.ui.fragment.LoveLiveFragment;

/** 优惠券、悠游生活、乐汇南沙列表: 按分类/区域/排序筛选, 更多栏的收藏和分享 */
public class ShopListTest extends ShopTestBase {

	@Test
	public void couponsFilterCollectShare() throws Exception {
		login();
		MainActivity.FRAGMENT_NAME = "home";
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.clickHomeIcon("乐惠南沙");
		waitUntil(() -> m.findViewById(R.id.layout_privilege) != null);
		m.findViewById(R.id.layout_privilege).performClick();
		Intent open = shadowOf(m).getNextStartedActivity();
		PrivilegeListActivity a = Robolectric.buildActivity(PrivilegeListActivity.class, open).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.ptr_privilege)).getRefreshableView();
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.bar_spinner);
		// Rows arrive asynchronously, so the count is awaited before the default order is
		// asserted.
		waitUntil(() -> shown(list, "content").size() == 3);
		assertEquals(asList("湿地度假酒店周末特惠", "KTV欢唱八折券", "海鲜酒家满100减20"), shown(list, "content"));

		// Laying out rows before and after the refresh makes the list build views from its adapter
		// each time, so the check below sees what the refresh cleared.
		row(list, 0);
		a.onPullDownToRefresh(null);
		row(list, 0);
		assertFalse(shows(list, "KTV欢唱八折券")); // 等待回复时不再显示已清空的行
		pick(bar, 0, 1); // 美食餐饮
		waitUntil(() -> shown(list, "content").equals(asList("海鲜酒家满100减20")));
		assertEquals("美食餐饮", ((TextView) bar.getChildAt(0)).getText());
		// Index 0 undoes the category choice before the area is picked; the last test shows the
		// two filters otherwise combine.
		pick(bar, 0, 0);
		pick(bar, 1, 2); // 珠江街道
		waitUntil(() -> shown(list, "content").equals(asList("KTV欢唱八折券")));
		pick(bar, 1, 0);
		pick(bar, 2, 1); // 最高人气
		waitUntil(() -> shown(list, "content").equals(asList("海鲜酒家满100减20", "湿地度假酒店周末特惠", "KTV欢唱八折券")));

		// 更多栏: 收藏, 分享
		View row = row(list, 0);
		row.findViewById(R.id.iv_more).performClick();
		// Tapping iv_more reveals the row's more bar, which holds the collect and share buttons.
		assertEquals(View.VISIBLE, row.findViewById(R.id.more_bar_layout).getVisibility());
		row.findViewById(R.id.more_bar_collect_layout).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		row.findViewById(R.id.more_bar_share_layout).performClick();
		// The share button opens a dialog; its tv_plus_share item starts a chooser wrapping a
		// share intent whose subject is the row title.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_plus_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("海鲜酒家满100减20", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

		// 条目打开详情
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("shopid", 0));
	}

	@Test
	public void loveLiveAndCityServiceFilterCollectShare() throws Exception {
		// No login in this test, so the collect at the end must first start the login screen.
		MainActivity.FRAGMENT_NAME = "home";
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.clickHomeIcon("悠游生活");
		waitUntil(() -> m.findViewById(R.id.ptr_life) != null);
		ListView list = ((PullToRefreshListView) m.findViewById(R.id.ptr_life)).getRefreshableView();
		ViewGroup bar = (ViewGroup) m.findViewById(R.id.bar_spinner);
		waitUntil(() -> shown(list, "content").equals(asList("横沥农家乐摘果", "周末骑行环岛约伴", "南沙湿地一日游")));
		pick(bar, 0, 2); // 户外运动
		waitUntil(() -> shown(list, "content").equals(asList("周末骑行环岛约伴")));
		pick(bar, 0, 0);
		pick(bar, 2, 1); // 最高人气
		waitUntil(() -> shown(list, "content").equals(asList("南沙湿地一日游", "横沥农家乐摘果", "周末骑行环岛约伴")));
		View row = row(list, 0);
		row.findViewById(R.id.iv_more).performClick();
		row.findViewById(R.id.more_bar_share_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_plus_share).performClick();
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals("南沙湿地一日游", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

		// 下拉刷新, 服务器未回复时离开, 之后请求失败
		Dialog loading;
		// ServerSocket(0) binds a free port that listens but never replies, so the refresh below
		// stays pending; closing it at the end of the block makes that request fail after the
		// screen is left.
		try (ServerSocket silent = new ServerSocket(0)) {
			Config.PATH = "http://127.0.0.1:" + silent.getLocalPort() + "/nsproject";
			Config.change();
			((LoveLiveFragment) m.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_LOVELIVE)).onPullDownToRefresh(null);
			loading = ShadowDialog.getLatestDialog();
			row(list, 0);
			assertFalse(shows(list, "南沙湿地一日游"));
			// PATH goes back to the base class's server before switching tabs, so only the stalled
			// refresh uses the silent port.
			Config.PATH = "http://127.0.0.1:" + server.getPort() + "/nsproject";
			Config.change();
			m.clickHomeIcon("乐汇南沙");
			waitUntil(() -> m.findViewById(R.id.ptr_home) != null);
		}
		waitUntil(() -> !loading.isShowing());
		ListView home = ((PullToRefreshListView) m.findViewById(R.id.ptr_home)).getRefreshableView();
		waitUntil(() -> shown(home, "content").equals(asList("招聘餐厅服务员", "九成新自行车", "金洲两房出租")));
		row(home, 0);
		((CityServiceFragment) m.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_HOMELIST)).onPullDownToRefresh(null);
		row(home, 0);
		assertFalse(shows(home, "招聘餐厅服务员"));
		pick((ViewGroup) m.findViewById(R.id.bar_spinner), 1, 4); // 黄阁镇
		waitUntil(() -> shown(home, "content").equals(asList("九成新自行车")));
		// 未登录收藏先登录, 登录后收藏成功
		row = row(home, 0);
		row.findViewById(R.id.iv_more).performClick();
		row.findViewById(R.id.more_bar_collect_layout).performClick();
		// Collecting while logged out starts LoginActivity; after login() the same row button
		// succeeds without reopening the screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		login();
		row.findViewById(R.id.more_bar_collect_layout).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void lastPageFilterCombosRepeatCollect() throws Exception {
		login();
		PrivilegeListActivity a = Robolectric.buildActivity(PrivilegeListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.ptr_privilege)).getRefreshableView();
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.bar_spinner);
		waitUntil(() -> shown(list, "content").size() == 3);
		// 上拉: 第二页为空, 提示最后一页, 列表不变
		a.onPullUpToRefresh(null);
		waitUntil(() -> "已经是最后一页了...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, shown(list, "content").size());
		// 分类和区域同时生效
		pick(bar, 0, 1); // 美食餐饮
		pick(bar, 1, 1); // 南沙街道
		waitUntil(() -> shown(list, "content").equals(asList("海鲜酒家满100减20")));
		assertEquals("南沙街道", ((TextView) bar.getChildAt(1)).getText());
		pick(bar, 1, 2); // 珠江街道: 没有美食餐饮
		// No offer matches this pair, so the list must become empty rather than keep the previous
		// row.
		waitUntil(() -> shown(list, "content").isEmpty());
		// 重复收藏
		pick(bar, 1, 0);
		waitUntil(() -> shown(list, "content").size() == 1);
		View row = row(list, 0);
		row.findViewById(R.id.iv_more).performClick();
		row.findViewById(R.id.more_bar_collect_layout).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The second collect of the same row must be refused with the already-collected toast.
		row.findViewById(R.id.more_bar_collect_layout).performClick();
		waitUntil(() -> "已收藏过了".equals(ShadowToast.getTextOfLatestToast()));
	}
}
