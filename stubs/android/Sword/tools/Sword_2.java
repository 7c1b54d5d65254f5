// Sword.tools 的替身: 调试日志
package Sword.tools;

import android.util.Log;

public class Sword_2 {
	private static final String TAG = "Sword";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(Exception e) {
		Log.d(TAG, "", e);
	}
}
