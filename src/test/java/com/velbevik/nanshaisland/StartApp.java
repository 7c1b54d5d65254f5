/*
 * Walks the app's start-up the way a user would and prints the final screen instead of asserting.
 * It starts at Advertisement and keeps building whatever activity the current one started. It gets
 * past GuideActivity by jumping to the last page and pressing start. Once an activity starts
 * nothing further, it pumps main-thread work for about three seconds and then dumps the visible
 * texts and list items. Unlike AppTestBase subclasses, it starts no server of its own.
 */
package com.velbevik.nanshaisland;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.Advertisement;
import com.velbevik.nanshaisland.ui.activity.GuideActivity;

/**
 * 在 Robolectric 上像用户一样打开应用: 启动页 -> (首次运行的引导页) -> 主页, 并打印屏幕内容.
 * 先启动后台替代服务器, 再运行: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dnansha.path=http://127.0.0.1:8080/nsproject
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void open() throws Exception {
		Activity activity = Robolectric.buildActivity(Advertisement.class).setup().get();
		Intent next;
		// The loop ends when the current activity starts nothing; that last activity is the one
		// printed.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			// The component name becomes an Activity class through Class.forName and asSubclass. A
			// component that is not an activity would throw ClassCastException.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("== " + activity.getClass().getSimpleName());
			if (activity instanceof GuideActivity) {
				// 翻到引导页最后一页, 点"开始"
				ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_viewpager);
				// The last page index is count minus one; with 4 pages it is item 3.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				activity.findViewById(R.id.btn_start).performClick();
			}
		}
		// Thirty rounds of a drain plus a 100 ms sleep give network results about 3 seconds to
		// fill the screen.
		for (int i = 0; i < 30; i++) {
			AppTestBase.waitUntil(() -> true);
			Thread.sleep(100);
		}
		print(activity.getWindow().getDecorView(), "");
	}

	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped so that blank labels do not print lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		// Lists are printed from their adapter items (toString) rather than their row views, with
		// null items skipped, so every item up to getCount is listed.
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			for (int i = 0; i < list.getCount(); i++) {
				if (list.getItemAtPosition(i) != null) {
					System.out.println(indent + "- " + list.getItemAtPosition(i));
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// The indent is passed on unchanged, so the output stays flat.
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
