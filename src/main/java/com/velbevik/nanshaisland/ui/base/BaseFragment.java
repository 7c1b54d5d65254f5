/*
 * Shared dialog helpers for fragments: a not-logged-in prompt that opens LoginActivity, a single
 * progress dialog held in a field, one-button messages, keyboard hiding, and the plus/share menu.
 * Every helper uses getActivity(), so it must be called while the fragment is attached. The
 * progress dialog shows at most once until cancalDialogProgress clears the field.
 */
package com.velbevik.nanshaisland.ui.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.sharesdk.framework.ShareSDK;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.view.PlusShareDialog;

public class BaseFragment extends Fragment {

	protected ProgressDialog progressDialog;
	protected PlusShareDialog plusDialog;

	/**
	 * 弹出未登录框(不关闭当前界面)
	 */
	protected void showDialogLogin() {
		// Login opens LoginActivity over the current screen; cancel only closes the dialog.
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.tip)
				.setMessage(R.string.tip_unlogin)
				.setPositiveButton(R.string.login,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(getActivity(), LoginActivity.class));
							}
						})
				.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 弹出等待框(已有则不再弹出)
	 */
	protected void showDialogProgress(String message) {
		// A second call while a dialog is showing keeps the first message and ignores the new one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle(R.string.tip);
			progressDialog.setMessage(message);
			// Neither back nor an outside touch closes it, so only cancalDialogProgress removes
			// it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	protected void cancalDialogProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			// Clearing the field lets the next showDialogProgress create a fresh dialog.
			progressDialog = null;
		}
	}

	/**
	 * 弹出提示框
	 */
	protected AlertDialog showDialogMessage(String message, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.tip).setMessage(message)
				.setPositiveButton(R.string.ok, listener).show();
	}

	/**
	 * 隐藏输入法软键盘
	 */
	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 分享应用
	 */
	public void initPlusDialogContent() {
		// App sharing shows only the share item and passes null content, so the dialog falls back
		// to the app name and the share text resource.
		initPlusDialog(PlusShareDialog.FLAG_SHARE, null, null, null, null, null);
	}

	/**
	 * 分享内容
	 */
	public void initPlusDialogContent(int shopType, String shopId, String shareTitle, String shareText, String shareImgUrl) {
		initPlusDialog(PlusShareDialog.FLAG_ALL, shopType, shopId, shareTitle, shareText, shareImgUrl);
	}

	/**
	 * ShareSDK is initialized for every dialog, and each call replaces the dialog held in
	 * plusDialog with a new one.
	 */
	private void initPlusDialog(int state, Integer shopType, String shopId, String shareTitle, String shareText, String shareImgUrl) {
		ShareSDK.initSDK(getActivity());
		plusDialog = new PlusShareDialog(getActivity());
		plusDialog.setShopType(shopType);
		plusDialog.setShopId(shopId);
		// State must be set before show, because PlusShareDialog reads it in onCreate to pick the
		// visible items.
		plusDialog.setState(state);
		plusDialog.setShareTitle(shareTitle);
		plusDialog.setShareText(shareText);
		plusDialog.setShareImgUrl(shareImgUrl);
		plusDialog.show();
	}
}
