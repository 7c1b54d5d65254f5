/*
 * Tests registration, login and logout, and the request bodies of calls that carry passwords,
 * using helpers from ScreenTestBase. The login screen is reached through the side-menu header, and
 * registration is reached from the login screen. The error cases reuse one activity in order, and
 * each waits for its own message. The last test points Config.LOGIN and Config.ALTER_PASSWORD at a
 * recorder so the requests can be compared as strings.
 */
package com.velbevik.nanshaisland.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.SharedPreferences;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.config.Constant;
import com.velbevik.nanshaisland.ui.activity.AlterPasswordActivity;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.activity.RegisterActivity;

/** 注册, 登录和退出登录 */
public class AccountTest extends ScreenTestBase {

	/**
	 * While logged out, clicking the menu head starts LoginActivity.
	 */
	private LoginActivity openLogin() throws Exception {
		openMain();
		main.menuDrawerLayout.findViewById(R.id.layout_menu_head).performClick();
		return next(main, LoginActivity.class);
	}

	private void register(RegisterActivity reg, String user, String password, String again) throws Exception {
		type(reg, R.id.ed_phonenum_register, user);
		type(reg, R.id.ed_password_register, password);
		type(reg, R.id.ed_pwd_again_register, again);
		click(reg, R.id.button_ok);
	}

	/**
	 * Each call waits for the dialog that its own click is expected to raise.
	 */
	private void login(LoginActivity login, String user, String password, String message) throws Exception {
		type(login, R.id.ed_phonenum_login, user);
		type(login, R.id.ed_password_login, password);
		click(login, R.id.button_ok);
		waitDialog(message);
	}

	@Test
	public void registerFromLoginLogsIn() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.btn_register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		register(reg, "13900000000", "abc123", "abc123");
		waitDialog("登录成功");
		// The registration toast is followed by a login dialog, and the header then shows the new
		// phone number.
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000000", header());
	}

	@Test
	public void registerMessages() throws Exception {
		openMain();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row holds phone, password, repeated password and expected message. For example, the
		// 10-digit "1390000000" must get the 11-digit message, and "me@mail" the phone-or-email
		// message.
		String[][] cases = { { "", "", "", "手机号码为必填" }, { "13900000000", "", "", "密码为必填" },
				{ "13900000000", "abc123", "", "请再输入一次密码" }, { "13900000000", "abc123", "abc124", "前后输入的密码不一致" },
				{ "1390000000", "abc123", "abc123", "请输入11位手机号" }, { "me@mail", "abc123", "abc123", "请输入11位手机号或者正确的邮箱" } };
		for (String[] c : cases) {
			register(reg, c[0], c[1], c[2]);
			waitDialog(c[3]);
		}
		// 已注册的账号: 提示后转到登录
		register(reg, "13800138000", "abc123", "abc123");
		waitUntil(() -> "已存在该账户名".equals(ShadowToast.getTextOfLatestToast()));
		// Asserts that registration moved on to LoginActivity.
		next(reg, LoginActivity.class);
	}

	@Test
	public void loginThenLogout() throws Exception {
		LoginActivity login = openLogin();
		// The cases run in order: empty account, empty password, unknown user, wrong password, and
		// finally the correct "123456".
		login(login, "", "", "账号为必填");
		login(login, "13800138000", "", "密码为必填");
		login(login, "13900000009", "123456", "该用户不存在");
		login(login, "13800138000", "000000", "密码有误！");
		login(login, "13800138000", "123456", "登录成功");
		assertEquals("南沙岛民", header());
		SharedPreferences sp = main.getSharedPreferences(Constant.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// A successful login stores isLogin true in the preferences named
		// Constant.SHAREDPREFERENCES_NAME.
		assertTrue(sp.getBoolean("isLogin", false));
		confirmDialog();
		// Confirming the success dialog finishes the login screen.
		assertTrue(login.isFinishing());

		menu("账号管理");
		// Logout goes through the account management button plus a confirmation; afterwards the
		// header and the stored flag are both reset.
		click(main, R.id.button_ok);
		confirmDialog();
		assertEquals("点击登录", header());
		assertFalse(MyApplication.isLogined());
		assertFalse(sp.getBoolean("isLogin", false));
	}

	@Test
	public void passwordsSentInPostBody() throws Exception {
		List<String> sent = new CopyOnWriteArrayList<>();
		// Both endpoints point to the same recorder, and every request gets the same JSON reply.
		Config.LOGIN = Config.ALTER_PASSWORD = record(sent, "{\"status\":7}");
		// 启动时用记住的账号自动登录, 登录界面登录, 修改密码
		Constant.loginSave(RuntimeEnvironment.getApplication(), "13800138000", "123456");
		openMain();
		waitUntil(() -> sent.size() == 1);
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800138000", "123456", "密码有误！");
		// The static login makes user id 1 current, which is why the password change sends adid=1.
		login();
		AlterPasswordActivity alter = Robolectric.buildActivity(AlterPasswordActivity.class).setup().get();
		type(alter, R.id.ed_oldpsw_alter_psw, "123456");
		type(alter, R.id.ed_newpsw_alter_psw, "654321");
		type(alter, R.id.ed_againpsw_alter_psw, "654321");
		click(alter, R.id.button_ok);
		// Three requests: the automatic login, the login-screen login and the password change.
		waitUntil(() -> sent.size() == 3);
		String login = "POST / admin.username=13800138000&admin.password=123456";
		// Each entry is method, path and body. Both logins send the same body, and the password
		// change sends the id with the old and new passwords.
		assertEquals(Arrays.asList(login, login, "POST / adid=1&admin.password=123456&newpassword=654321"), sent);
	}
}
