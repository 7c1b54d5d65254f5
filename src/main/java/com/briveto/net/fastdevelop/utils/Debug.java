/*
 * Writes debug messages to the Android log under tag FD.
 */
package com.briveto.net.fastdevelop.utils;

/** 调试日志 */
public class Debug {

	public static void Log(String msg) {
		android.util.Log.d("FD", msg);
	}
}
