/*
 * Login screen: reads the account and password, requires both to be non-empty after trimming, then
 * hands them to sendAjaxLogin; it can also open registration or close itself.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.base.BaseActivity;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity {
	/** 控件----EditText **/
	private EditText et_userName, et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_userName = (EditText) findViewById(R.id.ed_phonenum_login); // 账号输入框
		et_password = (EditText) findViewById(R.id.ed_password_login); // 密码
		// All three buttons pass the activity itself as listener, so its superclass must implement
		// View.OnClickListener.
		findViewById(R.id.button_ok).setOnClickListener(this); // 登录按钮
		findViewById(R.id.btn_register).setOnClickListener(this); // 注册
		findViewById(R.id.btn_close).setOnClickListener(this); // 关闭
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before the action runs.
		hideKeyboard(v);
		switch (v.getId()) {
		case R.id.button_ok://登录
			String username = et_userName.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			// The account is checked first, so with both fields empty only the account message
			// shows.
			if (username.equals("")) {
				showDialogMessage("账号为必填", null);
			} else if (password.equals("")) {
				showDialogMessage("密码为必填", null);
			} else {
				sendAjaxLogin(username, password);
			}
			break;
		case R.id.btn_register://注册
			openActivityAndFinish(RegisterActivity.class);
			break;
		case R.id.btn_close://关闭
			finish();
			break;

		default:
			break;
		}
	}
}
