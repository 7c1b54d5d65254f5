/*
 * Opens the shop detail screen under Robolectric with a shop id and type and waits for its title.
 * Then it clicks views and checks view text, the latest alert dialog message and the intents the
 * activity starts. A logged-in run likes twice and comments through CommentTextActivity. It then
 * reopens the screen to see the stored state and follows the image, phone and address links.
 * Logged out, like and comment must raise the login prompt, and an unreachable Config.PATH must
 * end in error dialogs.
 */
package com.velbevik.nanshaisland.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.activity.CommentTextActivity;
import com.velbevik.nanshaisland.ui.activity.NewsImageActivity;
import com.velbevik.nanshaisland.ui.activity.PrivilegeListActivity;
import com.velbevik.nanshaisland.ui.activity.ShopDetailActivity;
import com.velbevik.nanshaisland.ui.activity.ShopDetailMapActivity;

/** 商铺详情: 内容、点赞(重复点赞)、评论、图片、电话和地图 */
public class ShopDetailTest extends ShopTestBase {

	static ShopDetailActivity open(int shopId, int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("shopid", shopId).putExtra("_f_EQI_c0type", type);
		ShopDetailActivity a = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		// The title is filled only after data arrives, so returning before it is non-empty would
		// let callers read an empty layout.
		waitUntil(() -> text(a, R.id.tv_title).length() > 0);
		return a;
	}

	static String text(Activity a, int id) {
		// A missing id throws NullPointerException here and a view that is not a TextView throws
		// ClassCastException, so a wrong id fails the test at once.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string when no dialog has been shown yet, so waits can compare messages
		// with equals without a null check.
		return d == null ? "" : shadowOf(d).getMessage().toString();
	}

	static String next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start
		// in click order, and none left gives a NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void likeCommentImagesPhoneMap() throws Exception {
		// Logs in first; the other test shows that like and comment otherwise raise a login prompt
		// instead.
		login();
		ShopDetailActivity a = open(1, 1);
		assertEquals("海鲜酒家满100减20", text(a, R.id.tv_title));
		assertEquals("满100减20", text(a, R.id.tv_price));
		ListView comments = (ListView) a.findViewById(R.id.comment_listview);
		// The comment list may fill after the title, so it is awaited separately.
		waitUntil(() -> shown(comments, "content").equals(Arrays.asList("味道不错，性价比高。")));

		a.findViewById(R.id.like_bar).performClick();
		waitUntil(() -> message().equals("点赞成功"));
		// One accepted like brings the shown count to 10; the repeated click below is refused and
		// must leave it at 10.
		assertEquals("10", text(a, R.id.like_num));
		a.findViewById(R.id.like_bar).performClick();
		waitUntil(() -> message().equals("请勿重复点赞"));
		assertEquals("10", text(a, R.id.like_num));

		a.findViewById(R.id.et_comment).performClick();
		Intent comment = shadowOf(a).getNextStartedActivity();
		// Tapping the comment field starts CommentTextActivity, whose intent is then fed to
		// buildActivity to run it as a real start would.
		assertEquals(CommentTextActivity.class.getName(), comment.getComponent().getClassName());
		CommentTextActivity c = Robolectric.buildActivity(CommentTextActivity.class, comment).setup().get();
		((TextView) c.findViewById(R.id.comment_text_edit)).setText("环境很好");
		c.findViewById(R.id.comment_text_button).performClick();
		waitUntil(() -> message().startsWith("评论成功"));
		// A fresh instance reads what the server now stores: the new comment listed first, a count
		// of 2 and the filled like icon.
		ShopDetailActivity again = open(1, 1);
		ListView list = (ListView) again.findViewById(R.id.comment_listview);
		waitUntil(() -> shown(list, "content").equals(Arrays.asList("环境很好", "味道不错，性价比高。")));
		assertEquals("2", text(again, R.id.tv_comment_num));
		// 再次打开时显示已赞 (status 1)
		assertEquals(R.drawable.liked_fill, shadowOf(((ImageView) again.findViewById(R.id.like_img)).getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.iv_shop_image).performClick();
		Intent images = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsImageActivity.class.getName(), images.getComponent().getClassName());
		assertEquals(Arrays.asList(Config.PATH + "/upload/seed/shop1_1.png"), images.getBundleExtra("imgUrls").getStringArrayList("imgUrls"));

		a.findViewById(R.id.tv_phone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:020-84980001", call.getDataString());

		a.findViewById(R.id.tv_address).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopDetailMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("南沙大酒店", map.getStringExtra("detail_adress"));
		// 地图上标出该地址
		ShopDetailMapActivity m = Robolectric.buildActivity(ShopDetailMapActivity.class, map).setup().get();
		BaiduMap baiduMap = ((MapView) m.findViewById(R.id.mapView)).getMap();
		waitUntil(() -> baiduMap.getMarkers().size() == 1);
	}

	@Test
	public void loginNeededAndFieldsByType() throws Exception {
		// No login here, so the like click must show the login question instead of liking.
		ShopDetailActivity a = open(1, 1);
		a.findViewById(R.id.like_bar).performClick();
		assertEquals("您还没有登录，是否现在登录？", message());
		a.findViewById(R.id.et_comment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertTrue(next(a).endsWith("LoginActivity"));
		// 优惠券: 无供需和来源, 有截止日期; 乐汇南沙: 有供需, 无截止日期
		assertEquals(8, a.findViewById(R.id.layout_supply).getVisibility());
		assertEquals("2030-12-31", text(a, R.id.tv_expiration));
		ShopDetailActivity home = open(8, 3);
		assertEquals("转让", text(home, R.id.tv_supply));
		assertEquals(0, home.findViewById(R.id.layout_supply).getVisibility());
		assertEquals(8, home.findViewById(R.id.layout_expiration).getVisibility());
	}

	@Test
	public void serverUnreachable() throws Exception {
		// The list and detail loads below must both end in failure messages against this path on
		// port 1.
		Config.PATH = "http://127.0.0.1:1/nsproject";
		Config.change();
		Robolectric.buildActivity(PrivilegeListActivity.class).setup();
		waitUntil(() -> message().equals("获取消息失败..."));
		// The detail screen is opened by hand rather than through open, which would wait for a
		// title that never loads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("shopid", 1).putExtra("_f_EQI_c0type", 1);
		ShopDetailActivity a = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		waitUntil(() -> message().equals("获取数据失败"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> a.isFinishing());
	}
}
