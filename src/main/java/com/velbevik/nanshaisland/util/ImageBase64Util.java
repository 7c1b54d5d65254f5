/*
 * Turns a scaled image file or a drawable resource into Base64 text; both paths decode a Bitmap
 * and pass it to toBase64, which writes JPEG at quality 80 and encodes the bytes without line
 * breaks.
 */
package com.velbevik.nanshaisland.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageBase64Util {

	/**
	 * 图片文件缩放到指定宽高后转Base64
	 */
	public static String convertToBase64(String filePath, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		// Stretches to exactly width by height, so the aspect ratio is not kept.
		return toBase64(Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	/**
	 * 图片资源转Base64
	 */
	public static String convertToBase64(Context context, int resId) {
		return toBase64(BitmapFactory.decodeResource(context.getResources(), resId));
	}

	private static String toBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
