/*
 * Formats times, distances and durations as Chinese display strings and checks strings for
 * blankness, digits only and e-mail shape; each date method builds a new SimpleDateFormat in the
 * China locale and the device's default time zone.
 */
package com.velbevik.nanshaisland.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	// 日期, 如 2015-01-01
	public static String parseDate(long ms) {
		return format("yyyy-MM-dd", ms);
	}

	// 时间, 如 2015-01-01 08:30 (可按字符串排序)
	public static String parseTime(long ms) {
		return format("yyyy-MM-dd HH:mm", ms);
	}

	// 以时间命名的文件名, 如 20150101083000
	public static String parseFileNameWithTime(long ms) {
		return format("yyyyMMddHHmmss", ms);
	}

	// 距离: 米 -> "x米" 或 "x.x公里"
	public static String parseDistance(int metres) {
		if (metres < 1000) {
			return metres + "米";
		}
		// For example 1500 metres gives "1.5公里", while 999 stays "999米".
		return String.format(Locale.CHINA, "%.1f公里", metres / 1000f);
	}

	// 时长: 秒 -> "x小时x分钟" 或 "x分钟"
	public static String parseDuration(int seconds) {
		int hours = seconds / 3600;
		// Leftover seconds are dropped: 3725 gives 1 hour and 2 minutes, and 59 gives "0分钟".
		int minutes = seconds % 3600 / 60;
		return hours > 0 ? hours + "小时" + minutes + "分钟" : minutes + "分钟";
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	// 是否纯数字
	public static boolean isNumeric(String str) {
		return str.matches("[0-9]+");
	}

	// 是否合法邮箱
	public static boolean isEmail(String str) {
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
