/*
 * Exercises the support library against a local HTTP server and against addresses from Config. It
 * covers network requests with progress dialog, timeout, cancel and offline handling, and a grid
 * that binds map rows and reports child clicks. It also covers the image loader's display, cache
 * and listener paths, the message polling service with its callback request, and the
 * annotation-driven list adapter. The local server logs each request as path?body and replies
 * {"n":count}, so tests can check both what arrived and in what order.
 */
package com.briveto.net.fastdevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.custom.FDGridView;
import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.instantadapter.InstantAdapter;
import com.briveto.net.fastdevelop.instantadapter.InstantText;
import com.briveto.net.fastdevelop.listener.FDImageLoaderListener;
import com.briveto.net.fastdevelop.message.MessageConfig;
import com.briveto.net.fastdevelop.message.MessageListener;
import com.briveto.net.fastdevelop.message.MessageService;
import com.briveto.net.fastdevelop.net.FDNetManagement;
import com.kapp.nanshaisland.R;
import com.sun.net.httpserver.HttpServer;
import com.velbevik.nanshaisland.AppTestBase;
import com.velbevik.nanshaisland.config.Config;

/** 辅助库: 网络请求(加载框, 出错提示), 网格, 图片加载, 消息轮询, 注解适配器 */
public class FastDevelopTest extends AppTestBase {
	private HttpServer local;
	private String localUrl;
	/** 本地服务器收到的请求: 路径?请求体 */
	private final List<String> requests = new ArrayList<String>();
	private Activity activity;

	@Before
	public void startLocal() throws Exception {
		// Port 0 lets the system pick a free port. The cached executor lets a sleeping /slow
		// request run without blocking other requests.
		local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		local.setExecutor(Executors.newCachedThreadPool());
		local.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int c; (c = ex.getRequestBody().read()) >= 0;) {
				body.write(c);
			}
			synchronized (requests) {
				requests.add(ex.getRequestURI().getPath() + "?" + body.toString("UTF-8"));
			}
			if (ex.getRequestURI().getPath().equals("/slow")) {
				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
				}
			}
			// n is the number of requests logged so far, including this one, so the replies number
			// requests in arrival order.
			byte[] out = ("{\"n\":" + requests.size() + "}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		local.start();
		localUrl = "http://127.0.0.1:" + local.getAddress().getPort();
		// setup drives the activity through create, start and resume, so dialogs and content views
		// can attach to it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopLocal() {
		local.stop(0);
	}

	/** 把 Handler 收到的结果记下: 成功时为内容, 失败时为 "fail" */
	private Handler recorder(List<Object> results) {
		// Messages other than success or failure are consumed without being recorded.
		return new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == FDNetManagement.LOAD_SUCCESS) {
				results.add(msg.obj);
			} else if (msg.what == FDNetManagement.LOAD_FAIL) {
				results.add("fail");
			}
			return true;
		});
	}

	@Test
	public void netManagementWithDialogAndErrors() throws Exception {
		FDNetManagement net = FDNetManagement.getNetManagement(activity);
		List<Object> results = new ArrayList<Object>();
		Handler handler = recorder(results);

		// JSON: 显示加载框, 结果到达后关闭
		net.getJson(handler, new String[] { "pager.pageNumber" }, new String[] { "1" }, Config.NEWS_LIST, "正在加载...");
		waitUntil(() -> results.size() == 1);
		waitUntil(() -> true);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在加载...", shadowOf(dialog).getMessage().toString());
		assertFalse(dialog.isShowing());
		// Relies on the configured server returning this title as the first news item.
		assertEquals("东涌水乡文化节开幕", ((JSONArray) results.get(0)).getJSONObject(0).getString("title"));

		// 字符串: post 的参数到达服务器
		net.getString(handler, new String[] { "admin.username", "admin.password" }, new String[] { "13800138000", "123456" }, Config.LOGIN, null);
		waitUntil(() -> results.size() == 2);
		assertEquals(8, new JSONObject((String) results.get(1)).getInt("status"));

		// 超时
		net.setConnectionTime(500);
		try {
			net.getJson(handler, new String[0], new String[0], localUrl + "/slow", "正在加载...");
			waitUntil(() -> results.size() == 3);
		} finally {
			net.setConnectionTime(3000);
		}
		assertEquals("fail", results.get(2));
		assertEquals("网络连接超时,请重试", ShadowToast.getTextOfLatestToast());

		// 加载框上按返回键: 断开连接, 不等回复 (2.5 秒后才到)
		net.getJson(handler, new String[0], new String[0], localUrl + "/slow", "正在加载...");
		// The timed-out call was the first local request, so two local requests means this /slow
		// call has reached the server; only then is back pressed.
		waitUntil(() -> requests.size() == 2);
		waitUntil(() -> true);
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> results.size() == 4);
		// This failure arrives before /slow would have replied.
		assertEquals("fail", results.get(3));
		assertEquals("网络错误,请重试", ShadowToast.getTextOfLatestToast());

		// 没有网络
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the toast below is expected and a fifth result is recorded.
		shadowOf(cm).setActiveNetworkInfo(null);
		net.getJson(handler, new String[0], new String[0], Config.NEWS_LIST, null);
		waitUntil(() -> results.size() == 5);
		assertEquals("没有网络，请打开网络后重试", ShadowToast.getTextOfLatestToast());

		// 请求结束后移出缓存队列, 不再持有 Activity 和线程
		for (String name : new String[] { "JsonThreadMap", "PostThreadMap" }) {
			Field map = FDNetManagement.class.getDeclaredField(name);
			map.setAccessible(true);
			waitUntil(() -> !((Map<?, ?>) map.get(net)).containsKey(activity));
		}
	}

	@Test
	public void gridShowsRowsAndReportsChildClicks() throws Exception {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (String name : new String[] { "拍照", "相册", "取消" }) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("name", name);
			data.add(row);
		}
		FDGridView grid = new FDGridView(activity);
		// The "none" key is absent from every row, so the second view is expected to show empty
		// text.
		grid.setItem(data, R.layout.dialog_chose_photo, new String[] { "name", "none" },
				new int[] { R.id.btn_take_chose_photo, R.id.btn_pick__chose_photo });
		List<String> clicks = new ArrayList<String>();
		grid.setFDOnItemChildViewClickListener((view, model, position, item, itemView) -> clicks.add(position + " " + item.get("name")));
		grid.show();
		activity.setContentView(grid);
		waitUntil(() -> grid.getChildCount() == 3);

		View row = grid.getChildAt(1);
		assertEquals("相册", ((TextView) row.findViewById(R.id.btn_take_chose_photo)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.btn_pick__chose_photo)).getText().toString());
		row.findViewById(R.id.btn_take_chose_photo).performClick();
		// The listener receives the row position and that row's map.
		assertEquals(Arrays.asList("1 相册"), clicks);
		// 复用的行不重新生成
		assertSame(row, grid.getAdapter().getView(2, row, grid));
		assertEquals("取消", ((TextView) row.findViewById(R.id.btn_take_chose_photo)).getText().toString());
	}

	@Test
	public void imageLoaderShowsImageAndReturnsBitmap() throws Exception {
		FDImageLoader loader = FDImageLoader.getInstance(activity);
		ImageView image = new ImageView(activity);
		String url = Config.PATH + "/upload/seed/news1.png";
		loader.displayImage(url, image);
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		// The seed images on the configured server are expected to be 64 pixels on each side.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Expects getBitmap to return the very bitmap that is shown, not a fresh decode.
		assertSame(((BitmapDrawable) image.getDrawable()).getBitmap(), loader.getBitmap(url));

		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		loader.setFDImageLoaderListener(new FDImageLoaderListener() {
			public void onError() {
			}

			public void bitmap(Bitmap bitmap, String from) {
				bitmaps.add(bitmap);
			}

			public void bitmap(Bitmap bitmap, View view) {
			}
		});
		// displayBitmap has no view, so the result comes only through the listener's
		// bitmap(Bitmap, String) callback.
		loader.displayBitmap(Config.PATH + "/upload/seed/news2.png");
		waitUntil(() -> bitmaps.size() == 1);
		assertEquals(64, bitmaps.get(0).getHeight());

		// 自选缓存文件夹后, getPath 指向已缓存的文件
		loader.setImageSubDirInSDCard("nansha-shops");
		// The ?own suffix makes this a distinct address, so the load is not already cached from
		// earlier in the test.
		String own = Config.PATH + "/upload/seed/news3.png?own";
		loader.displayImage(own, image);
		waitUntil(() -> loader.getBitmap(own) != null);
		assertTrue(new File(loader.getPath(own)).exists());

		// 设置默认图片后, 没有图片的视图显示默认图片
		loader.setDefaultImage(R.drawable.circle_white);
		ImageView empty = new ImageView(activity);
		// The default image is expected as the view's background, not as its image drawable.
		loader.displayDefaultImage(empty);
		assertNotNull(empty.getBackground());
	}

	@Test
	public void messageServicePollsWithCallBack() throws Exception {
		List<String> events = new ArrayList<String>();
		MessageService[] service = new MessageService[1];
		// The listener drives the sequence: the first message triggers the callback request, and
		// each later message turns callbacks off through the static config.
		MessageConfig config = new MessageConfig(new MessageListener() {
			public void getMessageComplete(Object... objects) {
				events.add("message " + objects[0]);
				if (events.size() == 1) {
					service[0].callBack();
				} else {
					MessageService.messageConfig.setCallBack(false);
				}
			}

			public void getMessageFailure() {
				events.add("message failure");
			}

			public void callFailure() {
				events.add("callback failure");
			}

			public void callBackComplete(Object... objects) {
				events.add("callback " + objects[0]);
			}
		}, new String[] { "uid" }, new String[] { "1" }, localUrl + "/message");
		// Callback parameters and address; the server logs them as /callback?ack=1.
		config.setCallBackKey(new String[] { "ack" });
		config.setCallBackValues(new String[] { "1" });
		config.setCallBackURL(localUrl + "/callback");

		Context app = RuntimeEnvironment.getApplication();
		service[0] = MessageService.getMessageService(app, config);
		// Builds the service from the intent that getMessageService started, then runs it once to
		// begin polling.
		IntentServiceController<MessageService> controller = Robolectric.buildIntentService(MessageService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		controller.create();
		controller.handleIntent();
		// 回调后和不需回调时, 都等轮询间隔 (5 秒) 到了才再拉取, 其间主线程不停
		for (int n = 2; n <= 3; n++) {
			int size = n;
			waitUntil(() -> events.size() == size);
			Thread.sleep(300);
			waitUntil(() -> true);
			assertEquals(size, requests.size());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		waitUntil(() -> events.size() == 4);
		// Trace: poll 1 replies n=1 and triggers the callback (n=2). After 5 s, poll 3 turns
		// callbacks off. After another 5 s, poll 4 arrives with no callback.
		assertEquals(Arrays.asList("message {\"n\":1}", "callback {\"n\":2}", "message {\"n\":3}", "message {\"n\":4}"), events);
		assertEquals(Arrays.asList("/message?uid=1", "/callback?ack=1", "/message?uid=1", "/message?uid=1"), requests);
	}

	/** 带注解的数据项 */
	static class Line {
		/**
		 * isHtml renders the markup, so the bold tags are dropped from the shown text.
		 */
		@InstantText(viewId = R.id.tv_line, isHtml = true)
		String name = "<b>南沙1路</b>";
		/**
		 * Formatted to one decimal; the test expects 2.45 to show as "2.5公里".
		 */
		@InstantText(viewId = R.id.tv_distance, formatString = "%.1f公里")
		double km = 2.45;
		Date date;

		Line(Date date) {
			this.date = date;
		}

		/**
		 * The annotation also works on a getter, whose returned Date is formatted with the
		 * pattern.
		 */
		@InstantText(viewId = R.id.tv_duration, datePattern = "yyyy-MM-dd")
		Date getDate() {
			return date;
		}
	}

	@Test
	public void instantAdapterBindsAnnotatedItem() throws Exception {
		InstantAdapter<Line> adapter = new InstantAdapter<Line>(activity, R.layout.item_list_traffic_bus_line, Line.class,
				Arrays.asList(new Line(new Date(1262304000000L))), "test");
		List<String> handled = new ArrayList<String>();
		// The handler for tv_line gets the row position and the item, recorded here as "0 2.45".
		adapter.setViewHandler(R.id.tv_line, (listAdapter, root, body, item, position) -> handled.add(position + " " + item.km));
		List<Integer> clicks = new ArrayList<Integer>();
		// Clicking a child view reports its row position.
		adapter.setOnItemChildClickListener((v, position) -> clicks.add(position));
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		activity.setContentView(list);
		waitUntil(() -> list.getChildCount() == 1);

		View row = list.getChildAt(0);
		TextView name = (TextView) row.findViewById(R.id.tv_line);
		assertEquals("南沙1路", name.getText().toString());
		assertEquals("2.5公里", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
		assertEquals("2010-01-01", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
		assertTrue(handled.contains("0 2.45"));
		name.performClick();
		assertEquals(Arrays.asList(0), clicks);
	}
}
