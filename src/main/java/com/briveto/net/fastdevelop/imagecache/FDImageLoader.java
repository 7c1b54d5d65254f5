/*
 * Displays images through a FinalBitmap instance that all loaders share, while each loader keeps
 * its own default image and listener. getInstance builds the shared FinalBitmap with the first
 * context it gets, then returns a new loader on each call. The configuration setters write into
 * the shared FinalBitmap, so they affect every loader. Display calls hand URLs or paths to
 * FinalBitmap, and displayBitmap reports the result through FDImageLoaderListener.
 */
package com.briveto.net.fastdevelop.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.afinal.FinalBitmap;
import com.briveto.net.fastdevelop.listener.FDImageLoaderListener;
import com.briveto.net.fastdevelop.utils.FDFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 此类适用于图片缓存创建以及获取等工作
 */
public class FDImageLoader{

	Context context;
	
	/**
	 * 默认图片资源
	 */
	Integer defaultImage = null;
	
	Bitmap defaultBitmap;
	/**
	 * Static, so it is created once and then reused; any config call on one loader changes it for
	 * all loaders.
	 */
	private static FinalBitmap finalBitmap;
	
	/**
	 * Stays a bare folder name until setImageSubDirInSDCard replaces it with a full path; getPath
	 * uses whichever value is current.
	 */
	String imageSubDirInSDCard = "FD";
	
	/**
	 * 图片像素上限
	 */
	int imageUpperLimitPix = 200;
	
	/**
	 * Read only by displayDefaultImage.
	 */
	boolean isBitmap;
	
	FDImageLoaderListener fdImageLoaderListener;
		
	private FDImageLoader(Context context) {
		super();
		this.context = context;
	}

	public static FDImageLoader getInstance(Context context){
		if(finalBitmap == null){
			finalBitmap = FinalBitmap.create(context);
		}
		return new FDImageLoader(context);
	}
	
	public void setFDImageLoaderListener(FDImageLoaderListener fdImageLoaderListener){
		this.fdImageLoaderListener = fdImageLoaderListener;
	}
	
	/**
	 * 设置图片缓存的文件夹
	 * @param imageSubDirInSDCard
	 */
	public void setImageSubDirInSDCard(String imageSubDirInSDCard) {
		// The name is used twice in the path; for example, "FD" gives root + "/FD/FD".
		this.imageSubDirInSDCard = FDFileUtil.getRootPath(context)
				+ "/" + imageSubDirInSDCard
				+ "/" + imageSubDirInSDCard;
		finalBitmap.configDiskCachePath(this.imageSubDirInSDCard);
	}

	/**
	 * 图片像素上限。所有显示图片的宽高不能超过此上限
	 * @param imageUpperLimitPix
	 */
	public void setImageUpperLimitPix(int imageUpperLimitPix) {
		this.imageUpperLimitPix = imageUpperLimitPix;
		// The same limit caps both the width and the height.
		finalBitmap.configBitmapMaxWidth(this.imageUpperLimitPix);
		finalBitmap.configBitmapMaxHeight(this.imageUpperLimitPix);
	}


	/**
	 * 
	 * @param isBitmap 如果是ImageView则设置true直接设置bitmap
	 */
	public void setBitmapShow(boolean isBitmap){
		this.isBitmap = isBitmap;
	}
	
	/**
	 * 根据url_OR_filepath判断url还是path并下载或者直接显示图片
	 * @param url_OR_filepath
	 * @param v
	 */
	public void displayImage(String url_OR_filepath, View v){
		finalBitmap.display(v, url_OR_filepath);
	}
	
	/**
	 * 显示图片。指定显示宽度
	 * @param url_OR_filepath
	 * @param v
	 * @param width
	 */
	public void displayImage(String url_OR_filepath, View v, int width){
		finalBitmap.display(v, url_OR_filepath, width);
	}
	
	/**
	 * 显示默认图片
	 * @param v
	 */
	public void displayDefaultImage(View v){
		// When a default exists, bitmap mode on an ImageView sets the decoded bitmap as its
		// content, and otherwise the resource becomes the background; with no default, the same
		// choice clears the content or the background.
		if(defaultImage != null){
			if(isBitmap && v instanceof ImageView){
				((ImageView)v).setImageBitmap(defaultBitmap);
			}else{
				v.setBackgroundResource(defaultImage);
			}
		}else{
			if(isBitmap && v instanceof ImageView){
				((ImageView)v).setImageBitmap(null);
			}else{
				v.setBackgroundDrawable(null);
			}
		}
	}
	
	/**
	 * 根据Url下载图片并通过监听返回bitmap
	 * @param url_OR_filepath
	 */
	public void displayBitmap(String url_OR_filepath){
		// The ImageView is only a target for the download and is never shown; the bitmap reaches
		// the caller through the listener.
		ImageView iv = new ImageView(context);
		finalBitmap.doDownloadPic(iv, url_OR_filepath, new FinalBitmap.DownPicListener() {
			
			@Override
			public void complete(Bitmap bitmap_) {
				if (fdImageLoaderListener!=null) {
					fdImageLoaderListener.bitmap(bitmap_, url_OR_filepath);
				}
			}
		});
	}
	

	/**
	 * 根据Url下载图片并显示，同时通过监听返回bitmap
	 * @param url_OR_filepath
	 * @param iv
	 */
	public void displayBitmap(String url_OR_filepath, ImageView iv){
		finalBitmap.doDownloadPic(iv, url_OR_filepath, new FinalBitmap.DownPicListener() {
			
			@Override
			public void complete(Bitmap bitmap_) {
				if (fdImageLoaderListener!=null) {
					fdImageLoaderListener.bitmap(bitmap_, url_OR_filepath);
				}
			}
		});
	}
	
	/**
	 * 获取缓存文件路径
	 * @param imageUrl
	 */
	public String getPath(String imageUrl) {
		// The cache file name is the URL's decimal hashCode, which can begin with a minus sign.
		String filename = String.valueOf(imageUrl.hashCode());
		File f = new File(FDFileUtil.getFileCacheDir(context, imageSubDirInSDCard), filename);
		return f.getAbsolutePath();
	}
	
	/**
	 * 从内存读取Bitmap
	 * @param imageUrl
	 */
	public Bitmap getBitmap(String imageUrl) {
		// Reads from FinalBitmap's cache and does not start a download.
		return finalBitmap.getBitmapFromCache(imageUrl);
	}
	
	/**
	 * 设置默认图片
	 * @param res
	 */
	public void setDefaultImage(int res) {
		defaultImage = res;
		// Decoded once here so displayDefaultImage does not decode on each call; the same resource
		// also becomes FinalBitmap's loading image.
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), res);
		finalBitmap.configLoadingImage(res);
	}
	
	/** 流拷贝, 读写出错时抛出异常 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException
	{
	    final int buffer_size=1024;
	    byte[] bytes=new byte[buffer_size];
	    for(;;)
	    {
	        // Reads up to 1024 bytes at a time and writes exactly the count that was read,
	        // stopping at -1; neither stream is flushed or closed.
	        int count=is.read(bytes, 0, buffer_size);
	        if(count==-1)
	            break;
	        os.write(bytes, 0, count);
	    }
	}
}
