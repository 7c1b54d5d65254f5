/*
 * Static steps shared by the news, collect and search tests, built on waitUntil from AppTestBase.
 * They open MainActivity on a menu page, read the latest alert dialog's message, and wait until a
 * list reaches an exact row count.
 */
package com.velbevik.nanshaisland.news;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.widget.ListView;

import com.velbevik.nanshaisland.AppTestBase;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

/** 资讯/收藏/搜索测试的共用步骤 */
public abstract class NewsTestBase extends AppTestBase {

	/** 打开主页并显示菜单项 name 的页面 */
	static MainActivity main(String name) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.clickHomeIcon(name);
		waitUntil(() -> true);
		return main;
	}

	/** 最近弹出的提示框的内容 */
	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog was shown; a dialog without a message gives "null".
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** 等列表有 n 项 (含头部) */
	static void waitCount(ListView list, int n) throws Exception {
		// The wait is for an exact count, so a list that goes past n never passes.
		waitUntil(() -> list.getCount() == n);
	}
}
