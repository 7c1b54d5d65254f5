/*
 * Checks the server for a newer app version and, if the user agrees, downloads the package with
 * DownloadManager and opens the installer when that download finishes. queryAjaxVersion fetches
 * version JSON and compares its versionCode with the installed one. showUpdateDialog enqueues the
 * download and stores its id. The receiver, registered by openReceiver and removed by
 * closeReceiver, reacts only to that id.
 */
package com.velbevik.nanshaisland.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.Toast;

import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;

import org.json.JSONObject;

public class CheckForUpdate {

	private static final String APK_TYPE = "application/vnd.android.package-archive";
	private Activity activity;
	private DownloadManager downloadManager;
	/**
	 * Stays -1 until a download is enqueued. A second enqueue replaces it, so only the latest
	 * download opens the installer.
	 */
	private long downloadId = -1;

	// 下载完成后打开安装包
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), APK_TYPE);
				// Lets the installer read the content URI that DownloadManager returns.
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(install);
			}
		}
	};

	public CheckForUpdate(Activity activity) {
		this.activity = activity;
		downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public void openReceiver() {
		activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void closeReceiver() {
		// Valid only after openReceiver; unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		activity.unregisterReceiver(receiver);
	}

	/**
	 * 查询服务器最新版本
	 */
	public void queryAjaxVersion() {
		MyApplication.getFinalHttp().get(Config.VERSION, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					// A server code not above the installed one means up to date: 12 against 12
					// shows the toast. Missing JSON fields or a failed package lookup land in the
					// catch below.
					if (json.getInt("versionCode") <= versionCode) {
						Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					} else {
						// The url field is appended to Config.PATH to form the download address.
						showUpdateDialog(json.getString("versionName"), json.getString("description"), Config.PATH + json.getString("url"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "检测更新失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(activity, "检测更新失败，请检查网络...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showUpdateDialog(String versionName, String description, final String url) {
		new AlertDialog.Builder(activity).setTitle("发现新版本 " + versionName).setMessage(description)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 用DownloadManager下载新版本
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
						request.setMimeType(APK_TYPE);
						downloadId = downloadManager.enqueue(request);
						Toast.makeText(activity, "正在下载新版本...", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
