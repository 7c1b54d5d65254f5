/*
 * Registration screen: the user enters an account and the password twice, and the input is checked
 * locally before it is posted to the register endpoint. Tapping confirm runs validate() and then
 * queryAjaxRegister(); the server's "status" field then decides the next step. Status 2 passes the
 * same name and password straight to sendAjaxLogin. Statuses 1 and 3 show a toast and switch to
 * LoginActivity. The login and close buttons leave the screen without sending anything.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/** TAG **/
	private final static String TAG = "RegisterActivity";
	/** 控件----EditText **/
	private EditText et_userName, et_password, et_password2;
	/** 控件----TextView **/
	private TextView btn_register, btn_login;
	/** 控件----ImageView **/
	private ImageView btn_close;
	/** 接口----title**/
	private static final String TITLE = "注册";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findView();
		
		// The button's label is set from TITLE in code, so it replaces whatever text the layout
		// gives it.
		btn_register.setText(TITLE);//注册
	}
	
	/**
	 * 控件查找
	 * 
	 */
	private void findView() {
		et_userName = (EditText) findViewById(R.id.ed_phonenum_register); // 账号输入框
		et_password = (EditText) findViewById(R.id.ed_password_register); // 密码
		et_password2 = (EditText) findViewById(R.id.ed_pwd_again_register); // 密码2
		
		btn_register = (TextView) findViewById(R.id.button_ok); // 确认按钮
		btn_login = (TextView) findViewById(R.id.btn_login); // 登录按钮
		btn_close = (ImageView) findViewById(R.id.btn_close); // 关闭
		
		// The activity itself is the single listener, and onClick tells the three buttons apart by
		// view id.
		btn_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_ok://确认
			hideKeyboard(btn_register);
			// Nothing is sent unless every check in validate() passes; validate() has already
			// shown the dialog for the first rule that failed.
			if (validate()) {//验证通过
				// The values are trimmed the same way validate() trimmed them, so the request
				// carries exactly the strings that were checked.
				String username = et_userName.getText().toString().trim();
				String password = et_password.getText().toString().trim();
				queryAjaxRegister(username, password);
			}
			break;
		case R.id.btn_login://登录
			hideKeyboard(btn_register);
			openActivityAndFinish(LoginActivity.class);
			break;
		case R.id.btn_close://关闭
			hideKeyboard(btn_register);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 发送用户注册请求
	 * 
	 */
	private void queryAjaxRegister(String username, String password) {
		AjaxParams params = new AjaxParams();
		params.put("admin.username", username);
		params.put("admin.password", password);
		// The arguments are copied into final locals so the anonymous callback can still pass them
		// to sendAjaxLogin after registration succeeds.
		final String name = username;
		final String word = password;

		MyApplication.getFinalHttp().post(Config.REGISTER, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject jsonObject = new JSONObject(t);
					// getInt throws if "status" is missing or not a number; the catch below only
					// prints that, so no toast appears and the screen stays open.
					int status = jsonObject.getInt("status");
					// Only 1, 2 and 3 are handled; any other status is silently ignored.
					switch (status) {
					case 1:
						Toast.makeText(RegisterActivity.this, "系统错误", Toast.LENGTH_SHORT).show();
						openActivityAndFinish(LoginActivity.class);
						break;
					case 2:
						Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						// Only here does the screen stay open, because the new account goes
						// straight to sendAjaxLogin with the same credentials instead of switching
						// to LoginActivity.
						sendAjaxLogin(name, word);
						break;
					case 3:
						Toast.makeText(RegisterActivity.this, "已存在该账户名", Toast.LENGTH_SHORT).show();
						openActivityAndFinish(LoginActivity.class);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
	
	/**
	 * 验证账号合法性
	 * 
	 */
	private boolean validate() {
		// Checks run in a fixed order and stop at the first failure, so the user only ever sees
		// one message at a time.
		boolean result = false;

		// ---判断用户名合法性
		String userName = et_userName.getText().toString().trim();
		if (userName.equals("")) {
			showDialogMessage("手机号码为必填", null);
			return result;
		}

		// ---判断密码合法性
		String psw = et_password.getText().toString().trim();
		if (psw.equals("")) {
			showDialogMessage("密码为必填", null);
			return result;
		}

		String pswAgagin = et_password2.getText().toString().trim();
		if (pswAgagin.equals("")) {
			showDialogMessage("请再输入一次密码", null);
			return result;
		}

		// This comparison runs after both password fields are known to be non-empty, so it only
		// catches two different values.
		if (!psw.equals(pswAgagin)) {
			showDialogMessage("前后输入的密码不一致", null);
			return result;
		}

		// ---判断账号是否合法
		if (StringUtils.isNumeric(userName)) {// 手机号码为纯数字
			if (userName.length() != 11) {// 手机号的长度不为11,视为非法手机号
				showDialogMessage("请输入11位手机号", null);
				return result;
			}
		} else {
			// Any name that is not all digits must pass the email check, so mixed input such as
			// "abc123" is rejected with the combined phone-or-email message.
			if (!StringUtils.isEmail(userName)) {// 邮箱不合法
				showDialogMessage("请输入11位手机号或者正确的邮箱", null);
				return result;
			}
		}

		result = true;
		return result;
	}
}
