/*
 * Drives the login, register and password-reset screens against the in-process server. Tests check
 * both what the screens show (dialogs, toasts, the next started screen) and what the server
 * stores. Tests that change a password first register a fresh coach, so the shared PHONE account
 * keeps PASSWORD for the other tests.
 */
package com.zendabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dorrolor.ddbb.services.GetCodeService;
import com.dorrolor.zendabex.coach.R;
import com.zendabex.AppTest;
import com.zendabex.app.AppHelper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.CoachServer;

public class AccountTest extends AppTest {

	private static String dialogAfter(Activity a, int id) {
		// Reads the latest alert dialog right after the click, so the check being tested must
		// raise its dialog synchronously.
		a.findViewById(id).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** 经应用的服务注册一个新教练, 返回手机号 */
	private static String newCoach() throws Exception {
		// A phone from newPhone, registered through the app's own services before use.
		String phone = newPhone("1370000");
		register(phone);
		return phone;
	}

	@Test
	public void loginFormChecks() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The checks run in order: empty phone, then format (seven digits fail), then empty
		// password, so each fill moves on to the next message.
		assertEquals("手机号不能为空", dialogAfter(login, R.id.login_btn));
		type(login, R.id.phone_et, "1380000");
		assertEquals("请输入正确手机号", dialogAfter(login, R.id.login_btn));
		type(login, R.id.phone_et, PHONE);
		assertEquals("密码不能为空", dialogAfter(login, R.id.login_btn));
	}

	@Test
	public void loginSavesUserAndCloses() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_et, PHONE);
		type(login, R.id.passwd_et, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// The screen finishing shows that the login answer was handled; the toast, saved user and
		// stored credentials are checked after that.
		await(() -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHelper.isLogin(login));
		assertEquals("u1", AppHelper.getUserInfoObject(login).getId());
		assertEquals(Arrays.asList(PHONE, PASSWORD), AppHelper.getPasswd(login));
		String token = AppHelper.getUserInfoObject(login).getAccessToken();
		// Scans everything logged during the test for the saved token.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg.contains(token)); // 登录应答写进日志时不含 accessToken
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_et, PHONE);
		type(login, R.id.passwd_et, "wrong1");
		login.findViewById(R.id.login_btn).performClick();
		awaitToast("密码错误");
		// A rejected login saves no login state and keeps the screen open.
		assertFalse(AppHelper.isLogin(login));
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginLinksAndOverlay() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.search_passwd_tv).performClick();
		// next consumes each started intent, so every assertion sees only the screen its own click
		// started.
		assertEquals("ResetPasswdActivity", next(login));
		login.findViewById(R.id.register_tv).performClick();
		assertEquals("RegisterActivity", next(login));
		assertEquals(View.VISIBLE, login.findViewById(R.id.yindao_layout).getVisibility());
		login.findViewById(R.id.register_bt).performClick();
		assertEquals("RegisterActivity", next(login));
		login.findViewById(R.id.tiaoduo_bt).performClick();
		// Skipping hides the guide overlay, and the fresh LoginActivity below shows that it stays
		// hidden on later launches.
		assertEquals(View.GONE, login.findViewById(R.id.yindao_layout).getVisibility());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.GONE, login.findViewById(R.id.yindao_layout).getVisibility());
	}

	@Test
	public void registerCodeChecksAndAgreement() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("手机号不能为空", toastAfter(reg.findViewById(R.id.get_code_normal_btn)));
		type(reg, R.id.reg_phone_et, "12345");
		assertEquals("请输入正确手机号", toastAfter(reg.findViewById(R.id.get_code_normal_btn)));
		// 已注册的手机号: 倒计时停下, 按钮恢复
		type(reg, R.id.reg_phone_et, PHONE);
		final Button code = (Button) reg.findViewById(R.id.get_code_normal_btn);
		code.performClick();
		// The button is disabled as soon as it is clicked, before the server answers.
		assertFalse(code.isEnabled());
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("用户已经存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The server's "user exists" answer re-enables the button.
		assertTrue(code.isEnabled());
		reg.findViewById(R.id.app_hint_tv).performClick();
		assertEquals("UserXieYiActivity", next(reg));
	}

	@Test
	public void registerWithCodeOpensInfoForm() throws Exception {
		final String phone = newPhone("1370000");
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.reg_phone_et, phone);
		final Button code = (Button) reg.findViewById(R.id.get_code_normal_btn);
		code.performClick();
		// Waits both for the server to record the code and for the button to show its countdown
		// text.
		await(() -> CoachServer.SMS.containsKey(phone) && code.getText().toString().endsWith("秒后重发"));
		assertFalse(code.isEnabled());
		type(reg, R.id.code_et, CoachServer.SMS.get(phone));
		type(reg, R.id.reg_passwd_et, "abc123");
		type(reg, R.id.sure_passwd_et, "abc124");
		// The mismatch is caught on the screen, before any request is sent.
		assertEquals("两次输入密码不一致", toastAfter(reg.findViewById(R.id.register_next_btn)));
		type(reg, R.id.sure_passwd_et, "abc123");
		reg.findViewById(R.id.register_next_btn).performClick();
		await(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent info = shadowOf(reg).getNextStartedActivity();
		assertEquals(MyInfomationActivity.class.getName(), info.getComponent().getClassName());
		// The info form is opened with flag_key 101, the server stores the chosen password and the
		// app is logged in.
		assertEquals(101, info.getIntExtra("flag_key", 0));
		assertEquals("abc123", user(phone).get("password"));
		assertTrue(AppHelper.isLogin(reg));
	}

	@Test
	public void registerNetworkFailureClosesTheProgress() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.reg_phone_et, newPhone("1370000"));
		type(reg, R.id.code_et, "1234");
		type(reg, R.id.reg_passwd_et, "abc123");
		type(reg, R.id.sure_passwd_et, "abc123");
		// offline(false) is restored right after the click, so only a request started during the
		// click goes to the failing path.
		offline(true);
		try {
			reg.findViewById(R.id.register_next_btn).performClick();
		} finally {
			offline(false);
		}
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog shows while the request runs and must close once the failure toast
		// appears.
		assertTrue(progress.isShowing());
		awaitToast("网络异常,请检查网络设置");
		assertFalse(progress.isShowing());
	}

	@Test
	public void resetPasswordWithCode() throws Exception {
		final String phone = newCoach();
		final ResetPasswdActivity reset = Robolectric.buildActivity(ResetPasswdActivity.class).setup().get();
		type(reset, R.id.reg_phone_et, phone);
		reset.findViewById(R.id.get_code_normal_btn).performClick();
		await(() -> CoachServer.SMS.containsKey(phone));
		// With no code entered, the check stops before any request.
		assertEquals("验证码不能为空", dialogAfter(reset, R.id.reset_pwd_next_btn));
		type(reset, R.id.code_et, CoachServer.SMS.get(phone));
		type(reset, R.id.new_passwd_input, "654321");
		reset.findViewById(R.id.reset_pwd_next_btn).performClick();
		await(() -> shadowOf(reset).peekNextStartedActivity() != null);
		assertEquals("MainActivity", next(reset));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", user(phone).get("password"));
	}

	@Test
	public void resetPasswordStepTwo() throws Exception {
		final String phone = newCoach();
		final Object[] got = new Object[1];
		// The code is requested directly through GetCodeService with true, instead of through the
		// first reset screen.
		new GetCodeService(RuntimeEnvironment.getApplication(), 901, (tag, result, complete) -> got[0] = result)
				.requestNet(phone, true);
		await(() -> got[0] != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswdTwoActivity.class)
				.putExtra("mobile", phone).putExtra("code", CoachServer.SMS.get(phone));
		final ResetPasswdTwoActivity two = Robolectric.buildActivity(ResetPasswdTwoActivity.class, intent).setup().get();
		// An empty new password is refused before any request.
		assertEquals("新密码不能为空", dialogAfter(two, R.id.reset_passwd_btn));
		type(two, R.id.new_passwd_input, "777888");
		two.findViewById(R.id.reset_passwd_btn).performClick();
		await(() -> two.isFinishing());
		assertEquals("MainActivity", next(two));
		assertEquals("777888", user(phone).get("password"));
	}
}
