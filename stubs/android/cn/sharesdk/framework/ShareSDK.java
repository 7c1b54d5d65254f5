// ShareSDK 的替身: 分享交给 Android 的分享菜单 (ACTION_SEND)
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ShareSDK {
	/**
	 * Does nothing in this stub, unlike the real ShareSDK, which sets up the library here.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** 分享标题, 文字和图片地址 (图片地址附在文字后) */
	public static void share(Context context, String title, String text, String imageUrl) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, imageUrl == null || imageUrl.length() == 0 ? text : text + "\n" + imageUrl);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
