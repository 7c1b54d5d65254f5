package com.velbevik.nanshaisland.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.AppTestBase;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

/** 账号/设置测试的公共操作: 打开主页, 点菜单, 打开下一个界面, 读对话框和界面文字 */
public abstract class ScreenTestBase extends AppTestBase {
	protected ActivityController<MainActivity> mainController;
	protected MainActivity main;

	@Before
	public void resetMain() {
		MainActivity.FRAGMENT_NAME = "home";
	}

	protected MainActivity openMain() throws Exception {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		waitUntil(() -> true);
		return main;
	}

	/** 点侧滑菜单里名为 name 的项 */
	protected void menu(String name) throws Exception {
		ViewGroup list = (ViewGroup) main.menuDrawerLayout.findViewById(R.id.layout_menu_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i)).getText().toString().equals(name)) {
				list.getChildAt(i).performClick();
			}
		}
		waitUntil(() -> true);
	}

	protected String header() {
		return ((TextView) main.menuDrawerLayout.findViewById(R.id.tv_menu_nickname)).getText().toString();
	}

	/** 打开 from 启动的下一个界面, 它必须是 cls */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		waitUntil(() -> true);
	}

	/** 等到最新的提示框显示 message */
	protected static void waitDialog(String message) throws Exception {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	/** 点最新提示框的确定按钮 */
	protected static void confirmDialog() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
	}

	/** 界面上是否有显示这段文字的可见 TextView (如 SuperActivityToast) */
	protected static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** 种子用户已登录 */
	protected static void loginSeedUser() {
		MyApplication.login(1, "13800138000", "南沙岛民", "1990-05-03", null, 0, false, "");
	}
}
