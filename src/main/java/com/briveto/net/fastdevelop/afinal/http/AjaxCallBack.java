package com.briveto.net.fastdevelop.afinal.http;

/** 请求回调, 全部在主线程执行。T 为 String, 下载时为 File */
public class AjaxCallBack<T> {

	/** 请求开始前 */
	public void onStart() {
	}

	/** 加载进度 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo 为 HTTP 状态码, 网络异常时为 0 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
