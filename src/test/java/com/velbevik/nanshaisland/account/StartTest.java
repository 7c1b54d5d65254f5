package com.velbevik.nanshaisland.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
		assertTrue(adv.isFinishing());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_start).getVisibility());
		click(guide, R.id.btn_start);
		main = next(guide, MainActivity.class);
		// 菜单和新闻列表
		assertTrue(shows(main.menuDrawerLayout, "本地资讯") && shows(main.menuDrawerLayout, "系统设置"));
		waitUntil(() -> shows(main.getWindow().getDecorView(), "东涌水乡文化节开幕"));
		// 以后的启动经过广告页直接到主页
		adv = Robolectric.buildActivity(Advertisement.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(adv).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rememberedLoginLogsInAtStart() throws Exception {
		Constant.loginSave(RuntimeEnvironment.getApplication(), "13800138000", "123456");
		openMain();
		waitUntil(() -> MyApplication.isLogined());
		assertEquals("南沙岛民", header());
	}
}
