/*
 * Gives the screen width in pixels from the context's display metrics.
 */
package com.velbevik.nanshaisland.util;

import android.content.Context;

public class Utils {

	/**
	 * 获取屏幕宽度(像素)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
