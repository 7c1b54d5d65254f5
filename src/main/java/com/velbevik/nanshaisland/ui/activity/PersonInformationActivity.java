/*
 * Screen for editing the logged-in user's profile: portrait, nickname, birthday and a pair of
 * gender checkboxes. onCreate fills the fields from the current user and stores the nickname and
 * birthday as baselines. The OK button compares the fields against those baselines and sends a
 * nickname request; its callbacks chain a birthday request when that also changed. Each outcome is
 * recorded in updateName and updateBriDay until showResultDailog builds one combined message and
 * resets both. Portrait images come back through onActivityResult and PhotoPreference, then go to
 * PhotoCropActivity; the static sentPicToNext(Bitmap) writes a bitmap to a temporary JPEG and
 * uploads it as Base64 through the instance kept in pAct.
 */
package com.velbevik.nanshaisland.ui.activity;

import Sword.tools.PhotoPreference;
import Sword.tools.Sword_2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.FinalHttp;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.SelectPhotoDialog;
import com.velbevik.nanshaisland.ui.view.SildingFinishLayout;
import com.velbevik.nanshaisland.util.ImageBase64Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInformationActivity extends BaseActivity implements
	View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener {
	/**
	 * Title text passed to initTitleBar in onCreate.
	 */
	private String TITLE = "资料管理";
	private RelativeLayout layout_portrain;
	private LinearLayout layout_nickName;
	private LinearLayout layout_birth;
	private EditText et_nickName;
	private TextView tv_birthday;
	private ImageView iv_portrain;
	private CheckBox cb_male;
	private CheckBox cb_women;
	private static final String TAG = PersonInformationActivity.class
			.getSimpleName();
	/**
	 * Name of the temporary JPEG in the external storage root; it is written before Base64
	 * encoding and deleted only after an upload reply with status "3".
	 */
	public static final String TEMP_IMAGE_NAME = "NanShaIsland-temp.jpg";
	private TextView button_ok;

	/**
	 * Baselines compared on OK; they change only when the server answers status 3, so a failed
	 * update keeps the old value and pressing OK again retries it.
	 */
	private String lastName = "";
	private String lastBirDay = "";
	private View silde_finish;

	private SildingFinishLayout mSildingFinishLayout;

	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 0;
	public static final int REQUEST_CODE_PICK_IMAGE = 1;
	public static final int REQUEST_CODE_PHOTO_REQUEST_CUTE = 3;
	/**
	 * Overwritten on every onActivityResult with whatever PhotoPreference derives, regardless of
	 * request code.
	 */
	public static String tmpPicturePath  = "";
	
	/**
	 * Set in onCreate so the static sentPicToNext(Bitmap) can reach showToast and
	 * postAjaxAlterPortrain; the most recently created instance wins.
	 */
	private static PersonInformationActivity pAct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_information);
		// Must run before anything calls the static sentPicToNext(Bitmap), which dereferences
		// pAct.
		pAct = this;
		initTitleBar(TITLE, null, null, null);
		findView();

		// When not logged in, the fields keep their layout defaults and both baselines stay empty
		// strings.
		if (MyApplication.isLogined()) {
			String portrainUrl = MyApplication.getCurrentUser().getPortrain();
			ImageLoader.getInstance().displayImage(portrainUrl, iv_portrain);
			et_nickName.setText(MyApplication.getCurrentUser().getNickName());
			tv_birthday.setText(MyApplication.getCurrentUser().getBirthday());
			lastName = MyApplication.getCurrentUser().getNickName();
			lastBirDay = MyApplication.getCurrentUser().getBirthday();
		}

		layout_portrain.setOnClickListener(this);
		layout_nickName.setOnClickListener(this);
		layout_birth.setOnClickListener(this);
		button_ok.setOnClickListener(this);
		// Checkboxes use click listeners, and a CompoundButton toggles itself before its click
		// listener runs, so onClick sees the new checked state.
		cb_male.setOnClickListener(this);
		cb_women.setOnClickListener(this);

		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		// The sliding layout calls finish through the listener above when a slide starts from this
		// view.
		mSildingFinishLayout.setTouchView(silde_finish);
	}

	private void findView() {
		mSildingFinishLayout = (SildingFinishLayout)findViewById(R.id.mSildingFinishLayout);
		silde_finish = findViewById(R.id.silde_finish);
		layout_portrain = (RelativeLayout) findViewById(R.id.rl_portrait);
		iv_portrain = (ImageView) findViewById(R.id.iv_portrain);
		layout_nickName = (LinearLayout) findViewById(R.id.rl_nickname);
		et_nickName = (EditText) findViewById(R.id.tv_nickname);
		layout_birth = (LinearLayout) findViewById(R.id.rl_birthday);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		cb_male = (CheckBox) findViewById(R.id.cb_male);
		cb_women = (CheckBox) findViewById(R.id.cb_women);

		button_ok = (TextView) findViewById(R.id.button_ok);
	}

	/* 弹出选择照片的对话框 */
	private void ShowPickDialog() {
		PhotoDialog Photodialog = new PhotoDialog(this);
		Photodialog.show();
	}

	/**
	 * Three-button dialog: only the take-photo button starts capture through camera(); the other
	 * two buttons just dismiss.
	 */
	public class PhotoDialog extends Dialog {

		private Button takePhoto;
		private Button chosePhoto;
		private Button cancelPhoto;

		public PhotoDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_chose_photo);

			// Must follow setContentView, since findViewById searches the dialog's content view.
			initviews();

			takePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
					camera();// 拍照取到intent中，结果进onActivityResult
				}
			});

			chosePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});

			cancelPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});

		}

		private void initviews() {
			takePhoto = (Button) findViewById(R.id.btn_take_chose_photo);
			chosePhoto = (Button) findViewById(R.id.btn_pick__chose_photo);
			cancelPhoto = (Button) findViewById(R.id.btn_cancel_chose_photo);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);// 这里调用父类方法才会调到fragment里面的回调对象

		// When PhotoPreference accepts the result, its bitmap is stored statically on
		// PhotoCropActivity before that activity opens, so it is in place when the crop screen
		// starts.
		tmpPicturePath = PhotoPreference.onActivityResultToPath(this, requestCode, resultCode, data);
		if(PhotoPreference.onActivityResult(this, requestCode, resultCode, data)){
			
			PhotoCropActivity.setPhotoBitmap(PhotoPreference.bit);
			
			openActivity(PhotoCropActivity.class);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the nickname on every resume; any exception is only printed and the field keeps
		// its text.
		try {
			et_nickName.setText(MyApplication.getCurrentUser().getNickName());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 检查SD卡是否存在
	 * 
	 * @return
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public void camera() {
		PhotoPreference.choosePhoto(this, PhotoPreference.SELECT_CAMERA);
	}

	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	private void startPhotoZoom(Uri uri) {
		// Requests a crop with a 1:1 aspect ratio; the result arrives under request code 3, the
		// same value as REQUEST_CODE_PHOTO_REQUEST_CUTE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void sentPicToNext(Intent picdata) {
		// The cropped bitmap is read from the "data" extra; with no extras, nothing is saved or
		// sent.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			File file = new File(Environment.getExternalStorageDirectory(),
					TEMP_IMAGE_NAME);
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				// The bitmap is written at JPEG quality 100 first, because ImageBase64Util reads
				// from the file path (with 120, 120) rather than from the bitmap.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				Integer userId = MyApplication.getCurrentUser().getId();
				String imgBase64Str = ImageBase64Util.convertToBase64(
						file.getPath(), 120, 120);
				postAjaxAlterPortrain(userId, imgBase64Str);
			} catch (Exception exception) {
				exception.getStackTrace();
				Sword_2.debug(exception);
				showToast("修改头像失败");
			} finally {
				try {
					if (fOut != null)
						fOut.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Static counterpart of the method above: same save, encode and upload steps, but the upload
	 * and the failure toast go through pAct.
	 */
	public static void sentPicToNext(Bitmap bitmap) {
		if (bitmap != null) {
			File file = new File(Environment.getExternalStorageDirectory(),
					TEMP_IMAGE_NAME);
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				Integer userId = MyApplication.getCurrentUser().getId();
				String imgBase64Str = ImageBase64Util.convertToBase64(
						file.getPath(), 120, 120);
				pAct.postAjaxAlterPortrain(userId, imgBase64Str);
			} catch (Exception exception) {
				exception.getStackTrace();
				Sword_2.debug(exception);
				pAct.showToast("修改头像失败");
			} finally {
				try {
					if (fOut != null)
						fOut.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	protected void getImageFromAlbum() {
		PhotoPreference.choosePhoto(this, PhotoPreference.SELECT_PICTURE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every action on this screen requires login; otherwise a dialog offers to open
		// LoginActivity.
		if (MyApplication.getCurrentUser().isLogined()) {
			switch (v.getId()) {
			case R.id.rl_portrait:
				SelectPhotoDialog Photodialog = new SelectPhotoDialog(this);
				Photodialog.show();
				Photodialog.setOnCameraLinListener(new SelectPhotoDialog.OnCameraLinListener() {
					
					@Override
					public void onCameraClick() {
						camera();
					}
				});
				Photodialog.setOnPhotoLinListener(new SelectPhotoDialog.OnPhotoLinListener() {
					
					@Override
					public void onPhotoLinClick() {
						getImageFromAlbum();
					}
				});
				break;
			case R.id.cb_male:
				// Keeps the two checkboxes mutually exclusive: clicking one clears the other, and
				// both may end up unchecked.
				if (cb_women.isChecked()) {
					cb_women.setChecked(false);
				}

				break;
			case R.id.cb_women:
				if (cb_male.isChecked()) {
					cb_male.setChecked(false);
				}
				break;
			case R.id.rl_birthday:
				Calendar c = Calendar.getInstance();
				boolean hasBirthday = MyApplication.getCurrentUser().hasBirthday();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				// DatePickerDialog months are zero-based while the stored month is 1-based, so a
				// stored May (5) becomes 4; without a stored birthday the picker opens on today.
				if (hasBirthday) {
					year = MyApplication.getCurrentUser().getBirthdayYear();
					month = MyApplication.getCurrentUser().getBirthdayMonth() - 1;
					day = MyApplication.getCurrentUser().getBirthdayDay();
				}
				DatePickerDialog dialog = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth) {
								long currentSystemTime = System
										.currentTimeMillis();
								Log.v(TAG, "currentSystemTime:"
										+ currentSystemTime);
								Log.v(TAG, "oldSystemTime:" + oldSystemTime);
								Log.v(TAG,
										"time:"
												+ (currentSystemTime - oldSystemTime));
								// 忽略500毫秒内重复触发的回调
								if (currentSystemTime - oldSystemTime > 500l) {
									String date = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
									oldSystemTime = System.currentTimeMillis();
									tv_birthday.setText(date);
								}
							}
						}, year, month, day);
				dialog.show();
				break;
			case R.id.button_ok:
				// The nickname is checked first; if it changed, the nickname request's callbacks
				// also send the birthday when needed. Otherwise only a changed birthday is sent,
				// and with no change the screen simply goes back.
				int userId = MyApplication.getCurrentUser().getId();
				if (!et_nickName.getText().toString()
						.equals(lastName)) {
					showSendDialog();
					sendAjaxAlterNickName(userId, et_nickName.getText()
							.toString());

				} else if (!tv_birthday.getText().toString()
						.equalsIgnoreCase(lastBirDay)) {
					showSendDialog();
					sendAjaxAlterBirthday(tv_birthday.getText().toString());
				} else {
					this.onBackPressed();
				}
				break;

			default:
				break;
			}
		} else {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(PersonInformationActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			};
			new AlertDialog.Builder(this).setMessage(R.string.tip_unlogin)
					.setPositiveButton(R.string.confirm, listener).show();
		}
	}

	/**
	 * Time of the last accepted date selection, used by the 500 ms filter in onDateSet.
	 */
	long oldSystemTime;
	int datePickerCount;

	/**
	 * Outcome codes read by showResultDailog: 0 not attempted, 1 failed, 2 succeeded.
	 */
	private int updateName = 0, updateBriDay = 0;

	public void sendAjaxAlterNickName(final int userId, final String nickName) {
		AjaxParams ajaxParams = new AjaxParams();
		// Sent as a GET through the shared FinalHttp, with the user id under "adid" and the
		// nickname under "admin.name".
		ajaxParams.put("adid", "" + userId);
		ajaxParams.put("admin.name", nickName);
		MyApplication.getFinalHttp().get(Config.ALTER_NICKNAME, ajaxParams,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A network failure counts as a failed nickname change but still lets the
						// birthday request run.
						updateName = 1;
						super.onFailure(t, errorNo, strMsg);
						if (!tv_birthday.getText().toString()
								.equalsIgnoreCase(lastBirDay)) {
							sendAjaxAlterBirthday(tv_birthday.getText()
									.toString());
						} else {
							cancalDialogProgress();
							showResultDailog();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						try {
							int status = new JSONObject(t).getInt("status");
							// Only status 3 counts as success and updates the user, the baseline
							// and the drawer; 1 and 2 mark failure, and any other value leaves
							// updateName at 0, so the result dialog reports nothing for the
							// nickname.
							switch (status) {
							case 1:
								updateName = 1;
								break;
							case 2:
								updateName = 1;
								break;
							case 3:
								updateName = 2;
								MyApplication.getCurrentUser().setNickName(nickName);
								lastName = nickName;
								MainActivity.mAct.menuDrawerLayout
										.isLogin();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							updateName = 1;
						}
						// The birthday request is chained here so the two requests run one after
						// another; when it is sent, its callbacks close the progress dialog and
						// show the result instead.
						if (!tv_birthday.getText().toString()
								.equalsIgnoreCase(lastBirDay)) {
							sendAjaxAlterBirthday(tv_birthday.getText()
									.toString());
						} else {
							cancalDialogProgress();
							showResultDailog();
						}
						super.onSuccess(t);
					}

				});
	}

	public void sendAjaxAlterBirthday(final String birthday) {
		AjaxParams params = new AjaxParams();
		params.put("adid", "" + MyApplication.getCurrentUser().getId());
		params.put("birthDay", birthday);
		Log.v(TAG, params.getParamString());
		// Uses its own FinalHttp instance, and logs the full query URL before sending.
		FinalHttp finalHttp = new FinalHttp();
		Sword_2.debug(finalHttp.getUrlWithQueryString(Config.ALTER_BIRTHDAY, params));
		finalHttp.get(Config.ALTER_BIRTHDAY, params,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancalDialogProgress();
						Sword_2.debug("修改生日失败-->" + strMsg);
						updateBriDay = 1;
						showResultDailog();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						// Same status mapping as the nickname request; showResultDailog runs on
						// every path, including a malformed JSON reply.
						super.onSuccess(t);
						cancalDialogProgress();
						try {
							int status = new JSONObject(t).getInt("status");
							switch (status) {
							case 1:
								updateBriDay = 1;
								break;
							case 2:
								updateBriDay = 1;
								break;
							case 3:
								updateBriDay = 2;
								MyApplication.getCurrentUser().setBirthday(birthday);
								lastBirDay = birthday;
								break;

							}
							showResultDailog();
						} catch (JSONException e) {
							e.printStackTrace();
							updateBriDay = 1;
							showResultDailog();
						}
					}

				});
	}

	@Override
	public void postAjaxAlterPortrain(Integer userId, String imgBase64Str) {
		// Uploaded by POST with the user id under "adid" and the Base64 image under "bstr".
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("adid", "" + userId);
		ajaxParams.put("bstr", imgBase64Str);
		MyApplication.getFinalHttp().post(Config.ALTER_PORTRAIN, ajaxParams,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancalDialogProgress();
						showToast(R.string.tip_request_fail);
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						try {
							Log.v(TAG, t);
							JSONObject jsonObj = new JSONObject(t);
							// status is compared with string values, so only a JSON string such as
							// "3" matches a branch; any other reply just closes the progress
							// dialog.
							Object status = jsonObj.get("status");
							if (status.equals("1")) {
								showToast("系统错误");
							} else if (status.equals("2")) {
								showToast("账号不存在");
							} else if (status.equals("3")) {
								showToast("修改成功");
								// The server returns a relative "pic" path, which is prefixed with
								// Config.PATH before it is stored and displayed.
								String portrainUrl = Config.PATH
										+ jsonObj.getString("pic");
								MyApplication.getCurrentUser().setPortrain(portrainUrl);
								ImageLoader.getInstance().displayImage(
										portrainUrl, iv_portrain);
								File file = new File(Environment
										.getExternalStorageDirectory(),
										TEMP_IMAGE_NAME);
								file.delete();
								MainActivity.mAct.menuDrawerLayout
										.isLogin();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						cancalDialogProgress();
					}

					@Override
					public void onStart() {
						// The progress dialog opens when the request starts; both onSuccess and
						// onFailure close it.
						showSendDialog();
						super.onStart();
					}
				});
	}

	public void showResultDailog() {
		String title = "提示";
		String message = "";
		// Example: updateName 2 and updateBriDay 1 give "修改昵称成功&修改生日失败"; updateName 0 and
		// updateBriDay 2 give "修改生日成功"; both at 2 collapse to "修改成功".
		if (updateName == 2) {
			message += "修改昵称成功";
		} else if (updateName == 1) {
			message += "修改昵称失败";
		}

		if (updateName != 0) {
			if (updateBriDay == 2) {
				message += "&修改生日成功";
			} else if (updateBriDay == 1) {
				message += "&修改生日失败";
			}
		} else {
			if (updateBriDay == 2) {
				message += "修改生日成功";
			} else if (updateBriDay == 1) {
				message += "修改生日失败";
			}
		}
		if (updateName == 2 && updateBriDay == 2) {
			message = "修改成功";
		}

		Sword_2.debug("updateName-->" + updateName);
		Sword_2.debug("updateBriDay-->" + updateBriDay);
		// Both codes are reset so the next OK press starts from "not attempted".
		updateName = 0;
		updateBriDay = 0;
		showAlertDialog(title, message);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_male:
			break;

		case R.id.cb_women:
			break;

		}
	}
}
