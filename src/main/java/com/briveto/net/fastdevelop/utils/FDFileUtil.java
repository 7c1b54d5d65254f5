/*
 * Resolves cache directories, using the app's external cache when available and the internal cache
 * otherwise.
 */
package com.briveto.net.fastdevelop.utils;

import android.content.Context;

import java.io.File;

public class FDFileUtil {

	/** 缓存根目录, 优先外部存储 */
	public static String getRootPath(Context context) {
		File dir = context.getExternalCacheDir();
		return (dir != null ? dir : context.getCacheDir()).getPath();
	}

	/** 根目录下的子目录(已是绝对路径则直接使用), 不存在时创建 */
	public static File getFileCacheDir(Context context, String sub) {
		// A relative sub such as "img" resolves under the cache root; an absolute path is used
		// unchanged.
		File dir = new File(sub).isAbsolute() ? new File(sub) : new File(getRootPath(context), sub);
		dir.mkdirs();
		return dir;
	}
}
