/*
 * Drives the system settings page opened from MainActivity's side menu. It covers the push switch
 * saved through Constant, the update check and the download it starts, and the advice screen with
 * its login and server checks. It also covers the about and share entries and the app-market link.
 * Every test except titleBarTextOnTheRight starts from openSettings; that test builds its own
 * small activity to see how initTitleBar lays out a bar with only a right-hand text.
 */
package com.velbevik.nanshaisland.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.config.Constant;
import com.velbevik.nanshaisland.ui.activity.AboutActivity;
import com.velbevik.nanshaisland.ui.activity.AdviceActivity;
import com.velbevik.nanshaisland.ui.base.BaseActivity;

/** 系统设置: 推送开关, 检测更新, 投诉建议, 关于我们, 分享应用 */
public class SettingsTest extends ScreenTestBase {

	private void openSettings() throws Exception {
		openMain();
		menu("系统设置");
	}

	@Test
	public void pushToggleIsSaved() throws Exception {
		openSettings();
		// Push starts enabled. Each click on the switch flips the stored value, which is read back
		// through Constant rather than from the view.
		assertTrue(Constant.isPush(main));
		click(main, R.id.btn_push);
		assertFalse(Constant.isPush(main));
		click(main, R.id.btn_push);
		assertTrue(Constant.isPush(main));
	}

	@Test
	public void updateCheckOffersNewerVersion() throws Exception {
		openSettings();
		click(main, R.id.layout_update);
		// The dialog title carries the server's version name, so waiting on it covers the network
		// round trip.
		waitUntil(() -> "发现新版本 1.1".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		confirmDialog();
		assertEquals("正在下载新版本...", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		// Confirming queues a download, and request 0 must point at the APK under Config.PATH.
		assertEquals(Config.PATH + "/upload/app/nansha.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
		// 已是服务器的版本
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		click(main, R.id.layout_update);
		waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void adviceNeedsLoginAndText() throws Exception {
		openSettings();
		click(main, R.id.layout_advice);
		AdviceActivity advice = next(main, AdviceActivity.class);
		click(advice, R.id.button_ok);
		// Sending without a logged-in user asks the user to log in before any request is made.
		waitDialog("您还没有登录，是否现在登录？");
		login();
		// 空的建议不发送
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		click(advice, R.id.button_ok);
		// The same dialog object is still the latest, which shows no new dialog appeared for the
		// empty text.
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		type(advice, R.id.et_advice, "希望增加停车场信息");
		// 服务器上已没有这个用户: 发送失败, 保留输入, 不关闭界面
		MyApplication.login(99, "13900000009", "岛民", "", "", 0, false, "");
		click(advice, R.id.button_ok);
		waitDialog("无此用户id");
		confirmDialog();
		// After the failure and its confirmation the activity stays open and the typed text is
		// kept for a retry.
		assertFalse(advice.isFinishing());
		assertEquals("希望增加停车场信息", ((TextView) advice.findViewById(R.id.et_advice)).getText().toString());
		login();
		click(advice, R.id.button_ok);
		waitDialog("发送投诉建议成功");
		confirmDialog();
		// The activity finishes when the success dialog is confirmed.
		assertTrue(advice.isFinishing());
	}

	@Test
	public void aboutAndShareApp() throws Exception {
		openSettings();
		click(main, R.id.layout_about_us);
		AboutActivity about = next(main, AboutActivity.class);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_top_title)).getText().toString());
		click(main, R.id.layout_share);
		Dialog plus = ShadowDialog.getLatestDialog();
		// The share entry opens the plus dialog with its release item hidden.
		assertEquals(View.GONE, plus.findViewById(R.id.tv_plus_release).getVisibility());
		plus.findViewById(R.id.tv_plus_share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));
		// Only the chooser was started; no second activity is queued.
		assertNull(shadowOf(main).getNextStartedActivity());
		// 没有应用市场的设备
		shadowOf(main.getApplication()).checkActivities(true);
		click(main, R.id.layout_market);
		assertEquals("找不到应用市场", ShadowToast.getTextOfLatestToast());
	}

	/** 标题栏右边是文字按钮的界面 */
	public static class RightTextActivity extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_advice);
			// Null for the three middle slots leaves only the title and the right-hand text. The
			// test below checks that the left side then falls back to its icon.
			initTitleBar("投诉建议", null, null, null, "完成");
		}
	}

	@Test
	public void titleBarTextOnTheRight() throws Exception {
		RightTextActivity a = Robolectric.buildActivity(RightTextActivity.class).setup().get();
		// With no left text given, the left icon shows and the left text view is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_title_left1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_title_left1).getVisibility());
		assertTrue(shows(a.findViewById(R.id.tv_title_right2), "完成"));
	}
}
