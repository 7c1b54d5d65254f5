/*
 * Posts form data through its own FDNetUtil and parses the response as JSON; closeConnection
 * aborts that same connection. FDNetUtil reports network failures, and a body that is not valid
 * JSON is reported here as a network exception.
 */
package com.briveto.net.fastdevelop.utils;

import android.content.Context;

import com.briveto.net.fastdevelop.listener.FDNetworkExceptionListener;

import org.json.JSONException;
import org.json.JSONTokener;

/** post 请求并解析 JSON, 须在子线程调用 */
public class FDJsonUtil {

	private FDNetUtil fdNetUtil = new FDNetUtil();

	/** 返回 JSONObject 或 JSONArray, 失败时通知监听并返回 null */
	public Object parseJson(Context context, String[] keys, String[] values, String url, int connectionTime,
			FDNetworkExceptionListener listener) {
		String result = fdNetUtil.postDataForString(context, keys, values, url, connectionTime, listener);
		if (result == null)
			return null;
		try {
			return new JSONTokener(result).nextValue();
		} catch (JSONException e) {
			listener.networkException();
			return null;
		}
	}

	public void closeConnection() {
		fdNetUtil.closeConnection();
	}
}
