/*
 * Shared steps for the account and settings tests. openMain builds MainActivity into the main and
 * mainController fields, which menu and header then read, so openMain must run first. record
 * starts a local HTTP server that logs each request into a list the caller owns and answers every
 * request with a fixed body; stopRecorder shuts it down after each test that started one. click,
 * menu, openMain and confirmDialog call waitUntil after acting, so queued work can run before the
 * next check.
 */
package com.velbevik.nanshaisland.account;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briveto.net.fastdevelop.afinal.FinalHttp;
import com.kapp.nanshaisland.R;
import com.sun.net.httpserver.HttpServer;
import com.velbevik.nanshaisland.AppTestBase;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

/** 账号/设置测试的公共操作: 打开主页, 点菜单, 打开下一个界面, 读对话框和界面文字 */
public abstract class ScreenTestBase extends AppTestBase {
	protected ActivityController<MainActivity> mainController;
	protected MainActivity main;
	private HttpServer recorder;

	/** 本地记录服务器: 把每个请求记成 "方法 URL 请求体" 加入 sent, 回复 reply; 返回它的地址 */
	protected String record(List<String> sent, String reply) throws IOException {
		// Port 0 lets the system pick a free port, and the URL returned below reads the chosen
		// port back.
		recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			FinalHttp.copy(ex.getRequestBody(), body);
			// Each entry is the method, the URI with its query, and the UTF-8 body, joined by
			// spaces, e.g. "POST /path a=1". The handler runs on the server's own thread, so sent
			// is written from there.
			sent.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8"));
			byte[] b = reply.getBytes("UTF-8");
			// The content length is the byte count of the UTF-8 reply, not its character count, so
			// Chinese text is sent whole.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		recorder.start();
		return "http://127.0.0.1:" + recorder.getAddress().getPort() + "/";
	}

	@After
	public void stopRecorder() {
		// Null when the test never called record.
		if (recorder != null) {
			recorder.stop(0);
		}
	}

	protected MainActivity openMain() throws Exception {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		waitUntil(() -> true);
		return main;
	}

	/** 点侧滑菜单里名为 name 的项 */
	protected void menu(String name) throws Exception {
		// Every child of the menu list is cast to TextView, so a child that is not a text view
		// throws. Each child whose text matches is clicked, and if none matches nothing is
		// clicked.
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
			// String.valueOf turns a missing message into "null", so the check keeps failing
			// instead of throwing until the expected text shows.
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	/** 点最新提示框的确定按钮 */
	protected static void confirmDialog() throws Exception {
		// An alert dialog must have been shown. With none, getLatestAlertDialog gives null and
		// this line throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
	}
}
