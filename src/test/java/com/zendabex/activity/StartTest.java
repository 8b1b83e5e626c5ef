/*
 * Checks the app's entry path: the launcher intent resolves to GuideActivity, whose three-page
 * pager leads through "open" to MainActivity and finishes. A second launch goes straight to
 * MainActivity, so the guide shows only once. A second test points the server at an answer that is
 * not JSON and waits for the failure to be logged under the "coach" tag.
 */
package com.zendabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dorrolor.zendabex.coach.R;
import com.zendabex.AppTest;
import com.zendabex.app.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** 程序的起点: 启动器 Intent 打开引导页, 三页, "开启" 进入首页, 之后启动直接进首页 (README 的启动命令也跑它, 并存下画面) */
public class StartTest extends AppTest {

	@Test
	public void launcherOpensGuideThenMainOnlyOnce() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());

		Activity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.contentPager);
		assertEquals(3, pager.getAdapter().getCount());
		snapshot(guide, "start-guide");

		// Moves to the last guide page before pressing open.
		pager.setCurrentItem(2);
		guide.findViewById(R.id.open).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// The same launcher intent now forwards to MainActivity at once. The controller is
		// destroyed so the activity does not outlive the test.
		ActivityController<GuideActivity> again = Robolectric.buildActivity(GuideActivity.class, launch).setup();
		assertEquals(MainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.get().isFinishing());
		again.destroy();
	}

	@Test
	public void servicePhoneAnswerThatIsNotJsonIsIgnored() throws Exception {
		String base = System.getProperty("coach.server");
		// The suffix makes every request hit a page whose answer is not JSON. The finally block
		// restores the base URL for the other tests.
		System.setProperty("coach.server", base + "/page/none?"); // 应答是空的网页
		try {
			MyApplication.getInstance().getKefuPhone();
			// The error is expected in the "coach" log as a NullPointerException rather than
			// thrown into the test.
			await(() -> ShadowLog.getLogsForTag("coach").stream().anyMatch(l -> l.msg.contains("NullPointerException")));
		} finally {
			System.setProperty("coach.server", base);
		}
	}
}
