/*
 * Robolectric tests for the home screen: the advertisement pager and its dots, the menu and top
 * icon that send users to login until they sign in, the new-intention dot, auto-login from a saved
 * password, the first-run guide overlay, the update download and exiting with a double back press.
 * Tests change shared server tables or preferences and restore the server rows in finally blocks.
 */
package com.zendabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorrolor.zendabex.coach.R;
import com.zendabex.AppTest;
import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	/**
	 * Builds MainActivity through resume; every call gives a fresh instance over the same stored
	 * state.
	 */
	private MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// 广告页: 第 0 页显示 text1, 第 1 页显示 text4
	private static View page(ViewPager pager, int id) {
		// The pager's attached children are searched rather than indexed, because a ViewPager's
		// child order need not match page order; null means no attached page shows that view.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE)
				return pager.getChildAt(i);
		return null;
	}

	@Test
	public void adsLoadWithDotsRotatingTextsAndClick() throws Exception {
		// 另一位教练的已通过学员, 让第二页有两条可轮换的记录
		Map<String, Object> s = new HashMap<String, Object>(server.table("students").get(0));
		// The copied student has an empty real name, so the page must fall back to the masked
		// phone, 3 leading and 2 trailing digits kept, as "139****67".
		s.put("id", "home1");
		s.put("coachId", "u2");
		s.put("stuStatus", 6L);
		s.put("driverUser", map("realName", "", "username", "13912345678"));
		server.table("students").add(s);
		try {
			final MainActivity main = open();
			final ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
			await(() -> pager.getAdapter() != null);
			// Three pages and three dots, with the pager starting on the last page, index 2.
			assertEquals(3, pager.getAdapter().getCount());
			assertEquals(3, ((ViewGroup) main.findViewById(R.id.dots)).getChildCount());
			assertEquals(2, pager.getCurrentItem());

			// 第二页每次选中换一条记录
			Set<String> seen = new HashSet<String>();
			// Six visits to page 1, leaving it each time, give several chances; the added
			// student's masked phone must appear among at least two distinct texts.
			for (int i = 0; i < 6; i++) {
				pager.setCurrentItem(1);
				seen.add(text(page(pager, R.id.item_adv_text4), R.id.item_adv_text5));
				pager.setCurrentItem(0);
			}
			assertTrue(seen.contains("139****67"));
			assertTrue(seen.size() >= 2);

			View ad = page(pager, R.id.item_adv_text1);
			// The first page shows the number of certified coaches.
			assertEquals("已认证教练 2 名", text(ad, R.id.item_adv_text1));
			// While logged out the ad opens the login screen; after login() the same click opens
			// the activity detail with tagId 1.
			ad.performClick();
			assertEquals("LoginActivity", next(main));
			login();
			ad.performClick();
			Intent detail = shadowOf(main).getNextStartedActivity();
			assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(1, detail.getIntExtra("tagId", 0));
		} finally {
			server.table("students").remove(s);
		}
	}

	@Test
	public void adsLoadWithoutApprovedStudents() throws Exception {
		// 暂时没有审核通过的学员: 第二页的名单为空
		List<Map<String, Object>> passed = new ArrayList<Map<String, Object>>();
		// Every approved student (status 6) is collected and set to 1, then set back to 6 in
		// finally.
		for (Map<String, Object> s : server.table("students"))
			if (((Number) s.get("stuStatus")).intValue() == 6)
				passed.add(s);
		for (Map<String, Object> s : passed)
			s.put("stuStatus", 1L);
		try {
			final MainActivity main = open();
			final ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
			await(() -> pager.getAdapter() != null);
			// Selecting the empty second page must not break the pager, which keeps three pages.
			pager.setCurrentItem(1);
			assertEquals(3, pager.getAdapter().getCount());
		} finally {
			for (Map<String, Object> s : passed)
				s.put("stuStatus", 6L);
		}
	}

	@Test
	public void menuAndIconOpenScreensOnlyWhenLoggedIn() throws Exception {
		MainActivity main = open();
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.id_menulayout);
		// Child 0 opens help for anyone; children 1 to 3 and the top icon go to login until
		// login() is called, after which child i opens screens[i - 1].
		menu.getChildAt(0).performClick();
		assertEquals("HelpListActivity", next(main));
		for (int i = 1; i < 4; i++) {
			menu.getChildAt(i).performClick();
			assertEquals("LoginActivity", next(main));
		}
		main.findViewById(R.id.top_right_icon).performClick();
		assertEquals("LoginActivity", next(main));

		login();
		String[] screens = { "MyStudentActivity1", "ShareCoachCardActivity", "ApplyRequestActivity" };
		for (int i = 1; i < 4; i++) {
			menu.getChildAt(i).performClick();
			assertEquals(screens[i - 1], next(main));
		}
		main.findViewById(R.id.top_right_icon).performClick();
		assertEquals("MyRoomActivity", next(main));
	}

	@Test
	public void centreDotShowsNewIntentionsAndClears() throws Exception {
		login();
		final MainActivity main = open();
		final View dot = main.findViewById(R.id.fxp_center_msgDot);
		// The dot becomes visible once new intention data arrives; opening the centre makes it
		// INVISIBLE, not GONE.
		await(() -> dot.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.center_layout).performClick();
		assertEquals("IntentionStudentActivity", next(main));
		assertEquals(View.INVISIBLE, dot.getVisibility());
	}

	@Test
	public void autoLoginShowsMessageDot() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A saved password makes the main screen log in by itself; the static new-message flag
		// then shows the top dot.
		AppHelper.savePasswd(app, PHONE, PASSWORD);
		MainActivity main = open();
		await(() -> AppHelper.isLogin(app));
		assertEquals("u1", AppHelper.getUserInfoObject(app).getId());
		assertTrue(MyApplication.hasNewMessage);
		assertEquals(View.VISIBLE, main.findViewById(R.id.top_right_message_dot).getVisibility());
	}

	@Test
	public void firstRunOverlayLoginOnce() throws Exception {
		MainActivity main = open();
		View overlay = main.findViewById(R.id.yindao_layout);
		// The overlay shows on first run; choosing login hides it, and the choice persists, so a
		// second instance starts with it hidden.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		main.findViewById(R.id.login_bt).performClick();
		assertEquals("LoginActivity", next(main));
		assertEquals(View.GONE, overlay.getVisibility());

		main = open();
		assertEquals(View.GONE, main.findViewById(R.id.yindao_layout).getVisibility());
	}

	@Test
	public void overlaySkipHidesIt() throws Exception {
		MainActivity main = open();
		main.findViewById(R.id.tiaoduo_bt).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.yindao_layout).getVisibility());
		// Skipping stores false under main_yindao in state_file, the same flag a later instance
		// reads.
		assertFalse(main.getSharedPreferences("state_file", 0).getBoolean("main_yindao", true));
	}

	@Test
	public void updateCheckDownloadsWithProgress() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Reporting an installed version of 0.9 and a connected Wi-Fi network lets the update
		// check find a newer version and offer it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		final MainActivity main = open();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本已发布", shadowOf(dialog).getMessage().toString());
		confirm();

		// After confirming, the download ends by starting an install view intent for the package
		// archive; notification 100 shows progress 100.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(100);
		assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS));
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = open();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows a toast; a second press right after
		// finishes the activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("在按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
