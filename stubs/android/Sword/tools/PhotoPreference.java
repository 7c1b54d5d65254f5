// Sword.tools 的替身: 拍照或从相册选图, 把图片存成文件并给出路径
package Sword.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoPreference {
	/** 同时是 startActivityForResult 的 requestCode */
	public static final int SELECT_CAMERA = 0;
	public static final int SELECT_PICTURE = 1;
	/** 图片目录 (末尾无 "/"): 应用的缓存目录 */
	public static String sdImgPath;
	/** onActivityResult 得到的图片 */
	public static Bitmap bit;
	private static String pathName = "NanShaIsland_camera.jpg";

	/** 拍照保存的文件名, 存为 sdImgPath/fileName */
	public static void setPathName(String fileName) {
		pathName = fileName;
	}

	/** 打开相机或相册, 结果回到 activity 的 onActivityResult */
	public static void choosePhoto(Activity activity, int which) {
		sdImgPath = activity.getCacheDir().getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (which == SELECT_PICTURE) {
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		}
		activity.startActivityForResult(intent, which);
	}

	/** 拍到或选中的图片文件路径, 没有则为 "" */
	public static String onActivityResultToPath(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) return "";
		sdImgPath = activity.getCacheDir().getPath();
		try {
			if (requestCode == SELECT_CAMERA) {
				// 相机未指定输出文件时, 结果里带缩略图
				Bitmap photo = data.getParcelableExtra("data");
				if (photo == null) return "";
				File file = new File(sdImgPath, pathName);
				OutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				return file.getPath();
			}
			Uri uri = data.getData();
			if (requestCode != SELECT_PICTURE || uri == null) return "";
			if ("file".equals(uri.getScheme())) return uri.getPath();
			// 同一图片总是复制到同一文件, 重复处理同一结果无妨
			File file = new File(sdImgPath, "pick_" + Math.abs(uri.toString().hashCode()) + ".jpg");
			InputStream in = activity.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			in.close();
			out.close();
			return file.getPath();
		} catch (IOException e) {
			Sword_2.debug(e);
			return "";
		}
	}

	/** 是否得到图片, 得到时存入 bit */
	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		String path = onActivityResultToPath(activity, requestCode, resultCode, data);
		bit = path.length() > 0 ? BitmapFactory.decodeFile(path) : null;
		return bit != null;
	}

	public static void deletePic(Activity activity, String path) {
		new File(path).delete();
	}
}
