/*
 * Runs HTTP requests on a shared cached thread pool and hands each outcome to an AjaxCallBack on
 * the main thread. Every public request method funnels into send. send calls onStart on the
 * caller's thread, then works in the background: it opens the connection, writes any form body and
 * checks the status. It then either buffers the reply as UTF-8 text or streams it into the target
 * file, and deliver posts onSuccess or onFailure to the main looper.
 */
package com.briveto.net.fastdevelop.afinal;

import android.os.Handler;
import android.os.Looper;

import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 异步 HTTP 请求, 回调在主线程 */
public class FinalHttp {

	/** 连接及读取超时 */
	private static final int TIMEOUT = 10 * 1000;
	/** 请求线程池 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public void get(String url, AjaxCallBack<String> callBack) {
		send(url, null, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send(getUrlWithQueryString(url, params), null, null, callBack);
	}

	/** 表单方式提交, UTF-8 */
	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send(url, params.getParamString(), null, callBack);
	}

	/** 下载到 target, 成功后回调该文件 */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		send(url, null, target, callBack);
	}

	public static String getUrlWithQueryString(String url, AjaxParams params) {
		// Appends with '&' when the address already has a query, so "a?x=1" plus "y=2" gives
		// "a?x=1&y=2".
		return url + (url.contains("?") ? "&" : "?") + params.getParamString();
	}

	private void send(final String url, final String body, final String target, final AjaxCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int errorNo = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// With redirects off, any 3xx reply falls into the failure branch below, with
					// its status code as errorNo.
					conn.setInstanceFollowRedirects(false);
					if (body != null)
						writeForm(conn, body);
					int code = conn.getResponseCode();
					if (code >= 300) {
						errorNo = code;
						throw new IOException(conn.getResponseMessage());
					}
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					OutputStream out = target == null ? bytes : new FileOutputStream(target);
					try {
						copy(conn.getInputStream(), out);
					} finally {
						out.close();
						conn.disconnect();
					}
					deliver(handler, callBack, target == null ? bytes.toString("UTF-8") : new File(target), null, 0);
				} catch (Exception e) {
					// errorNo is still 0 here unless the status check set it, so network and I/O
					// errors report 0.
					deliver(handler, callBack, null, e, errorNo);
				}
			}
		});
	}

	/** 回调切回主线程 */
	private static void deliver(Handler handler, final AjaxCallBack callBack, final Object result, final Throwable t,
			final int errorNo) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (t == null)
					callBack.onSuccess(result);
				else
					callBack.onFailure(t, errorNo, t.getMessage());
			}
		});
	}

	/** 以表单方式 (UTF-8) 写出请求体 */
	public static void writeForm(HttpURLConnection conn, String body) throws IOException {
		// The fixed length is the UTF-8 byte count, not the character count: "名=1" is 3 characters
		// but 5 bytes.
		byte[] data = body.getBytes("UTF-8");
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(data.length);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
	}

	/** 流拷贝, 完成后关闭输入流 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		// Only the input stream is closed here; callers close the output themselves.
		in.close();
	}
}
