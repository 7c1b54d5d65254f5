/*
 * Filter bar: setValue adds one tab per title, and tab i opens views[i] in a full-width popup
 * below the bar. Only one popup shows at a time. selectPosition records which tab is highlighted,
 * and onPressBack closes the popup and restores that tab's color.
 */
package com.velbevik.nanshaisland.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kapp.nanshaisland.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉筛选栏: 每个标签点击后在下方弹出对应的View
 */
public class ExpandTabView extends LinearLayout implements View.OnClickListener {
	private List<TextView> tabs = new ArrayList<TextView>();
	private List<View> views;
	private PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	/** 当前打开的标签 */
	private int selectPosition;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Titles and views are matched by index, so views needs an entry for every title; calling
	 * again appends more tabs.
	 */
	public void setValue(List<String> titles, List<View> views) {
		this.views = views;
		for (String title : titles) {
			TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_expand_tab, this, false);
			tab.setText(title);
			tab.setOnClickListener(this);
			addView(tab);
			tabs.add(tab);
		}
	}

	public void setTitle(String text, int tabPosition) {
		tabs.get(tabPosition).setText(text);
	}

	/**
	 * 关闭下拉
	 * @return 是否有打开的下拉
	 */
	public boolean onPressBack() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			tabs.get(selectPosition).setTextColor(getResources().getColor(R.color.tab_text_normal));
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Clicking tab 1 while tab 1 is open only closes it; clicking tab 2 closes tab 1 and then
		// opens tab 2.
		int position = tabs.indexOf(v);
		// 再次点击已打开的标签则只关闭
		if (onPressBack() && position == selectPosition) {
			return;
		}
		selectPosition = position;
		((TextView) v).setTextColor(getResources().getColor(R.color.main_color));
		popupWindow.setContentView(views.get(position));
		popupWindow.showAsDropDown(this);
	}
}
