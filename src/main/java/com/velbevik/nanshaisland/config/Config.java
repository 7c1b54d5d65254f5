/*
 * Holds the server base path and every API endpoint built from it; the nansha.path system property
 * can override PATH at startup. The static block calls change once. After PATH is reassigned,
 * change must be called again, because the endpoint strings are built by concatenation and do not
 * follow later changes. PATHTEST copies PATH's value at class load and change does not update it.
 */
package com.velbevik.nanshaisland.config;

public class Config {

	// 服务器地址(系统属性 nansha.path 可覆盖, 默认本机后台)
	public static String PATH = System.getProperty("nansha.path", "http://127.0.0.1:8080/nsproject");
	// 测试服务器地址
	public static String PATHTEST = PATH;

	public static String LOGIN, REGISTER, ALTER_PASSWORD, ALTER_NICKNAME, ALTER_BIRTHDAY, ALTER_PORTRAIN, Advice;
	public static String HOMEPAGE_NEWS, NEWS_LIST, NEWS_DETAIL, NEWS_COMMENT, NEWS_COMMENT_ADD, NEWS_PRAISE;
	public static String AREA_LIST, SHOP_LIST, SHOP_DETAIL, SHOP_COMMENT, SHOP_COMMENT_ADD, SHOP_PRAISE;
	public static String RELEASE, RELEASE_DEL, SEARCH, COLLECT_LIST, COLLECT_DEL, COLLECT_ADD, VERSION;
	// 分类下拉列表(已带"?", 调用处追加"&adid=")
	public static String Privilege_Pull_List, Life_Pull_List, Home_Pull_List;

	// 商铺类型: 优惠券, 悠游生活, 乐汇南沙
	public static int Privilege_ID = 1;
	public static int Life_ID = 2;
	public static int Home_ID = 3;

	static {
		change();
	}

	/**
	 * 按PATH重新生成所有接口地址
	 */
	public static void change() {
		// Each endpoint is PATH plus a fixed suffix; with PATH "/x", LOGIN becomes "/x/app/login".
		LOGIN = PATH + "/app/login";
		REGISTER = PATH + "/app/register";
		ALTER_PASSWORD = PATH + "/app/alterPassword";
		ALTER_NICKNAME = PATH + "/app/alterNickname";
		ALTER_BIRTHDAY = PATH + "/app/alterBirthday";
		ALTER_PORTRAIN = PATH + "/app/alterPortrain";
		Advice = PATH + "/app/advice";
		HOMEPAGE_NEWS = PATH + "/app/homepageNews";
		NEWS_LIST = PATH + "/app/newsList";
		NEWS_DETAIL = PATH + "/app/newsDetail";
		NEWS_COMMENT = PATH + "/app/newsComment";
		NEWS_COMMENT_ADD = PATH + "/app/newsCommentAdd";
		NEWS_PRAISE = PATH + "/app/newsPraise";
		AREA_LIST = PATH + "/app/areaList";
		SHOP_LIST = PATH + "/app/shopList";
		SHOP_DETAIL = PATH + "/app/shopDetail";
		SHOP_COMMENT = PATH + "/app/shopComment";
		SHOP_COMMENT_ADD = PATH + "/app/shopCommentAdd";
		SHOP_PRAISE = PATH + "/app/shopPraise";
		RELEASE = PATH + "/app/release";
		RELEASE_DEL = PATH + "/app/releaseDel";
		SEARCH = PATH + "/app/search";
		COLLECT_LIST = PATH + "/app/collectList";
		COLLECT_DEL = PATH + "/app/collectDel";
		COLLECT_ADD = PATH + "/app/collectAdd";
		VERSION = PATH + "/app/version";
		// The type numbers 1 to 3 line up with Privilege_ID, Life_ID and Home_ID.
		Privilege_Pull_List = PATH + "/app/categoryList?type=1";
		Life_Pull_List = PATH + "/app/categoryList?type=2";
		Home_Pull_List = PATH + "/app/categoryList?type=3";
	}
}
