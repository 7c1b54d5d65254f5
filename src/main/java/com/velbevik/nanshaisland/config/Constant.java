/*
 * Names the app's preference file and image folder, and wraps reads and writes of its login, push
 * and first-run flags. Each write uses commit, which saves synchronously.
 */
package com.velbevik.nanshaisland.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class Constant {

	// 配置文件名
	public static final String SHAREDPREFERENCES_NAME = "nanshaisland";

	// 图片保存目录
	public static final String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory() + "/nanshaisland/";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存登录信息(自动登录用)
	 */
	public static void loginSave(Context context, String username, String password) {
		getSp(context).edit().putBoolean("isLogin", true).putString("username", username)
				.putString("password", password).commit();
	}

	/**
	 * 清除登录信息
	 */
	public static void loginClean(Context context) {
		// After removal, isLogin is absent rather than false, so readers fall back to their own
		// default.
		getSp(context).edit().remove("isLogin").remove("username").remove("password").commit();
	}

	// 是否接收推送
	public static boolean isPush(Context context) {
		// Returns true until setPush stores a value.
		return getSp(context).getBoolean("isPush", true);
	}

	public static void setPush(Context context, boolean isPush) {
		getSp(context).edit().putBoolean("isPush", isPush).commit();
	}

	// 是否首次运行
	public static boolean isFirst(Context context) {
		// Returns true until setFirst stores a value, as on a fresh install.
		return getSp(context).getBoolean("isFirst", true);
	}

	public static void setFirst(Context context, boolean isFirst) {
		getSp(context).edit().putBoolean("isFirst", isFirst).commit();
	}
}
