package com.velbevik.nanshaisland.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

/**
 * 侧滑菜单: 头像昵称 + 菜单列表
 */
public class MenuDrawerLayout extends LinearLayout implements View.OnClickListener {
	/** 菜单名称, 对应MainActivity.clickHomeIcon */
	private static final String[] MENU_NAMES = { "本地资讯", "乐惠南沙", "悠游生活", "乐汇南沙", "南沙生活圈", "特产商城",
			"南沙交通", "南沙天气", "我的附近", "站内搜索", "账号管理", "系统设置" };
	/** 菜单对应的fragment标签 */
	private static final String[] MENU_TAGS = { MainActivity.FRAGMENT_HOMENEWS, MainActivity.FRAGMENT_PRIVILE,
			MainActivity.FRAGMENT_LOVELIVE, MainActivity.FRAGMENT_HOMELIST, MainActivity.FRAGMENT_LIFEINNANSHA,
			MainActivity.FRAGMENT_SPECIALITY, MainActivity.FRAGMENT_TRAFFIC, MainActivity.FRAGMENT_WEATHER,
			MainActivity.FRAGMENT_NEARME, MainActivity.FRAGMENT_SEARCH, MainActivity.FRAGMENT_PERSON,
			MainActivity.FRAGMENT_SETTING };

	public View status_bar;
	private ImageView iv_portrain;
	private TextView tv_nickname;
	private LinearLayout layout_menu;
	private OnListItemSelectListener onListItemSelectListener;

	public MenuDrawerLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_menu_drawer, this);
		status_bar = findViewById(R.id.menu_status_bar);
		iv_portrain = (ImageView) findViewById(R.id.iv_menu_portrain);
		tv_nickname = (TextView) findViewById(R.id.tv_menu_nickname);
		layout_menu = (LinearLayout) findViewById(R.id.layout_menu_list);
		findViewById(R.id.layout_menu_head).setOnClickListener(this);
		// Items are added in MENU_NAMES order, so child i matches MENU_TAGS[i]. Both arrays must
		// keep the same length and order.
		for (String name : MENU_NAMES) {
			TextView item = (TextView) inflater.inflate(R.layout.view_menu_item, layout_menu, false);
			item.setText(name);
			item.setOnClickListener(this);
			layout_menu.addView(item);
		}
		// 启动时显示本地资讯
		setSelect(MainActivity.FRAGMENT_HOMENEWS);
		// This runs after the items exist. It reads MyApplication's user, which must already be
		// created.
		isLogin();
	}

	public void setOnListItemSelectListener(OnListItemSelectListener onListItemSelectListener) {
		this.onListItemSelectListener = onListItemSelectListener;
	}

	/** 按登录状态刷新头像和昵称 */
	public void isLogin() {
		if (MyApplication.isLogined()) {
			tv_nickname.setText(MyApplication.getCurrentUser().getNickName());
			// The portrait loads asynchronously through the shared ImageLoader, which
			// MyApplication initializes.
			ImageLoader.getInstance().displayImage(MyApplication.getCurrentUser().getPortrain(), iv_portrain);
		} else {
			tv_nickname.setText("点击登录");
			iv_portrain.setImageResource(R.drawable.img_portrain);
		}
	}

	/** 高亮当前界面对应的菜单项 */
	public void setSelect() {
		setSelect(MainActivity.FRAGMENT_NAME);
	}

	private void setSelect(String tag) {
		// This relies on layout_menu holding only the menu items. Any other child would shift the
		// indices.
		for (int i = 0; i < MENU_TAGS.length; i++) {
			layout_menu.getChildAt(i).setBackgroundColor(
					MENU_TAGS[i].equals(tag) ? getResources().getColor(R.color.menu_item_select) : Color.TRANSPARENT);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_menu_head) {
			// 未登录时打开登录界面(本View用的是Application context, 借MainActivity打开)
			if (!MyApplication.isLogined()) {
				MainActivity.mAct.openActivity(LoginActivity.class, null);
			}
		} else {
			// The listener gets the visible menu text, not the tag. It must be set before any item
			// is clicked.
			onListItemSelectListener.onListItemSelect(((TextView) v).getText().toString());
			// The highlight follows MainActivity.FRAGMENT_NAME as it stands after the listener
			// returns.
			setSelect();
		}
	}

	public interface OnListItemSelectListener {
		public void onListItemSelect(String name);
	}
}
