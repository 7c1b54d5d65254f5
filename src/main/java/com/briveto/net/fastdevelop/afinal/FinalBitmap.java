/*
 * Loads images from a web address or a local path into views. Decoded bitmaps are kept in a memory
 * cache limited by bytes, and downloaded files in a disk cache. Each display call records the
 * address for its view and shows a cached bitmap at once if there is one. Otherwise it queues a
 * job on a three-thread pool, which downloads the file if needed, decodes it down to the size
 * limits, caches it and posts it to the main thread. The posted bitmap is shown only if the view
 * still wants that address, so a recycled view never gets a stale image.
 */
package com.briveto.net.fastdevelop.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.utils.FDFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 图片加载: 内存缓存 + 磁盘缓存, 后台线程下载解码 */
public class FinalBitmap {

	public interface DownPicListener {
		void complete(Bitmap bitmap);
	}

	/**
	 * Capacity is counted in bytes because sizeOf returns each bitmap's byte count. With a 256 MB
	 * heap limit, the cache holds up to 32 MB before it evicts the least recently used entries.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** 每个View最后请求的地址, 防止复用的View显示旧图 */
	private WeakHashMap<View, String> viewUrls = new WeakHashMap<View, String>();
	/**
	 * At most three images download or decode at once; further loads wait in the queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private String diskCachePath;
	private int maxWidth;
	private int maxHeight;
	private Integer loadingImage;

	private FinalBitmap(Context context) {
		diskCachePath = FDFileUtil.getFileCacheDir(context, "FD").getPath();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxWidth = dm.widthPixels;
		maxHeight = dm.heightPixels;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void configDiskCachePath(String path) {
		diskCachePath = path;
	}

	public void configBitmapMaxWidth(int width) {
		maxWidth = width;
	}

	public void configBitmapMaxHeight(int height) {
		maxHeight = height;
	}

	/** 加载中显示的图片 */
	public void configLoadingImage(int res) {
		loadingImage = res;
	}

	/** url_OR_filepath 为网址或本地文件路径 */
	public void display(View v, String url_OR_filepath) {
		load(v, url_OR_filepath, maxWidth, null);
	}

	/** 指定显示宽度 */
	public void display(View v, String url_OR_filepath, int width) {
		load(v, url_OR_filepath, width, null);
	}

	/** 下载并显示, 完成后通过监听返回bitmap */
	public void doDownloadPic(ImageView iv, String url_OR_filepath, DownPicListener listener) {
		load(iv, url_OR_filepath, maxWidth, listener);
	}

	/**
	 * The key is built with the current maxWidth. Bitmaps loaded through the width-taking display
	 * overload are found here only when that width equals maxWidth.
	 */
	public Bitmap getBitmapFromCache(String url) {
		return memoryCache.get(url + "#" + maxWidth);
	}

	private void load(final View v, final String url, final int width, final DownPicListener listener) {
		// This is recorded before the cache check, so any earlier job still running for this view
		// is ignored when it finishes.
		viewUrls.put(v, url);
		// 内存缓存按地址和显示宽度区分, 小图不会用于更宽的显示
		Bitmap bitmap = memoryCache.get(url + "#" + width);
		if (bitmap != null) {
			// A cache hit is shown and reported to the listener synchronously, on the calling
			// thread.
			show(v, bitmap, listener);
			return;
		}
		if (loadingImage != null)
			setDrawable(v, v.getResources().getDrawable(loadingImage));
		// Read now, so a later configBitmapMaxHeight call does not change jobs already queued.
		final int height = maxHeight;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(url, width, height);
				// A failed download or decode leaves the placeholder in place and never calls the
				// listener.
				if (bitmap == null)
					return;
				// Cached even if the view has moved on, so a later request for the same address
				// and width is served from memory.
				memoryCache.put(url + "#" + width, bitmap);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(viewUrls.get(v)))
							show(v, bitmap, listener);
					}
				});
			}
		});
	}

	private void show(View v, Bitmap bitmap, DownPicListener listener) {
		setDrawable(v, new BitmapDrawable(v.getResources(), bitmap));
		if (listener != null)
			listener.complete(bitmap);
	}

	/** ImageView 设置图片, 其它View设置背景 */
	private void setDrawable(View v, Drawable drawable) {
		if (v instanceof ImageView)
			((ImageView) v).setImageDrawable(drawable);
		else
			v.setBackgroundDrawable(drawable);
	}

	/** 网络图片先存入磁盘缓存, 再按最大宽高缩小解码 */
	private Bitmap decode(String url, int width, int height) {
		File file = new File(url);
		try {
			if (url.startsWith("http")) {
				// The cache file is named by the address's hash code in decimal. Once the file
				// exists, it is reused without contacting the server again.
				file = new File(diskCachePath, String.valueOf(url.hashCode()));
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					// 每个线程各用一个临时文件, 同一地址同时下载时不互相覆盖
					File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					OutputStream out = new FileOutputStream(tmp);
					try {
						FinalHttp.copy(conn.getInputStream(), out);
					} finally {
						out.close();
						conn.disconnect();
					}
					tmp.renameTo(file);
				}
			}
		} catch (Exception e) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		opts.inSampleSize = 1;
		// Doubles the sample size until both sides fit. A 4000x3000 file with limits 1080x1920
		// goes 1, 2, 4 and decodes at 1000x750. If the bounds pass cannot read the file, both
		// sides are -1, the loop stops at once and the second decode returns null.
		while (opts.outWidth / opts.inSampleSize > width || opts.outHeight / opts.inSampleSize > height)
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
