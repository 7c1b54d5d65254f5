/*
 * Collects complaint text and sends it, with the user id, to Config.Advice. A tap on OK needs a
 * logged-in user, or a login dialog appears, and non-empty text. A progress dialog shows from
 * onStart until success or failure. The reply's JSON status picks a message: 3 means success,
 * which clears the text and closes the screen when the dialog is confirmed. Any other status,
 * unreadable JSON or a network failure keeps the typed text.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.FinalHttp;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.config.Parameter;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.SildingFinishLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AdviceActivity";

	private static final String TITLE = "投诉建议";

	private SildingFinishLayout mSildingFinishLayout;

	private View silde_finish;

	private EditText et_advice;

	private TextView btn_sumbit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		// 设置标题
		initTitleBar(getResources().getString(R.string.settings_advice), null,
				null, null);
		findView();
		btn_sumbit.setOnClickListener(this);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						AdviceActivity.this.finish();
					}
				});

		mSildingFinishLayout.setTouchView(silde_finish);
	}

	private void findView() {
		this.mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.mSildingFinishLayout);
		this.silde_finish = this.findViewById(R.id.silde_finish);
		this.et_advice = (EditText) this.findViewById(R.id.et_advice);
		// The layout's shared OK button is reused as submit; onClick reacts to its id, button_ok.
		this.btn_sumbit = (TextView) this.findViewById(R.id.button_ok);
		btn_sumbit.setText("提交");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_ok:
			String content = et_advice.getText().toString();
			if (MyApplication.isLogined()) {
				// Only exactly empty text is skipped, so text of spaces alone is still sent.
				if (!content.equals("")) {
					// Unboxing to int relies on the login check above leaving a user with a
					// non-null id.
					int userId = MyApplication.getCurrentUser().getId();
					sendAjaxAdvice(userId, content);
					hideKeyboard(btn_sumbit);
				}
			} else {
				showDialogLogin();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求投诉建议接口
	 * 
	 * @param userId
	 * @param content
	 */
	public void sendAjaxAdvice(Integer userId, String content) {
		Log.v(TAG, userId + "");
		Log.v(TAG, content);
		AjaxParams ajaxParams = new AjaxParams();
		// Concatenation turns the id into text; a null id would be sent as "null".
		ajaxParams.put(Parameter.USER_ID, userId + "");
		ajaxParams.put(Parameter.CONTENT, content);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(Config.Advice, ajaxParams, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cancalDialogProgress();
				showDialogMessage("发送失败...", null);
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart() {
				showDialogProgress("发送中...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				cancalDialogProgress();
				try {
					// Kept for any status other than 1, 2 or 3.
					String message = "收到未知消息";
					JSONObject json = new JSONObject(t);
					// getInt throws JSONException when status is missing or not numeric; the catch
					// below then shows the send-failed dialog.
					final int status = json.getInt(Parameter.STATUS);
					switch (status) {
					case 1:
						message = "系统错误";
						break;
					case 2:
						message = "无此用户id";
						break;
					case 3:
						message = "发送投诉建议成功";
						break;
					}
					// 发送成功才清空并关闭, 失败时保留输入
					if (status == 3) {
						et_advice.setText("");
					}
					showDialogMessage(message,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// status is final so this later click handler can read it;
									// only a success closes the screen.
									if (status == 3) {
										AdviceActivity.this.onBackPressed();
									}
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
					showDialogMessage("发送失败...", null);
				}
				super.onSuccess(t);
			}
		});
	}

}
