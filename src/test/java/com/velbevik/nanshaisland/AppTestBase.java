package com.velbevik.nanshaisland;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.kapp.nanshaisland.server.BackendServer;
import com.velbevik.nanshaisland.config.Config;

/** 测试基类: 每个测试启动一个新的后台替代服务器, 并把 Config.PATH 指向它 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start(0);
		Config.PATH = "http://127.0.0.1:" + server.getPort() + "/nsproject";
		Config.change();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 运行主线程消息, 直到条件成立 (等待网络回调) */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			Thread.sleep(20);
		}
	}
}
