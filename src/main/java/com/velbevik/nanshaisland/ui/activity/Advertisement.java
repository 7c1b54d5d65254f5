/*
 * Runs the splash screen. On first run it hands over to the guide screen. Otherwise it shows the
 * static adv_bit full screen for five seconds, or goes straight to the main screen when no bitmap
 * was set. goHome opens MainActivity, finishes this screen and recycles the bitmap. onDestroy
 * removes any pending GO_HOME message, so leaving early never opens the main screen later.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.config.Constant;
import com.velbevik.nanshaisland.ui.base.BaseActivity;

public class Advertisement extends BaseActivity{
	private ImageView iv_close;
	/**广告时间 */
	private static final long ADV_TIME = 5000;
	boolean canCloseAdv = true;

	private static final int GO_HOME = 1;

	private ImageView iv_adv;


	/**
	 * Static, so a bitmap set before this screen starts is still here; goHome recycles it and
	 * resets it to null.
	 */
	public static Bitmap adv_bit;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 首次运行先进入引导页
		if (Constant.isFirst(this)) {
			openActivityAndFinish(GuideActivity.class);
			// Returning skips the layout and the timer, since this screen is already finishing.
			return;
		}

		setContentView(R.layout.activity_adv);
		// Set before the visibility check below, so the close icon is hidden.
		setCanCloseAdv(false);

		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		findView();
		if (!canCloseAdv) {
			iv_close.setVisibility(View.GONE);
		}
		if (adv_bit != null) {
			iv_adv.setImageBitmap(adv_bit);
			// 加载完成后，继续
			mHandler.sendEmptyMessageDelayed(GO_HOME, ADV_TIME);
		} else {
			// With no image, this leaves at once, before the click listeners are attached.
			goHome();
		}

		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onCreate sets this false, so taps do nothing unless setCanCloseAdv(true) is
				// called afterwards.
				if (canCloseAdv) {
					goHome();
				}
			}
		});

		
		iv_adv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			
				
			}
			
		});

	}

	@Override
	protected void onDestroy() {
		// 离开广告页后不再打开主页
		mHandler.removeMessages(GO_HOME);
		super.onDestroy();
	}

	public void findView() {
		this.iv_close = (ImageView) this.findViewById(R.id.iv_close);
		this.iv_adv = (ImageView) this.findViewById(R.id.iv_adv);

	}

	private void goHome() {
		// Opens the next screen before finishing, so there is no gap with no activity shown.
		openActivity(MainActivity.class);
		finish();
		// 释放广告图片资源
		if(adv_bit!=null){
			// 先从界面上取下, 关闭动画绘制时不会用到已回收的图片
			iv_adv.setImageBitmap(null);
			adv_bit.recycle();
		}
		// Cleared even when nothing was set, so the next launch waits for a fresh bitmap.
		adv_bit = null;
		
	}

	public void setCanCloseAdv(boolean canCloseAdv) {
		this.canCloseAdv = canCloseAdv;
	}


   /**
    * Choice 0 or 1 sets Config.PATH and calls Config.change, then goes home. Because the dialog
    * can't be cancelled, one choice must be made.
    */
   public void showServiceDailog(){
	   new AlertDialog.Builder(Advertisement.this)
	   .setTitle("请选择服务器")
	   .setItems(new String[]{"正式服务器","测试服务器"}, new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which==0){
				Config.PATH="http://203.0.113.10:8089/nsproject";
				Config.change();
			}else if(which==1){
				Config.PATH=Config.PATHTEST;
				Config.change();
			}
			Advertisement.this.goHome();
		}
	}).setCancelable(false).show();
   
   }
	

}
