/*
 * Shows a short toast with the given text on the given context.
 */
package com.briveto.net.fastdevelop.utils;

import android.content.Context;
import android.widget.Toast;

public class FDToastUtil {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
