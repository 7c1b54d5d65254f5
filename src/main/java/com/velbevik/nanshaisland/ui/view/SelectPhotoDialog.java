/*
 * Untitled photo source dialog: the camera and album buttons each call their own listener, and
 * cancel only closes it. Every button dismisses the dialog first. Each listener must be set before
 * its button is tapped.
 */
package com.velbevik.nanshaisland.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.kapp.nanshaisland.R;

/**
 * 选择头像对话框: 拍照、相册、取消
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {
	private OnCameraLinListener onCameraLinListener;
	private OnPhotoLinListener onPhotoLinListener;

	public SelectPhotoDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_chose_photo);
		findViewById(R.id.btn_take_chose_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick__chose_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel_chose_photo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Cancel has no case here, so it only dismisses.
		switch (v.getId()) {
		case R.id.btn_take_chose_photo://拍照
			onCameraLinListener.onCameraClick();
			break;
		case R.id.btn_pick__chose_photo://相册
			onPhotoLinListener.onPhotoLinClick();
			break;
		}
	}

	public void setOnCameraLinListener(OnCameraLinListener onCameraLinListener) {
		this.onCameraLinListener = onCameraLinListener;
	}

	public void setOnPhotoLinListener(OnPhotoLinListener onPhotoLinListener) {
		this.onPhotoLinListener = onPhotoLinListener;
	}

	public interface OnCameraLinListener {
		public void onCameraClick();
	}

	public interface OnPhotoLinListener {
		public void onPhotoLinClick();
	}
}
