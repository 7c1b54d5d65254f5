/*
 * Runs one blocking form POST and returns the body as UTF-8 text, or reports the kind of failure
 * to its own listener callback and returns null. The connection is kept in a field so that
 * closeConnection, called from another thread, can disconnect a request in progress.
 */
package com.briveto.net.fastdevelop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briveto.net.fastdevelop.afinal.FinalHttp;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.briveto.net.fastdevelop.listener.FDNetworkExceptionListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/** 同步 post 请求, 须在子线程调用 */
public class FDNetUtil {

	private HttpURLConnection conn;

	/** post keys=values, 返回结果字符串, 失败时通知监听并返回 null */
	public String postDataForString(Context context, String[] keys, String[] values, String url,
			int connectionTime, FDNetworkExceptionListener listener) {
		// No active or connected network ends the call before any connection is opened.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			listener.networkDisable();
			return null;
		}
		AjaxParams params = new AjaxParams();
		// keys and values are paired by index, so values must be at least as long as keys; null
		// values are skipped by AjaxParams.
		for (int i = 0; i < keys.length; i++)
			params.put(keys[i], values[i]);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The same limit, in milliseconds, bounds both connecting and each read.
			conn.setConnectTimeout(connectionTime);
			conn.setReadTimeout(connectionTime);
			FinalHttp.writeForm(conn, params.getParamString());
			// Any final status of 300 or above goes through the IOException branch and is reported
			// as a network exception.
			if (conn.getResponseCode() >= 300)
				throw new IOException(conn.getResponseMessage());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FinalHttp.copy(conn.getInputStream(), bytes);
			String result = bytes.toString("UTF-8");
			// A body of only whitespace counts as no result.
			if (result.trim().length() == 0) {
				listener.resultIsNull();
				return null;
			}
			return result;
		} catch (SocketTimeoutException e) {
			listener.connectionTimeOut();
		} catch (IOException e) {
			listener.networkException();
		}
		return null;
	}

	/** 断开连接, 正在进行的请求随即失败 */
	public void closeConnection() {
		if (conn != null)
			conn.disconnect();
	}
}
