/*
 * Untitled confirm dialog: either button dismisses it, and only confirm calls the delete listener,
 * which must be set before confirm is tapped.
 */
package com.velbevik.nanshaisland.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.kapp.nanshaisland.R;

/**
 * 删除确认对话框
 */
public class SelectDeleteDialog extends Dialog implements View.OnClickListener {
	private OnDeleteListener onDeleteListener;

	public SelectDeleteDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_delete);
		findViewById(R.id.btn_delete_confirm).setOnClickListener(this);
		findViewById(R.id.btn_delete_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes first, so the listener runs as the dialog closes; cancel does nothing
		// else.
		dismiss();
		if (v.getId() == R.id.btn_delete_confirm) {
			onDeleteListener.onDeleteClick();
		}
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public interface OnDeleteListener {
		public void onDeleteClick();
	}
}
