/*
 * Names the request parameter keys that the app's HTTP calls put values under, as shared String
 * constants. AdviceActivity sends its user id and content under these keys, and it reads STATUS
 * back as a field of the JSON reply.
 */
package com.velbevik.nanshaisland.config;

/**
 * Every value is passed to the server exactly as written, including the dotted and underscored
 * forms. Editing a value changes the name on the wire for every caller that uses the constant.
 */
public class Parameter {

	// 获取资讯类型Id
	public static final String NEWS_ID = "newsid";

	// 获取商铺类型Id
	public static final String SHOP_ID = "shopid";

	// 获取礼品类型Id
	public static final String GIFT_ID = "giftid";

	// 用户Id
	public static final String USER_ID = "adid";

	// 用户账号
	public static final String USER_NAME = "admin.username";

	// 用户密码
	public static final String USER_PASSWORD = "admin.password";

	// 当前页编号
	public static final String PAGER_NUMBER = "pager.pageNumber";

	// 页大小
	public static final String PAGER_SIZE = "pager.pageSize";

	// 商铺排序
	public static final String SHOP_SORT_ID = "pager.orderBy";
	
	//商铺类别
	public static final String SHOP_TYPE="_f_EQI_c0type";
	
	//商铺拉拉框Id
	public static final String SHOP_PULL_TYPE_ID="_f_EQL_c0id";
	
	//商铺拉拉框zoneId
	public static final String SHOP_PULL_AREA_ID="_f_EQL_a0id";
	
	//歌星Id
	public static final String SINGER_ID="superid";
	
	//点赞次数
	public static final String PRAISE_COUNT="dzNum";
	
	//评论次数
	public static final String COMMENT_COUNT="plNum";
	
	//修改账户信息用,密码
	public static final String ALTER_PASSWORD="newpassword";
	
	//修改账户信息用，头像
	public static final String ALTER_PORTRAIN_BASE64_STRING="bstr";
	
	//修改账户信息用，昵称
	public static final String ALTER_NICKNAME="admin.name";
	
	//修改账户信息用，生日
	public static final String USER_BIRTHDAY="birthDay";
	
	//提交评论使用，评论内容
	public static final String CONTENT="content";
	
	//提交评论使用，状态
	public static final String STATUS="status";
	
	//参数，同性户外
	public static final String GAT_TYPE="_f_EQI_gaytype";

}
