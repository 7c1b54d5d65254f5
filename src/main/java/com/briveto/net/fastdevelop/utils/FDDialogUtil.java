/*
 * Builds a titled dialog and shows it at once. Type 1 gives a progress dialog with only a message;
 * any other type gives an alert with one positive button wired to the listener. The shown dialog
 * is returned so the caller can dismiss it.
 */
package com.briveto.net.fastdevelop.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class FDDialogUtil {

	/**
	 * 创建并显示对话框
	 * @param type 1: 加载对话框, 其它: 提示对话框
	 */
	public static Dialog create(Context context, String text, String title, String buttonText,
			DialogInterface.OnClickListener listener, int type) {
		Dialog dialog;
		if (type == 1) {
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(text);
			dialog = progressDialog;
		} else {
			dialog = new AlertDialog.Builder(context).setMessage(text).setPositiveButton(buttonText, listener).create();
		}
		dialog.setTitle(title);
		dialog.show();
		return dialog;
	}
}
