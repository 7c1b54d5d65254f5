/*
 * Checks three web-page menu items. For each one, check opens the item, finds the first WebView
 * under the content container and asserts the loaded URL. It then asserts that the WebViewClient
 * keeps in-page links inside the WebView. With one page of history, the first back press goes back
 * without a toast, and the second shows the exit prompt without finishing. The other test
 * long-presses a link that no app can open.
 */
package com.velbevik.nanshaisland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

/** 南沙生活圈, 特产商城, 南沙天气: 打开网址, 页内链接在本页打开, 返回键先回到上一页再提示退出 */
public class WebPagesTest extends MenuTestBase {

	/**
	 * Depth-first search: returns the first WebView found, or null if the tree has none.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = findWebView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	private void check(String menu, String url) throws Exception {
		MainActivity main = openMenu(menu);
		WebView web = findWebView(main.findViewById(R.id.content));
		// The shadow records the URL passed to loadUrl.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// 页内链接不交给浏览器
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "#more"));
		// 点击页内链接 (Robolectric 的 WebView 不记历史, 由测试记入)
		shadowOf(web).pushEntryToHistory(url);
		// History holds url and then url#more, so the back key has exactly one page to return to.
		web.loadUrl(url + "#more");
		shadowOf(web).pushEntryToHistory(url + "#more");

		// Clears toasts from earlier items, so the null check below only reflects this key press.
		ShadowToast.reset();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The menu name is the assertion message, so a failure tells which item broke.
		assertEquals(menu, url, web.getOriginalUrl());
		assertEquals(menu, null, ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(menu, "再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The exit prompt alone must not finish the activity.
		assertFalse(main.isFinishing());
	}

	@Test
	public void pagesLoadAndGoBack() throws Exception {
		check("南沙生活圈", "http://www.life-portal.example/cic");
		check("特产商城", "http://s.m.taobao.com/h5?q=%E5%8D%97%E6%B2%99%E7%89%B9%E4%BA%A7");
		check("南沙天气", "http://m.weather.com.cn/mweather/101280101.shtml");
	}

	@Test
	public void longPressLinkNoAppHandles() throws Exception {
		MainActivity main = openMenu("南沙生活圈");
		WebView web = findWebView(main.findViewById(R.id.content));
		// 长按没有应用能打开的链接: 提示而不崩溃
		shadowOf(main.getApplication()).checkActivities(true);
		// The hit test reports an anchor whose scheme no activity handles.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "weixin://dl/chat"));
		// Calls the long-click listener directly instead of dispatching a touch.
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		assertEquals("找不到可以打开该链接的应用", ShadowToast.getTextOfLatestToast());
	}
}
