package com.velbevik.nanshaisland.news;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.nanshaisland.AppTestBase;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

/** 资讯/收藏/搜索测试的共用步骤 */
public abstract class NewsTestBase extends AppTestBase {

	@Before
	public void resetMain() {
		MainActivity.FRAGMENT_NAME = "";
	}

	/** 以种子用户登录 */
	static void login() {
		MyApplication.login(1, "13800138000", "南沙岛民", "1990-05-03", Config.PATH + "null", 0, false, "");
	}

	/** 打开主页并显示菜单项 name 的页面 */
	static MainActivity main(String name) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.clickHomeIcon(name);
		waitUntil(() -> true);
		return main;
	}

	/** 打开 from 启动的下一个页面 */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** 最近弹出的提示框的内容 */
	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** 界面上 (含 SuperActivityToast) 是否显示着 text */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** 等列表有 n 项 (含头部) */
	static void waitCount(ListView list, int n) throws Exception {
		waitUntil(() -> list.getCount() == n);
	}
}
