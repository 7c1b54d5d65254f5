/*
 * Shows a web page in a WebView with JavaScript on and a progress bar above it. The bar follows
 * the load progress and hides once it reaches 100. The right title button reloads the page and the
 * left one opens the drawer menu. A long press on a link or image opens that address in another
 * app, and goBackWeb lets the host step back through the page history.
 */
package com.velbevik.nanshaisland.ui.fragment;

import Sword.tools.Sword_2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.base.BaseFragment;
import com.velbevik.nanshaisland.webview.MyWebViewClient;

/**
 * 南沙生活圈
 */
public class LifeInNanshaFragment extends BaseFragment {
	private static final String TAG = "LifeInNanshaFragment";
	private static final String TITLE = "南沙生活圈";
	private static final String[] FROM = new String[] { "name", "intro" };

	private View contentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflating with the container but not attaching it lets the layout's own params apply,
		// while the fragment manager adds the view.
		contentView = inflater.inflate(R.layout.fragment_life_in_nansha,container, false);
		
		MainActivity.mAct.initTitleBar(TITLE , -1, false , new MainActivity.OnTopBannerClickListener() {
			@Override
			public void onTitleClick(View v) {}
			
			@Override
			public void onRightClick(View v) {
				reFresh() ;
			}
			@Override
			public void onLeftClick(View v) {
				MainActivity.mAct.mDrawer.openMenu() ;
			}
			});
		//初始化ui
		findView() ;
		
		//设置进度值最大值
		progressBar.setMax(100) ;
		
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				progressBar.setProgress(newProgress);
				// url follows the page being loaded. If this instance builds its view again,
				// loadUrl below reopens the last page rather than the starting one.
				url = view.getUrl(); 
				
				if (newProgress >= 100) {
					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.GONE);
					}
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// getExtra holds the link or image address under the touch, and is null when there
				// is neither.
				WebView.HitTestResult hitTestResult = webView.getHitTestResult();
				Sword_2.debug("webView--url-->" + hitTestResult.getExtra());
				// 长按处没有链接或图片时不处理
				if (hitTestResult.getExtra() == null) {
					return false;
				}

				Uri uri = Uri.parse(hitTestResult.getExtra());
				//调用系统的浏览器
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "找不到可以打开该链接的应用", Toast.LENGTH_SHORT).show();
				}
				// Returning false leaves the long press unconsumed, so the WebView's own
				// long-press handling can still run.
				return false;
			}
		});

		webView.setWebViewClient(new MyWebViewClient());

		if (url == "") {
			url = "http://wap.baidu.com/";
		}
		
		webView.loadUrl(url);
		
		return contentView;
	}

	WebView webView;
	ProgressBar progressBar;
	/**
	 * This is the starting page. The progress callback replaces it with the current page.
	 */
	String url = "http://www.life-portal.example/cic";
	
	private void findView() {
		webView = (WebView) contentView.findViewById(R.id.webview);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
	}
	
	/**
	 * Returns true only when the WebView had history and went back, so the caller can fall back to
	 * its own back handling on false.
	 */
	public boolean goBackWeb() {
		boolean result = false;
		if (webView.canGoBack()) {
			webView.goBack();
			result = true;
		}
		return result;
	}
	
	public void reFresh(){
		webView.reload(); 
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView(); 
	}
}
