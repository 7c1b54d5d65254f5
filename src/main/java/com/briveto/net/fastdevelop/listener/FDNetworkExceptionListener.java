package com.briveto.net.fastdevelop.listener;

/** 网络请求失败的原因回调 */
public interface FDNetworkExceptionListener {
	/** 连接超时 */
	void connectionTimeOut();
	/** 网络错误 */
	void networkException();
	/** 结果为空 */
	void resultIsNull();
	/** 没有网络 */
	void networkDisable();
}
