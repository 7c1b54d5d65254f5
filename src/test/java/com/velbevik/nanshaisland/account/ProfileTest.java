/*
 * Tests profile editing and password change as the seed user. openFromAccount logs in, opens
 * account management, clicks a row and follows it to the expected activity. The tests cover
 * nickname and birthday, picking, cropping and uploading a portrait, and changing the password.
 * The password test also checks that, after logout, restarting the app logs in automatically using
 * the stored credentials.
 */
package com.velbevik.nanshaisland.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.config.Constant;
import com.velbevik.nanshaisland.ui.activity.AlterPasswordActivity;
import com.velbevik.nanshaisland.ui.activity.PersonInformationActivity;
import com.velbevik.nanshaisland.ui.activity.PhotoCropActivity;

/** 资料管理 (昵称, 生日, 头像) 和修改密码 */
public class ProfileTest extends ScreenTestBase {

	private <T extends Activity> T openFromAccount(int item, Class<T> cls) throws Exception {
		login();
		openMain();
		menu("账号管理");
		click(main, item);
		return next(main, cls);
	}

	@Test
	public void changeNicknameAndBirthday() throws Exception {
		PersonInformationActivity info = openFromAccount(R.id.layout_account_management, PersonInformationActivity.class);
		type(info, R.id.tv_nickname, "小岛");
		click(info, R.id.rl_birthday);
		// After clicking the birthday row, the latest alert dialog is the date picker.
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1990, picker.getDatePicker().getYear());
		// Months are zero-based, so 4 is May, taken from the seed birthday 1990-05-03.
		assertEquals(4, picker.getDatePicker().getMonth());
		// Month 1 is February, which is why the field then reads "2001-02-03".
		picker.updateDate(2001, 1, 3);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertEquals("2001-02-03", ((TextView) info.findViewById(R.id.tv_birthday)).getText().toString());
		click(info, R.id.button_ok);
		waitDialog("修改成功");
		// After saving, the menu header shows the new nickname.
		assertEquals("小岛", header());
		assertEquals("2001-02-03", MyApplication.getCurrentUser().getBirthday());
	}

	@Test
	public void portraitPickedCroppedUploaded() throws Exception {
		PersonInformationActivity info = openFromAccount(R.id.layout_account_management, PersonInformationActivity.class);
		click(info, R.id.rl_portrait);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick__chose_photo).performClick();
		// The choose-photo button starts a GET_CONTENT request for a result.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 300x200 PNG in the cache directory serves as the picked album image.
		File file = new File(info.getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returning the file URI as the pick result makes the app start PhotoCropActivity.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		PhotoCropActivity crop = next(info, PhotoCropActivity.class);
		click(crop, R.id.ok);
		// The success text is searched in the view tree of the info window with shows, not through
		// ShadowToast.
		waitUntil(() -> shows(info.getWindow().getDecorView(), "修改成功"));
		// The new portrait URL lies under the server's PATH, and "1_" follows from seed user id 1.
		assertTrue(MyApplication.getCurrentUser().getPortrain().startsWith(Config.PATH + "/upload/portrait/1_"));
	}

	private void alter(AlterPasswordActivity a, String old, String password, String again) throws Exception {
		type(a, R.id.ed_oldpsw_alter_psw, old);
		type(a, R.id.ed_newpsw_alter_psw, password);
		type(a, R.id.ed_againpsw_alter_psw, again);
		click(a, R.id.button_ok);
	}

	@Test
	public void alterPassword() throws Exception {
		// Saves credentials with the old password so that a later start-up can log in
		// automatically.
		Constant.loginSave(RuntimeEnvironment.getApplication(), "13800138000", "123456");
		AlterPasswordActivity a = openFromAccount(R.id.layout_password_management, AlterPasswordActivity.class);
		// Each row holds old password, new password, repeat and expected message. The checks are,
		// in order: empty old password, mismatched repeat, and a 5-character new password below
		// the 6-character minimum.
		String[][] cases = { { "", "", "", "请输入原密码" }, { "123456", "654321", "654320", "两次输入的新密码不一致" },
				{ "123456", "12345", "12345", "请至少输入6位密码" } };
		for (String[] c : cases) {
			alter(a, c[0], c[1], c[2]);
			waitDialog(c[3]);
		}
		alter(a, "000000", "654321", "654321");
		// The server rejects the wrong old password, and the message appears as view text.
		waitUntil(() -> shows(a.getWindow().getDecorView(), "原密码有误"));
		alter(a, "123456", "654321", "654321");
		waitDialog("修改成功");
		// 重新启动应用时用新密码自动登录
		MyApplication.getCurrentUser().logout();
		openMain();
		// isLogined turning true shows that the automatic start-up login succeeded after the
		// password change.
		waitUntil(() -> MyApplication.isLogined());
	}
}
