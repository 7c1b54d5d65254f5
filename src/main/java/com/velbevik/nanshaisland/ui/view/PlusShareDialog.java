/*
 * Plus menu with release, search and share items. state is a bit mask of FLAG values that chooses
 * which items show, and it is read once, in onCreate. Each click dismisses the dialog first, then
 * acts through the stored context. When the title or text is null, sharing falls back to the app
 * name or the app share text.
 */
package com.velbevik.nanshaisland.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.sharesdk.framework.ShareSDK;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.ReleaseTypeActivity;

/**
 * 加号菜单: 发布、搜索、分享
 */
public class PlusShareDialog extends Dialog implements View.OnClickListener {
	public static final int FLAG_SHARE = 1;
	public static final int FLAG_RELEASE = 2;
	public static final int FLAG_SEARCH = 4;
	/**
	 * FLAG_ALL is 7, with all three bits set; FLAG_SHARE alone shows just the share item.
	 */
	public static final int FLAG_ALL = FLAG_SHARE | FLAG_RELEASE | FLAG_SEARCH;

	/** 打开界面和分享用的Activity */
	private Context context;
	private int state;
	private String shareTitle, shareText, shareImgUrl;

	public PlusShareDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_plus_share);
		initItem(R.id.tv_plus_release, FLAG_RELEASE);
		initItem(R.id.tv_plus_search, FLAG_SEARCH);
		initItem(R.id.tv_plus_share, FLAG_SHARE);
	}

	/** 按state显示条目 */
	private void initItem(int id, int flag) {
		View item = findViewById(id);
		// With state 1 and FLAG_SEARCH 4, 1 & 4 is 0, so the search item is hidden.
		item.setVisibility((state & flag) != 0 ? View.VISIBLE : View.GONE);
		item.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.tv_plus_release://发布, 未登录先登录
			// Release needs a login; without one, LoginActivity opens instead.
			context.startActivity(new Intent(context, MyApplication.isLogined() ? ReleaseTypeActivity.class : LoginActivity.class));
			break;
		case R.id.tv_plus_search://回到首页显示站内搜索
			Intent intent = new Intent(context, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and closes the
			// activities above it, so the fragment extra arrives as a new intent rather than in a
			// new instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("fragment", 1);
			context.startActivity(intent);
			break;
		case R.id.tv_plus_share://分享, 无内容时分享应用
			ShareSDK.share(context, shareTitle == null ? context.getString(R.string.app_name) : shareTitle,
					shareText == null ? context.getString(R.string.share_app_text) : shareText, shareImgUrl);
			break;
		}
	}

	/** 分享用不到商家类型和 id */
	public void setShopType(Integer shopType) {
	}

	public void setShopId(String shopId) {
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}
}
