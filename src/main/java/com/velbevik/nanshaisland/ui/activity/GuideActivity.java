/*
 * Full-screen onboarding that pages through the four guidePics images in a ViewPager with a circle
 * indicator. Page changes reach this activity through the indicator, which tracks the selected
 * index and shows the start button only on the last page. Tapping that button stores false through
 * Constant.setFirst and opens MainActivity via openActivityAndFinish.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kapp.nanshaisland.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.velbevik.nanshaisland.adapter.ViewPagerAdapter;
import com.velbevik.nanshaisland.config.Constant;
import com.velbevik.nanshaisland.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 引导界面
 *
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/** ViewPager */
	private ViewPager viewPager;

	/** 引导图片资源 */
	private static final int[] guidePics = { R.drawable.bg_splash1, R.drawable.bg_splash2, R.drawable.bg_splash3,
			R.drawable.bg_splash4 };

	/** 引导适配器 */
	private ViewPagerAdapter guideAdapter;

	/** 引导图片资源 */
	private List<View> guideList;

	/** 记录当前选中位置 */
	private int currentIndex;

	ImageView iv_last;

	private CirclePageIndicator indicator;
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		// This flag is set after setContentView and hides the status bar for the guide.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {

		// 实例化图片资源
		guideList = new ArrayList<View>();
		// 设置每一页的属性
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// One full-size, center-cropped ImageView is made per guidePics entry, so the page count
		// equals the array length.
		for (int i = 0; i < guidePics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setImageResource(guidePics[i]);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			guideList.add(iv);
		}

		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		// 实例化ViewPager点击事件

		viewPager.setOnClickListener(this);
		// 实例化ViewPager适配器
		guideAdapter = new ViewPagerAdapter(guideList);
		viewPager.setAdapter(guideAdapter);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		// The listener is registered on the indicator, which was just bound to the pager and
		// relays its page changes here.
		indicator.setOnPageChangeListener(this);
		btn_ok = (Button) findViewById(R.id.btn_start);
		// The button starts hidden because page 0 is not the last page.
		btn_ok.setVisibility(View.GONE);
		btn_ok.setOnClickListener(this);

	}

	/**
	 * 当前的选中位置
	 * 
	 * @param position
	 */
	private void setCurrentDot(int position) {

		// Ignores positions outside 0..3 for four images, and repeats of the current index.
		if (position < 0 || position > guidePics.length - 1 || currentIndex == position) {
			return;
		}

		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// 设置当前位置
		setCurrentDot(position);

		setButtonVisibility(position);
	}

	private void setButtonVisibility(int position) {
		// Only index 3, the last of four images, shows the button; swiping back to an earlier page
		// hides it again.
		if (position == guidePics.length - 1) {
			btn_ok.setVisibility(View.VISIBLE);
		} else {
			btn_ok.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			// Stores false before navigating, then opens MainActivity through
			// openActivityAndFinish.
			Constant.setFirst(this, false);
			openActivityAndFinish(MainActivity.class);
			break;

		default:
			break;
		}
	}

}
