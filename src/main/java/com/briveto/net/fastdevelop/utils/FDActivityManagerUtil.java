/*
 * Reports whether a service is running by checking whether the given name ends with any running
 * service's class name, so a plain class name and Class.toString() output both match.
 */
package com.briveto.net.fastdevelop.utils;

import android.app.ActivityManager;
import android.content.Context;

public class FDActivityManagerUtil {

	/** className 可为类名或 Class.toString() ("class 类名") */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (className.endsWith(info.service.getClassName()))
				return true;
		}
		return false;
	}
}
