/*
 * Lets the signed-in user change their password. Three fields are checked locally, then the old
 * and new values are posted to the server with the user's id. onClick calls sendAjaxAlterPassword
 * only when validate returns true, and reads the trimmed field text again for the request. The
 * server's numeric status decides the outcome. On success the saved auto-login credentials are
 * overwritten with the new password, and a dialog sends the user back to the previous screen;
 * sliding the page also closes it.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.FinalHttp;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.config.Constant;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.SildingFinishLayout;
import com.velbevik.nanshaisland.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 修改密码
 *
 */
public class AlterPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TITLE = "密码管理";
	private static final String TAG = "AlterPasswordActivity";
	private EditText ed_old_psw, ed_new_psw, ed_new_psw2;
	private TextView btn_Ok;
	private SildingFinishLayout mSildingFinishLayout;
	private View silde_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_password);
		
		initTitleBar(TITLE, null, null, null);
		findView();
		btn_Ok.setOnClickListener(this);
		//侧滑
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
        mSildingFinishLayout.setTouchView(silde_finish);
		
	}

	private void findView() {
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.mSildingFinishLayout);
		silde_finish = findViewById(R.id.silde_finish);
		ed_old_psw = (EditText) findViewById(R.id.ed_oldpsw_alter_psw);
		ed_new_psw = (EditText) findViewById(R.id.ed_newpsw_alter_psw);
		ed_new_psw2 = (EditText) findViewById(R.id.ed_againpsw_alter_psw);
		btn_Ok = (TextView) findViewById(R.id.button_ok);

	}

	/**
	 * Checks in a fixed order and stops at the first problem, showing one message: old password,
	 * new password, confirmation, that the two new entries match, then at least 6 characters.
	 * Every value is trimmed first, so " abc123 " counts as 6 characters. Example: new "abc" and
	 * confirm "abc" pass the match check and then fail on length.
	 */
	private boolean validate() {
		boolean isValid = false;
		String oldpsw = ed_old_psw.getText().toString().trim();
		String newpsw = ed_new_psw.getText().toString().trim();
		String newpsw2 = ed_new_psw2.getText().toString().trim();
		if (StringUtils.isEmpty(oldpsw))
			showDialogMessage(R.string.enter_original_password ,null);
		else if (StringUtils.isEmpty(newpsw)) {
			showDialogMessage(R.string.enter_new_password ,null);
		} else if (StringUtils.isEmpty(newpsw2)) {
			showDialogMessage(R.string.enter_new_password2 ,null);
		} else if (!newpsw.equals(newpsw2)) {
			showDialogMessage(R.string.different_password ,null);
		}  else if (newpsw.length() < 6) {
			showDialogMessage("请至少输入6位密码" ,null);
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_ok:
			hideKeyboard(btn_Ok);
			if (validate()) {
				// Needs a logged-in user, because getCurrentUser's result is used without a check.
				// validate has already passed, so these fields are non-empty, and the same trimmed
				// text that was checked is sent.
				int userId = MyApplication.getCurrentUser().getId();
				String oldPassword = ed_old_psw.getText().toString().trim();
				String newPassword = ed_new_psw.getText().toString().trim();
				sendAjaxAlterPassword(userId, oldPassword, newPassword);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 向服务器提交修改密码的接口
	 * @param userId
	 * @param oldPassword
	 * @param newPassword
	 */
	public void sendAjaxAlterPassword(int userId, String oldPassword,
			final String newPassword) {
		// The server expects the user id as adid, the current password under admin.password and
		// the replacement under newpassword, all as strings.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("adid", userId + "");
		ajaxParams.put("admin.password", oldPassword);
		ajaxParams.put("newpassword", newPassword);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(Config.ALTER_PASSWORD, ajaxParams,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancalDialogProgress();
						showToast("修改密码失败");
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						// The send dialog opened here is closed on each later path: in onFailure,
						// after the status switch, or in the JSON error branch.
						showSendDialog();
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						try {
							JSONObject jsonObj = new JSONObject(t);
							// Status 1 is a system error, 2 an unknown account, 3 a wrong old
							// password and 4 success; any other value shows nothing.
							int status = jsonObj.getInt("status");
							switch (status) {
							case 1:
								showToast("系统错误");
								break;
							case 2:
								showToast("账号不存在");
								break;
							case 3:
								showToast("原密码有误");
								break;
							case 4:
								cancalDialogProgress();
								// 自动登录保存的密码也要更新
								Constant.loginSave(getBaseContext(), MyApplication.getCurrentUser().getUserName(), newPassword);
								showToast("修改密码成功");
								new AlertDialog.Builder(AlterPasswordActivity.this)
										.setTitle(R.string.tip)
										.setMessage("修改成功")
										.setPositiveButton(R.string.ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Confirming the success dialog leaves this screen
														// through the normal back handling.
														onBackPressed();
													}
												})
										.show();
								break;

							default:
								break;
							}
							// Runs after every status, so the progress dialog is closed whatever
							// the server answered.
							cancalDialogProgress();
						} catch (JSONException e) {
							e.printStackTrace();
							cancalDialogProgress();
							showToast("修改密码失败");
						}
						super.onSuccess(t);
					}

				});
	}

}
