/*
 * Returning false makes the WebView load clicked links itself rather than handing them to another
 * app.
 */
package com.velbevik.nanshaisland.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

	// 页面内链接仍在当前WebView中打开
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
