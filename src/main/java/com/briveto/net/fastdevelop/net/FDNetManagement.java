/*
 * Runs POST requests on a five-thread pool and reports each to the caller's Handler as LOAD_START,
 * then LOAD_SUCCESS with the result or LOAD_FAIL. Workers also post internal codes to mHandler: 0
 * shows a loading dialog, 1 dismisses it, 2 to 5 dismiss it and may show a toast. One singleton
 * serves all callers and keeps a single static context, replaced on each getNetManagement call.
 */
package com.briveto.net.fastdevelop.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.briveto.net.fastdevelop.listener.FDNetworkExceptionListener;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDNetUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FDNetManagement implements Handler.Callback {
	public static final int LOAD_START = 2001 ;
	public static final int LOAD_SUCCESS = 2002 ;
	public static final int LOAD_FAIL = 2003 ;
	static FDNetManagement netManagement;
	static Context context;
	Dialog dialog;
	String dialogText;
	/**
	 * Reset by each new request and set by the first error toast, so one cycle shows at most one
	 * timeout or network-error toast.
	 */
	boolean isToast = false;
	private static int connectionTime = 3000;
	/**
	 * Bound to the looper of the thread that builds the singleton; handleMessage runs on that
	 * thread.
	 */
	Handler mHandler = new Handler(this) ;
	/** Post 缓存队列 */
	HashMap<Context, PostThread> PostThreadMap = new HashMap<Context, PostThread>();
	/** Json 缓存队列 */
	HashMap<Context, JsonThread> JsonThreadMap = new HashMap<Context, JsonThread>();

	/** Thread 池 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	private FDNetManagement() {

	}

	/**
	 * Creates the instance on the first call; _context becomes the context for all later dialogs,
	 * toasts, requests and clear().
	 */
	public static FDNetManagement getNetManagement(Context _context) {
		if (netManagement == null)
			netManagement = new FDNetManagement();
		netManagement.connectionTime = connectionTime;
		context = _context;
		return netManagement;
	}

	/**
	 * 使用post方式获取JSON数据的方法
	 * 
	 * @param handler
	 *            用于接收Json的Handler
	 * @param keys
	 *            key string数组
	 * @param values
	 *            value string 数组
	 * @param url
	 *            post url
	 * @param dialogText
	 *            加载对话框的文字,为 null 时不显示对话框
	 */
	public void getJson(Handler handler, String[] keys, String[] values, String url,String dialogText) {
		// Needs non-null keys and values at least as long as keys, or this loop throws before any
		// request is queued.
		for (int i = 0; i < keys.length; i++) {
			System.out.println(keys[i] + "::::" + values[i]);
		}
		isToast = false; // 网络连接错误，网络连接超时，网络连接结果为空Toast 是否已弹出
		// Set before the worker is built, since JsonThread copies this field at construction.
		this.dialogText = dialogText;
		JsonThread jsonThread = new JsonThread(keys, values, url, handler);
		executorService.submit(jsonThread);
		// Keyed by the current context: a newer request from it replaces the older entry, so
		// clear() closes only the latest.
		JsonThreadMap.put(context, jsonThread);
	}

	/** 连接超时时间 */
	public void setConnectionTime(int connectionTime) {
		this.connectionTime = connectionTime;
	}

	/**
	 * 使用post 方式获取String
	 * 
	 * @param handler
	 *            获取接口数据的Handler
	 * @param keys
	 *            post 请求字段名称数组
	 * @param values
	 *            post 请求字段值数组
	 * @param url
	 *            post 请求地址
	 * @param dialogText
	 *            加载对话框的文字,为 null 时不显示对话框
	 */
	public void getString(Handler handler, String[] keys, String[] values, String url, String dialogText) {
		this.dialogText = dialogText;
		for (int i = 0; i < keys.length; i++) {
			System.out.println(keys[i] + "::::" + values[i]);
		}
		isToast = false; // 网络连接错误，网络连接超时，网络连接结果为空Toast 是否已弹出
		PostThread postThread = new PostThread(keys, values, url, handler);
		executorService.submit(postThread);
		PostThreadMap.put(context, postThread);
	}

	/** 提示信息是否已弹出 */
	public void setIsToast(boolean isToast) {
		this.isToast = isToast;
	}
	
	/**
	 * Closes the latest JSON and POST connection of the current context; a worker whose util is
	 * not created yet keeps running.
	 */
	public void clear(){
		if(JsonThreadMap.get(context) != null){
			JsonThread jsonThread = JsonThreadMap.get(context) ;
			if(jsonThread.fdJsonUtil != null)
				jsonThread.fdJsonUtil.closeConnection();
				
		}
		if (PostThreadMap.get(context) != null) {
			PostThread postThread = PostThreadMap.get(context);
			if (postThread.fdNetUtil != null)
				postThread.fdNetUtil.closeConnection();
		}
	}
	
	class JsonThread extends Thread implements FDNetworkExceptionListener {
		FDJsonUtil fdJsonUtil;
		String[] keys = new String[0];
		String[] values = new String[0];
		String url;
		Handler handler;
		/** 本次请求的加载框文字 (共用字段会被下一个请求改写) */
		String dialogText = FDNetManagement.this.dialogText;

		public JsonThread(String[] keys, String[] values, String url, Handler handler) {
			this.keys = keys;
			this.values = values;
			this.url = url;
			this.handler = handler;
		}

		@Override
		public void run() {
			super.run();
			if (dialogText != null) {
				mHandler.obtainMessage(0, dialogText).sendToTarget();
			}
			handler.sendEmptyMessage(LOAD_START);
			fdJsonUtil = new FDJsonUtil();
			// Blocks this pool thread; the util reports timeout, network error, null result or no
			// network through the methods below, as codes 2 to 5.
			Object object = fdJsonUtil.parseJson(context, keys, values, url, connectionTime, this);
			if (object == null) {
				handler.sendEmptyMessage(LOAD_FAIL);
				// Code 4 with this worker dismisses the dialog and removes the worker from its
				// map; code 1 does the same on success.
				mHandler.obtainMessage(4, this).sendToTarget();
			} else {
				Message msg = new Message() ;
				msg.what = LOAD_SUCCESS ;
				msg.obj = object ;
				handler.sendMessage(msg);
				mHandler.obtainMessage(1, this).sendToTarget();
			}
		}

		@Override
		public void connectionTimeOut() {
			mHandler.sendEmptyMessage(2);
		}

		@Override
		public void networkException() {
			mHandler.sendEmptyMessage(3);
		}

		@Override
		public void resultIsNull() {
			mHandler.sendEmptyMessage(4);
		}

		@Override
		public void networkDisable() {
			mHandler.sendEmptyMessage(5);
		}
	}

	/**
	 * Same flow as JsonThread, but the response is kept as a raw String.
	 */
	class PostThread extends Thread implements FDNetworkExceptionListener {
		FDNetUtil fdNetUtil;
		String[] keys = new String[0];
		String[] values = new String[0];
		String url;
		Handler handler;
		/** 本次请求的加载框文字 (共用字段会被下一个请求改写) */
		String dialogText = FDNetManagement.this.dialogText;

		public PostThread(String[] keys, String[] values, String url,
				Handler handler) {
			this.keys = keys;
			this.values = values;
			this.url = url;
			this.handler = handler;
		}

		@Override
		public void run() {
			super.run();
			if (dialogText != null) {
				mHandler.obtainMessage(0, dialogText).sendToTarget();
			}
			handler.sendEmptyMessage(LOAD_START);
			fdNetUtil = new FDNetUtil();
			String object = fdNetUtil.postDataForString(context, keys, values,
					url, connectionTime, this);
			if (object == null) {
				handler.sendEmptyMessage(LOAD_FAIL);
				mHandler.obtainMessage(4, this).sendToTarget();
			} else {
				Message msg = new Message() ;
				msg.what = LOAD_SUCCESS ;
				msg.obj = object ;
				System.out.println("object:::"+object);
				handler.sendMessage(msg);
				mHandler.obtainMessage(1, this).sendToTarget();
			}
		}

		@Override
		public void connectionTimeOut() {
			mHandler.sendEmptyMessage(2);
		}

		@Override
		public void networkException() {
			mHandler.sendEmptyMessage(3);
		}

		@Override
		public void resultIsNull() {
			mHandler.sendEmptyMessage(4);
		}

		@Override
		public void networkDisable() {
			mHandler.sendEmptyMessage(5);
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// 请求结束 (obj 为该请求的线程), 移出缓存队列
		JsonThreadMap.values().remove(msg.obj);
		PostThreadMap.values().remove(msg.obj);
		switch (msg.what) {
		case 0:
			if (context != null) {
				// The key listener cancels the current context's requests on Back and returns
				// false, so the key is not consumed.
				dialog = FDDialogUtil.create(context, (String) msg.obj, null, null, null, 1);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
							clear() ;
						}
						return false;
					}
				}) ;
			}
			break;
		case 1:
			if (context != null && dialog != null)
				dialog.dismiss();
			break;
		case 2:
			if (context != null && dialog != null){
				dialog.dismiss();
			}
			if (!isToast) {
				isToast = true;
				FDToastUtil.show(context, "网络连接超时,请重试");
			}
			break;
		case 3:
			if (context != null && dialog != null)
				dialog.dismiss();
			if (!isToast) {
				isToast = true;
				FDToastUtil.show(context, "网络错误,请重试");
			}
			break;
		case 4:
			if (context != null && dialog != null)
				dialog.dismiss();
			// No toast here, but marking one as shown suppresses a later timeout or network-error
			// toast in the same cycle.
			if (!isToast) {
				isToast = true;
			}
			break;
		case 5:
			if (context != null && dialog != null)
				dialog.dismiss();
			// Shown every time, ignoring isToast.
			FDToastUtil.show(context, "没有网络，请打开网络后重试");
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
}
