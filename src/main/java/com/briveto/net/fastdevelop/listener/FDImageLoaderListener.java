/*
 * Receives a network image load result: an error signal, or the Bitmap paired with its url or
 * View.
 */
package com.briveto.net.fastdevelop.listener;

import android.graphics.Bitmap;
import android.view.View;

/** 网络图片加载更新原View */
public interface FDImageLoaderListener {
	void onError() ;
	/** 参数为该图片的地址url,返回的Bitmap */
	void bitmap(Bitmap bitmap,String url) ;
	/** 参数为该图片的地址view,返回的Bitmap */
	void bitmap(Bitmap bitmap,View view) ;
}
