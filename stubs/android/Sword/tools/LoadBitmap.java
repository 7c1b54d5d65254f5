// Sword.tools 的替身: 从文件读取图片
package Sword.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class LoadBitmap {
	public static Bitmap getBitmap(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/** 按 R.dimen 给出的宽高取缩略图 */
	public static Bitmap getBitmap(Context context, String filePath, int widthRes, int heightRes) {
		int w = context.getResources().getDimensionPixelSize(widthRes);
		int h = context.getResources().getDimensionPixelSize(heightRes);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / w, options.outHeight / h));
		return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath, options), w, h);
	}
}
