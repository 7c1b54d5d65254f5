/*
 * Base for the Robolectric tests in this package. Before every test it sets
 * MainActivity.FRAGMENT_NAME to "home", starts a BackendServer and points Config.PATH at the port
 * it got. After every test it stops that server. The static helpers drive activities: login signs
 * in a fixed user, next follows the last started intent, shows searches a view tree for text, and
 * waitUntil pumps the main looper until asynchronous callbacks have arrived.
 */
package com.velbevik.nanshaisland;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kapp.nanshaisland.server.BackendServer;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

/** 测试基类: 每个测试启动一个新的后台替代服务器, 并把 Config.PATH 指向它 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		MainActivity.FRAGMENT_NAME = "home";
		// Port 0 is passed in and the real port is read back with getPort, so the URL built next
		// matches whatever port this server got.
		server = BackendServer.start(0);
		Config.PATH = "http://127.0.0.1:" + server.getPort() + "/nsproject";
		Config.change();
	}

	@After
	public void stopServer() {
		// Pairs with the @Before start, so each test's server is stopped when the test ends.
		server.stop();
	}

	/** 以种子用户登录 */
	public static void login() {
		// Signs in user id 1 with birthday "1990-05-03" and a portrait of PATH followed by "null".
		// Other tests depend on these values: the date picker opens at year 1990, month index 4,
		// and uploaded portrait paths start with "1_".
		MyApplication.login(1, "13800138000", "南沙岛民", "1990-05-03", Config.PATH + "null", 0, false, "");
	}

	/** 打开 from 启动的下一个界面, 它必须是 cls */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
		// one start. If nothing was started it returns null, and getComponent then throws
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the new activity through its start-up lifecycle, using the same intent that
		// launched it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 界面上是否有显示这段文字的可见 TextView (如 SuperActivityToast) */
	public static boolean shows(View v, String text) {
		// An invisible view hides its whole subtree, so its children are never searched.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The text must match exactly; a TextView that only contains the text does not count.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		// The instanceof test in the loop condition skips plain views. The search is depth-first
		// and stops at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** 运行主线程消息, 直到条件成立 (等待网络回调) */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs every task queued on the main looper, including results posted by network
			// threads. With a condition of () -> true the whole method is a single drain.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that becomes true during
			// the last idle still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			// The sleep gives background threads time to post their results before the next idle.
			Thread.sleep(20);
		}
	}
}
