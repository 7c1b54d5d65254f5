/*
 * Shows the about screen, with a title bar, text and a phone entry. Tapping the phone text starts
 * a call to a fixed tel: URI, and a swipe on the slide-finish layout closes the screen.
 * setContentView must run before findView, because the views are looked up in that layout.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.SildingFinishLayout;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private static final String phone = "tel:02000000000";

	private static final String TAG = "AboutActivity";

	private static final String TITLE = "关于我们";

	private SildingFinishLayout mSildingFinishLayout;

	private View silde_finish;

	private TextView tv_about;
	
	private TextView tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar(TITLE, null, null, null);
		findView();
		tv_phone.setOnClickListener(this);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						AboutActivity.this.finish();
					}
				});

		// The view the swipe gesture is tracked on; findView must have run, or a null view is
		// passed here.
		mSildingFinishLayout.setTouchView(silde_finish);

	}

	private void findView() {

		this.mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.mSildingFinishLayout);

		this.silde_finish = this.findViewById(R.id.silde_finish);

		this.tv_about = (TextView) this.findViewById(R.id.tv_about);
		
		this.tv_phone = (TextView) this.findViewById(R.id.tv_phone);

	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first, then the phone case is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_phone:
			//电话
			Uri uri = Uri.parse(phone);
			// ACTION_CALL places the call directly without opening the dialer, and needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

}
