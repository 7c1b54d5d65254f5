/*
 * Covers app start-up. On first start the Advertisement screen leads to the guide pager, and after
 * that it goes straight to MainActivity. A saved phone number and password log in when
 * MainActivity opens. The advertisement's five-second hand-over to the home page is dropped if the
 * user leaves first. Activities are built with Robolectric, and the intents they start are read
 * through shadows instead of being run.
 */
package com.velbevik.nanshaisland.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Constant;
import com.velbevik.nanshaisland.ui.activity.Advertisement;
import com.velbevik.nanshaisland.ui.activity.GuideActivity;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

public class StartTest extends ScreenTestBase {

	@Test
	public void firstStartShowsGuideLaterStartsAdvertisement() throws Exception {
		Advertisement adv = Robolectric.buildActivity(Advertisement.class).setup().get();
		GuideActivity guide = next(adv, GuideActivity.class);
		// The advertisement closes itself once it hands over to the guide.
		assertTrue(adv.isFinishing());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// Only the last guide page shows the start button, and count minus one is that page's
		// index.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_start).getVisibility());
		click(guide, R.id.btn_start);
		main = next(guide, MainActivity.class);
		// 菜单和新闻列表
		assertTrue(shows(main.menuDrawerLayout, "本地资讯") && shows(main.menuDrawerLayout, "系统设置"));
		// The first news title appears only after the list request returns, so the test polls for
		// it.
		waitUntil(() -> shows(main.getWindow().getDecorView(), "东涌水乡文化节开幕"));
		// 以后的启动经过广告页直接到主页
		adv = Robolectric.buildActivity(Advertisement.class).setup().get();
		// This second advertisement, built after the guide was passed, starts MainActivity rather
		// than the guide.
		assertEquals(MainActivity.class.getName(), shadowOf(adv).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rememberedLoginLogsInAtStart() throws Exception {
		// The credentials are stored before MainActivity exists, because the login happens while
		// it opens.
		Constant.loginSave(RuntimeEnvironment.getApplication(), "13800138000", "123456");
		openMain();
		waitUntil(() -> MyApplication.isLogined());
		// The header shows the nickname that the backend returns for this account.
		assertEquals("南沙岛民", header());
	}

	/**
	 * NATIVE graphics give real Bitmap and Canvas drawing, which the draw call at the end needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void advertisementGoesHomeAfterFiveSecondsUnlessLeft() throws Exception {
		// Marking the app as not on its first run sends the advertisement toward MainActivity
		// rather than the guide.
		Constant.setFirst(RuntimeEnvironment.getApplication(), false);
		// 五秒内按返回键离开: 不再打开主页
		Advertisement.adv_bit = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ActivityController<Advertisement> left = Robolectric.buildActivity(Advertisement.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// Idling the main looper for five seconds runs anything delayed by that much. After back
		// and destroy, no start may remain.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		// 五秒后打开主页, 广告页关闭时还能绘制
		Advertisement adv = Robolectric.buildActivity(Advertisement.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(MainActivity.class.getName(), shadowOf(adv).getNextStartedActivity().getComponent().getClassName());
		// Drawing the window after the hand-over must not throw.
		adv.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}
}
