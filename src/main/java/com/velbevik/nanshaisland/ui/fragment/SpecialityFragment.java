/*
 * Shows a fixed web page full-screen in a WebView with JavaScript on, and sets the title bar
 * through MainActivity. A subclass changes the page by reassigning TITLE and url before
 * onCreateView runs.
 */
package com.velbevik.nanshaisland.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.base.BaseFragment;
import com.velbevik.nanshaisland.webview.MyWebViewClient;

/**
 * 特产商城
 */
public class SpecialityFragment extends BaseFragment {
	String TITLE = "特产商城";
	String url = "http://s.m.taobao.com/h5?q=%E5%8D%97%E6%B2%99%E7%89%B9%E4%BA%A7";
	WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity.mAct.initTitleBar(TITLE, 0, false, null);
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(url);
		return webView;
	}

	/**
	 * Returns true when the WebView went back one page and false when it has no history, so the
	 * caller can handle back itself.
	 */
	public boolean goBackWeb() {
		boolean result = false;
		if (webView.canGoBack()) {
			webView.goBack();
			result = true;
		}
		return result;
	}
}
