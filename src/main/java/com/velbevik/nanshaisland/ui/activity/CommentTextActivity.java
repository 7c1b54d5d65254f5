/*
 * Lets the user write a comment on a news item or a shop and submits it with an HTTP GET. onCreate
 * picks the target from the intent extras and sets the request path and the parameter name
 * together, so the two always match. The send button refuses empty text and hands the user id (0
 * when not logged in) and the target id to sendAjaxNewsComment. That method's callback shows a
 * progress dialog, then an alert based on the server's status field. A slide gesture on the layout
 * finishes the activity.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.SildingFinishLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @action评论提交
 *
 */
public class CommentTextActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private TextView comment_text_button;
	private EditText comment_text_edit;
	private SildingFinishLayout mSildingFinishLayout;
	private View silde_finish;

	private final static String TITLE = "评论";

	/**
	 * Assigned together in onCreate: commentStr names the request parameter that carries commentId
	 * to commentPath.
	 */
	String commentPath = "";
	String commentStr = "";
	int commentId = 0;
	int userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_text);
		initTitleBar(TITLE, -1, null, null, null, null, null, new OnTopBannerClickListener() {
			@Override
			public void onTitleClick(View v) {
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onRight1Click(View v) {
			}

			@Override
			public void onLeft2Click(View v) {
			}

			@Override
			public void onLeft1Click(View v) {
				// Hides the soft keyboard before leaving so it is dismissed along with the screen.
				hideKeyboard(comment_text_edit);
				onBackPressed();

			}
		});
		findView();
		showKeyboard(comment_text_edit);
		comment_text_edit.addTextChangedListener(this);
		comment_text_button.setOnClickListener(this);
		// getExtras() must not be null, so the launching intent has to carry extras. A missing
		// "newsid" reads as 0 and selects the shop branch; for example, extras {shopid=7} give
		// commentId 7 and SHOP_COMMENT_ADD.
		commentId = getIntent().getExtras().getInt("newsid");
		commentPath = Config.NEWS_COMMENT_ADD;
		commentStr = "newsid";
		if (commentId == 0) {
			commentId = getIntent().getExtras().getInt("shopid");
			commentPath = Config.SHOP_COMMENT_ADD;
			commentStr = "shopid";
		}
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
		comment_text_button = (TextView) findViewById(R.id.comment_text_button);
		comment_text_edit = (EditText) findViewById(R.id.comment_text_edit);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void sendAjaxNewsComment(Integer userId, Integer newsId, String content) {
		byte[] b = content.getBytes();
		String s = "";
		char[] cs = new char[b.length];
		for (int i = 0; i < b.length; i++)
			s += b[i] + ",";

		// The user id goes out as "adid" and the target id under the name chosen in onCreate, for
		// example newsid=42.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("adid", "" + userId);
		ajaxParams.put(commentStr, "" + newsId);
		ajaxParams.put("content", content);

		MyApplication.getFinalHttp().get(commentPath, ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Both outcomes dismiss the progress dialog opened in onStart.
				cancalDialogProgress();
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
					JSONObject jsonObject = new JSONObject(t);
					int status = jsonObject.getInt("status");
					// Only status 2 is treated as accepted: the alert says the comment awaits
					// review, and its confirm button leaves the screen. Any other status, or a
					// body that is not JSON or lacks "status", shows an unknown-response alert and
					// keeps the user on the page.
					switch (status) {
					case 2:
						showAlertDialog(R.string.tip, "评论成功,请等待审核..", R.string.confirm,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										onBackPressed();
									}
								});
						break;
					default:
						showAlertDialog("消息提示", "未知响应");
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showAlertDialog("消息提示", "未知响应");
				}
				super.onSuccess(t);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.comment_text_button:
			// A user who is not logged in is sent as id 0.
			int userId = 0;
			if (MyApplication.isLogined()) {
				userId = MyApplication.getCurrentUser().getId();
			}
			String comment = comment_text_edit.getText().toString();
			hideKeyboard(comment_text_edit);
			// Only an empty string is refused; text of any other length, including spaces only, is
			// sent.
			if (comment.length() > 0)
				sendAjaxNewsComment(userId, commentId, comment);
			else
				showDialogMessage("不能发送空评论", null);
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the EditText's character count after every edit, for example "12/500". Above 500 a
		// message appears on each further change, but the text is not cut.
		comment_text_button.setText("发表  " + comment_text_edit.length() + "/500");
		if (comment_text_edit.length() > 500)
			showDialogMessage("输入文字已经超出500个字节", null);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
