/*
 * Tests side-menu navigation of MainActivity. Each item must put its fragment into R.id.content
 * and set the matching title. While logged out, the account item starts LoginActivity, and closing
 * that screen must not reopen it. Two back presses exit the app.
 */
package com.velbevik.nanshaisland.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.KeyEvent;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.fragment.CityServiceFragment;
import com.velbevik.nanshaisland.ui.fragment.LifeInNanshaFragment;
import com.velbevik.nanshaisland.ui.fragment.LoveLiveFragment;
import com.velbevik.nanshaisland.ui.fragment.NearMeFragment;
import com.velbevik.nanshaisland.ui.fragment.NewsListFragment;
import com.velbevik.nanshaisland.ui.fragment.PersonCenterFragment;
import com.velbevik.nanshaisland.ui.fragment.PrivilegeFragment;
import com.velbevik.nanshaisland.ui.fragment.SearchFragment;
import com.velbevik.nanshaisland.ui.fragment.SettingFragment;
import com.velbevik.nanshaisland.ui.fragment.SpecialityFragment;
import com.velbevik.nanshaisland.ui.fragment.TrafficFragment;
import com.velbevik.nanshaisland.ui.fragment.WeatherFragment;

public class MenuTest extends ScreenTestBase {

	@Test
	public void eachItemShowsItsScreen() throws Exception {
		// 菜单名, 显示的界面, 标题 (我的附近和站内搜索的标题是输入框)
		Object[][] items = { { "乐惠南沙", PrivilegeFragment.class, "乐惠南沙" }, { "悠游生活", LoveLiveFragment.class, "悠游生活" },
				{ "乐汇南沙", CityServiceFragment.class, "乐汇南沙" }, { "南沙生活圈", LifeInNanshaFragment.class, "南沙生活圈" },
				{ "特产商城", SpecialityFragment.class, "特产商城" }, { "南沙交通", TrafficFragment.class, "南沙交通" },
				{ "南沙天气", WeatherFragment.class, "南沙天气" }, { "我的附近", NearMeFragment.class, "" },
				{ "站内搜索", SearchFragment.class, "" }, { "账号管理", PersonCenterFragment.class, "账号管理" },
				{ "系统设置", SettingFragment.class, "系统设置" }, { "本地资讯", NewsListFragment.class, "本地资讯" } };
		// Logging in first makes the account item show PersonCenterFragment instead of starting
		// LoginActivity, the case the next test covers.
		login();
		openMain();
		for (Object[] item : items) {
			// All items are visited in sequence on one MainActivity, so each switch starts from
			// the previous item's screen.
			menu((String) item[0]);
			assertEquals((String) item[0], item[1], main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
			// The expected title is empty for the two items whose title is an input field.
			assertEquals(item[2], ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		}
	}

	@Test
	public void accountItemAsksForLoginWhenLoggedOut() throws Exception {
		openMain();
		menu("账号管理");
		LoginActivity login = next(main, LoginActivity.class);
		// 不登录而关闭登录界面: 回到主页, 不再打开登录界面
		mainController.pause().stop();
		click(login, R.id.btn_close);
		mainController.restart().resume();
		waitUntil(() -> true);
		// Resuming must not start the login screen again.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backTwiceExits() throws Exception {
		openMain();
		// dispatchKeyEvent goes through the activity's full key handling.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press finishes the activity.
		assertTrue(main.isFinishing());
	}
}
