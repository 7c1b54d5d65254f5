/*
 * Full-screen pager over a list of image paths handed in by the caller, opening at a given
 * zero-based index. The title shows the current page and the total, and onPageSelected keeps
 * currentPosition and that title up to date as the user swipes. The "删除" action tells
 * ReleaseDetailActivity.mRDAct to delete the picture at currentPosition and then closes this
 * screen. Each page is a PhotoView built from the bitmap that LoadBitmap returns for that path.
 */
package com.velbevik.nanshaisland.ui.activity;

import Sword.tools.LoadBitmap;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 发布信息之，查看大图
 * 
 */
public class ReleaseImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/** TAG **/
	private final static String TAG = "NewsImageActivity";
	/** 参数---list<>数组 **/
	private List<String> imageList;
	/** 参数---int **/
	private int currentPosition = 0;
	/** 参数---String **/
	private String mSaveMessage;
	/** 参数---ProgressDialog **/
	private ProgressDialog mSaveDialog;
	/** 控件---ViewPager **/
	private ViewPager mViewPager;
	/** 适配器 **/
	private PhotoViewViewPagerAdapter photoAdapter;
	/** 接口----title**/
	private static final String TITLE = "查看大图";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_image);
		mViewPager = (ViewPager) findViewById(R.id.vp_content);
		// 获取传递数据
		Bundle bundle = getIntent().getBundleExtra("imgUrls");
		// The intent must carry a Bundle extra "imgUrls" holding a string list under "imgUrls" and
		// an int "index"; without the Bundle, the next lines fail with a NullPointerException.
		imageList = bundle.getStringArrayList("imgUrls");
		int index = bundle.getInt("index");
		currentPosition = index;

		photoAdapter = new PhotoViewViewPagerAdapter(imageList);
		mViewPager.setAdapter(photoAdapter);
		// Passing false jumps straight to the requested page without the scroll animation.
		mViewPager.setCurrentItem(index, false);
		mViewPager.setOnPageChangeListener(this);

		//title标题栏---查看大图2/10（共10组图）.
		initTitleBar(TITLE + (index + 1) + "/" + imageList.size(), -1, null, null, null, null, "删除", new OnTopBannerClickListener() {

			@Override
			public void onTitleClick(View v) {

			}

			@Override
			public void onRight2Click(View v) {//删除
				// currentPosition always matches the page on screen, so the picture deleted is the
				// one being viewed, not the one first opened.
				ReleaseDetailActivity.mRDAct.deletePicture(currentPosition);
				ReleaseImageActivity.this.finish();
			}

			@Override
			public void onRight1Click(View v) {

			}

			@Override
			public void onLeft2Click(View v) {
			
			}

			@Override
			public void onLeft1Click(View v) {
				onBackPressed();
			}
		});

	}

	/** ViewPager适配器 **/
	class PhotoViewViewPagerAdapter extends PagerAdapter {
		private List<String> imgList;
		
		public PhotoViewViewPagerAdapter(List<String> list) {
			// A null list is treated as empty, so getCount returns 0 and the pager shows no pages.
			imgList = list == null ? new ArrayList<String>() : list;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// The bitmap is loaded again each time the pager instantiates this page, for example
			// after swiping away from it and back.
			Bitmap b = LoadBitmap.getBitmap(imgList.get(position));
			photoView.setImageBitmap(b);

			try {
				// If addView throws, the error is only printed and the view is still returned as
				// the page key.
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the view itself, so removing it from the container is enough to
			// release the page.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the PhotoView as the page
			// object.
			return view == object;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Each selection updates the shared position used by the delete action and refreshes the
		// "n/total" title.
		currentPosition = position;
		//当前--第几张图/共几张图
		setTitleText(TITLE + (currentPosition + 1) + "/" + imageList.size());
	}

	/** 消息显示 **/
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mSaveDialog.dismiss();
			Toast.makeText(ReleaseImageActivity.this, mSaveMessage, Toast.LENGTH_LONG).show();
		}
	};
}
