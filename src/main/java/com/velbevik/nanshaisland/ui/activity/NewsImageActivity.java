/*
 * Full-screen image viewer: swiping moves through the URLs received in the "imgUrls" bundle, a
 * counter such as "3/5" shows the position, and a title-bar button saves the current image. The
 * pager adapter builds a zoomable PhotoView per page and loads it with ImageLoader, while
 * onPageSelected tracks the page that downloadPicture saves. A download runs through the shared
 * HTTP client, and its callbacks store the result text in a field and post an empty message to a
 * Handler that closes the progress dialog and shows that text.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Constant;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class NewsImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	
	private static final String TAG = "NewsImageActivity";
	private static final String TITLE = "查看大图";
	/**
	 * URLs from the starting intent, shared with the adapter and used by downloadPicture.
	 */
	private List<String> imageList;
	private ViewPager mViewPager;
	private PhotoViewViewPagerAdapter photoAdapter;
	/**
	 * Index of the page on screen, kept current by onPageSelected, used to pick the image to save.
	 */
	private int currentPosition = 0;
	
	private TextView img_num;
	private TextView tv_title;
    private TextView btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_image);
		findView();
		// The intent carries a bundle under "imgUrls" that holds the URL list under the same key,
		// plus "title" and a 0-based "position".
		Bundle bundle = getIntent().getBundleExtra("imgUrls");
		imageList = bundle.getStringArrayList("imgUrls");
		String title = bundle.getString("title");
		int position = bundle.getInt("position");
		photoAdapter = new PhotoViewViewPagerAdapter(imageList);
		mViewPager.setAdapter(photoAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(position);
		tv_title.setText(title);
		// Counter is 1-based: position 2 in a list of 5 shows "3/5".
		img_num.setText((position + 1) + "/" + imageList.size());
        btn_back.setOnClickListener(this);
        // Right title button saves the image on screen; both buttons go through onClick.
        findViewById(R.id.iv_title_right1).setOnClickListener(this);
	}
	
	private void findView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
		img_num = (TextView) findViewById(R.id.img_num);
        btn_back = (TextView)findViewById(R.id.btn_back);
		mViewPager = (ViewPager) findViewById(R.id.vp_content);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.iv_title_right1:
                downloadPicture();
                break;
		}
	}


    /**
     * Result text written by the download callbacks and read by messageHandler when it shows the
     * toast.
     */
    private String mSaveMessage;
    private ProgressDialog mSaveDialog = null;
	/**
	 * Saves the current page's image under the save directory with a time-based name and a .png
	 * extension.
	 */
	private void downloadPicture() {
		String imageUrl = imageList.get(currentPosition);
		String target = Constant.DEFAULT_SAVE_IMAGE_PATH + StringUtils.parseFileNameWithTime(System.currentTimeMillis()) + ".png";
		File dirFile = new File(Constant.DEFAULT_SAVE_IMAGE_PATH);
		// mkdir creates only the last directory level, so the parent path must already exist for
		// the save to land there.
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		Log.v(TAG, imageUrl);
		Log.v(TAG, target);
        // onStart shows the dialog; onFailure and onSuccess each set the message, then post to the
        // handler, which dismisses that dialog.
        MyApplication.getFinalHttp().download(imageUrl,target, new AjaxCallBack<File>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                mSaveMessage = "保存图片失败";
                messageHandler.sendMessage(messageHandler.obtainMessage());
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(File t) {
                mSaveMessage = "图片已成功保存到" + target;
                messageHandler.sendMessage(messageHandler.obtainMessage());
                super.onSuccess(t);
            }

            @Override
            public void onStart() {
                mSaveDialog = ProgressDialog.show(NewsImageActivity.this, "保存图片", "图片正在保存中，请稍等...", true);
                super.onStart();
            }
        });
	}

    /**
     * Created on the thread that builds the activity; the posted message carries no data, so the
     * text travels through mSaveMessage.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mSaveDialog.dismiss();
            Toast.makeText(NewsImageActivity.this,mSaveMessage, Toast.LENGTH_LONG).show();
        }
    };

	
	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	
	/**
	 * Keeps the saved index and the counter in step with swipes.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		img_num.setText(String.valueOf(currentPosition + 1) + "/" +  imageList.size());
	}
	
	
    /**
     * Each page is a PhotoView, created when the pager asks for it and removed when it is dropped.
     */
    class PhotoViewViewPagerAdapter extends PagerAdapter {
    	
        private List<String> imgList;
        
        public PhotoViewViewPagerAdapter(List<String> list) {
        	// A null list becomes an empty one, so getCount returns 0 instead of failing.
        	imgList = list == null ? new ArrayList<String>() : list;
        }
        
        @Override
        public int getCount() {
            return imgList.size();
        }

        /**
         * displayImage loads in the background, so the view is added and returned before its image
         * arrives.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            ImageLoader.getInstance().displayImage(imgList.get(position),photoView);
            try {
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
