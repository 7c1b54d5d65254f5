/*
 * Defines int result codes grouped by range. 0 is success, the 1010s cover user id, account and
 * password errors, 1020s singers, 1030s news, and 2000 to 2002 system, URL and parameter errors.
 */
package com.velbevik.nanshaisland.config;

public class StateCode {

	// 成功
	public static final int SUCCESS = 0;

	// 用户错误
	public static final int USER_ERROR = 1010;

	// 用户id错误或未传入参数
	public static final int USER_ID_INVALID = 1011;

	// 用户账户错误或未传入参数
	public static final int USER_NAME_INVALID = 1012;

	// 用户密码错误或未传入参数
	public static final int USER_PASSWORD_ERROR = 1013;

	// 歌星错误
	public static final int SINGER_ERROR = 1020;

	// 歌星id错误
	public static final int SINGER_ID_INVALID = 1021;

	// 资讯错误
	public static final int NEWS_ERROR = 1030;

	// 资讯id错误
	public static final int NEWS_ID_INVALID = 1031;

	// 系统错误
	public static final int SYSTEM_ERROR = 2000;

	// URL错误或未传入参数
	public static final int URL_INVALID = 2001;

	// 参数错误
	public static final int PARAMETER_INVALID = 2002;
}
