/*
 * Robolectric tests for the coach's personal area and the screens reached from it: the room with
 * its profile, auto-reply switch and menu rows, avatar cropping and upload, the QR code,
 * complaints, settings and logout, the about-us links, web information pages, help pages,
 * feedback, activity detail and the picture viewers. Each test builds an activity, drives it with
 * clicks, typed text and activity results, then checks views, started intents, toasts and the
 * records held by the in-memory server. Tests that call login() act as the PHONE user. Tests that
 * add server rows remove them in finally blocks, so later tests see the seeded data unchanged.
 */
package com.zendabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zendabex.AppTest;
import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CentreTest extends AppTest {

	/**
	 * Returns the last URL handed to the WebView with the given id, read through its Robolectric
	 * shadow, so page tests can check navigation without any real loading.
	 */
	private static String loadedUrl(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	/**
	 * Reads one field of the "coach" sub-map inside the server record of the PHONE user; the cast
	 * is unchecked because the record is a plain map.
	 */
	@SuppressWarnings("unchecked")
	private static Object coach(String key) {
		return ((Map<String, Object>) user(PHONE).get("coach")).get(key);
	}

	@Test
	public void roomShowsProfileAndTogglesAutoReply() throws Exception {
		login();
		final MyRoomActivity room = Robolectric.buildActivity(MyRoomActivity.class).setup().get();
		// The profile arrives asynchronously, so the test waits for the nickname before checking
		// the level icon and the avatar tag.
		await(() -> text(room, R.id.myroom_nickName).equals("王建国"));
		assertEquals(R.drawable.level_four,
				shadowOf(((ImageView) room.findViewById(R.id.myroom_level)).getDrawable()).getCreatedFromResId());
		// The avatar view carries the server's picture URL as its tag, which is how the avatar
		// test later tells that a new picture was applied.
		assertEquals(user(PHONE).get("picture"), room.findViewById(R.id.myroom_headimg).getTag());
		// The flag is read before the click so the test holds whichever state the seed data starts
		// in: a value of 0 expects the "on" toast and the open label turning green, and any other
		// value expects the close label.
		final long before = (Long) coach("autoReplyFlag");
		room.findViewById(R.id.myroom_applystate).performClick();
		// The Long read from the server is unboxed for the comparison, so the wait ends only when
		// the server-side value has really changed.
		await(() -> (Long) coach("autoReplyFlag") != before);
		awaitToast(before == 0 ? "已开启" : "已关闭");
		int on = before == 0 ? R.id.myroom_state_open : R.id.myroom_state_close;
		assertEquals(room.getResources().getColor(R.color.textcolor_green),
				((TextView) room.findViewById(on)).getCurrentTextColor());
	}

	@Test
	public void roomRowsOpenTheirScreens() throws Exception {
		login();
		// Both static flags must be set before the activity is built, because the dots are checked
		// right after setup.
		MyApplication.hasNewMessage = true;
		MyApplication.hasNewPay = true;
		MyRoomActivity room = Robolectric.buildActivity(MyRoomActivity.class).setup().get();
		assertEquals(View.VISIBLE, room.findViewById(R.id.myroom_message_dot).getVisibility());
		assertEquals(View.VISIBLE, room.findViewById(R.id.pay_msg_dot).getVisibility());
		// rows and screens are parallel arrays: the i-th row must start the activity whose simple
		// name is the i-th entry, so a new row needs its screen at the same index.
		int[] rows = { R.id.myroom_setting, R.id.myroom_message_btn, R.id.myroom_integral_btn, R.id.myroom_layout1, R.id.myroom_layout2,
				R.id.myroom_layout3, R.id.myroom_layout4 };
		String[] screens = { "SettingActivity", "MyMessageActivity", "MyIntegralActivity", "MyInvitationActivity", "ErWeiMaActivity",
				"MyComplainActivity", "MyQianBaoActivity" };
		for (int i = 0; i < rows.length; i++) {
			room.findViewById(rows[i]).performClick();
			assertEquals(screens[i], next(room));
		}
		// Visiting the message and wallet rows is expected to clear the shared new-message flag
		// and hide the pay dot.
		assertFalse(MyApplication.hasNewMessage);
		assertEquals(View.GONE, room.findViewById(R.id.pay_msg_dot).getVisibility());
		room.findViewById(R.id.myroom_edit_btn).performClick();
		Intent edit = shadowOf(room).getNextStartedActivity();
		// The edit screen is recognised only by the flag_key extra 102 on the started intent.
		assertEquals(102, edit.getIntExtra("flag_key", 0));
		room.findViewById(R.id.myroom_back).performClick();
		assertEquals("MainActivity", next(room));
		assertTrue(room.isFinishing());
	}

	@Test
	public void avatarIsCroppedAndUploaded() throws Exception {
		login();
		final MyRoomActivity room = Robolectric.buildActivity(MyRoomActivity.class).setup().get();
		// Picking from the gallery leads to a crop intent with flag 1; the same intent is later
		// passed back to the room as the request of the result.
		pickFromGallery(room, room.findViewById(R.id.myroom_headimg));
		Intent crop = shadowOf(room).getNextStartedActivity();
		assertEquals(1, crop.getIntExtra("flag", 0));

		// Saving the cropped icon needs mounted external storage, so the shadow is switched to
		// MEDIA_MOUNTED first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CutPicActivity cut = Robolectric.buildActivity(CutPicActivity.class, crop).setup().get();
		cut.findViewById(R.id.btn_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
		// A non-empty file at the stored icon path shows that the crop screen really wrote the
		// image.
		assertTrue(new File(AppHelper.getUserIconFilePath(cut)).length() > 0);

		final Object old = user(PHONE).get("picture");
		// Returning RESULT_OK to the room starts the upload; the success toast, a changed picture
		// on the server and a matching view tag together prove the round trip.
		shadowOf(room).receiveResult(crop, Activity.RESULT_OK, null);
		awaitToast("头像修改成功");
		assertFalse(old.equals(user(PHONE).get("picture")));
		assertEquals(user(PHONE).get("picture"), room.findViewById(R.id.myroom_headimg).getTag());
	}

	@Test
	public void avatarSaveFailureKeepsCropScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// mkdirs makes a directory at the icon's file path, so writing the image there fails.
		File icon = new File(Environment.getExternalStorageDirectory(), "image/IMG_coach_icon.jpg");
		icon.mkdirs(); // 这个文件写不进去
		try {
			Bundle bd = new Bundle();
			// The crop screen gets a 300 by 200 ARGB bitmap under "data" in the "bd" bundle with
			// flag 0, rather than an image from the gallery.
			bd.putParcelable("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
			Intent crop = new Intent(RuntimeEnvironment.getApplication(), CutPicActivity.class).putExtra("flag", 0)
					.putExtra("bd", bd);
			CutPicActivity cut = Robolectric.buildActivity(CutPicActivity.class, crop).setup().get();
			// After the failed save the crop screen must stay open and the stored icon path must
			// stay empty.
			assertEquals("保存图片失败", toastAfter(cut.findViewById(R.id.btn_done)));
			assertFalse(cut.isFinishing());
			assertTrue(TextUtils.isEmpty(AppHelper.getUserIconFilePath(cut)));
		} finally {
			// The directory is removed in every case, so later tests can write the icon file
			// again.
			icon.delete();
		}
	}

	@Test
	public void newCoachSeesOwnQrCode() throws Exception {
		// A freshly registered number keeps this coach apart from the seeded PHONE user, so the
		// code must carry the new coach's id.
		String phone = newPhone("1350000");
		loginAs(register(phone).getData());
		ErWeiMaActivity qr = Robolectric.buildActivity(ErWeiMaActivity.class).setup().get();
		ImageView image = qr.findViewById(R.id.erWeiMa_iv);
		// The view starts with the launcher icon, so the wait ends only once a different drawable,
		// the generated code, is set.
		await(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The ARGB pixels are copied into an int array of width times height, the layout
		// RGBLuminanceSource expects; HybridBinarizer and QRCodeReader then decode the text, which
		// must end with this coach's id.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertTrue(text.endsWith("coachId=" + ((Map<String, Object>) user(phone).get("coach")).get("id")));
	}

	@Test
	public void complaintIsSentAndShown() throws Exception {
		login();
		final MyComplainActivity complain = Robolectric.buildActivity(MyComplainActivity.class).setup().get();
		final ListView list = (ListView) complain.findViewById(R.id.complain_listview);
		// The wait for existing complaints comes first, so that the later count of shown + 1
		// proves exactly one new row.
		await(() -> list.getAdapter().getCount() > 0);
		final int shown = list.getAdapter().getCount();
		// Sending with an empty input must only show a toast.
		complain.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(complain, R.id.complain_input_et, "学员预约时间冲突");
		complain.findViewById(R.id.send_btn).performClick();
		await(() -> list.getAdapter().getCount() == shown + 1);
		List<Map<String, Object>> all = server.table("complaints");
		// The newest row in the server table holds the typed text under "reply", and the input is
		// cleared after a successful send.
		assertEquals("学员预约时间冲突", all.get(all.size() - 1).get("reply"));
		assertEquals("", text(complain, R.id.complain_input_et));
	}

	@Test
	public void complaintOfAnotherTypeShowsAsText() throws Exception {
		login();
		// Type 2 is a different kind of complaint from the one sent on this screen; its reply must
		// be rendered as plain text in the chat content view of the last row.
		Map<String, Object> other = map("id", "cpx", "coachId", "u1", "type", 2L, "flag", 1L, "reply", "请留下电话", "createDate", 1709254800000L);
		server.table("complaints").add(other);
		try {
			MyComplainActivity complain = Robolectric.buildActivity(MyComplainActivity.class).setup().get();
			final ListView list = (ListView) complain.findViewById(R.id.complain_listview);
			await(() -> list.getAdapter().getCount() > 0);
			View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			assertEquals("请留下电话", text(row, R.id.tv_chatcontent));
		} finally {
			// The same map instance is removed, so the shared table goes back to its seeded rows.
			server.table("complaints").remove(other);
		}
	}

	@Test
	public void logoutClosesScreensAboveTheFirst() throws Exception {
		login();
		// Three screens are started in order; quitting from the last must finish every screen
		// above the first and leave the first alive.
		HelpListActivity first = Robolectric.buildActivity(HelpListActivity.class).setup().get();
		UserXieYiActivity middle = Robolectric.buildActivity(UserXieYiActivity.class).setup().get();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_about).performClick();
		// The about row is checked before quitting because next() takes the started intent off the
		// queue.
		assertEquals("AboutUsActivity", next(setting));
		setting.findViewById(R.id.setting_quit).performClick();
		// confirm() accepts the quit dialog; the user must then be logged out and the login screen
		// started.
		confirm();
		assertEquals("LoginActivity", next(setting));
		assertFalse(AppHelper.isLogin(setting));
		assertTrue(setting.isFinishing());
		assertTrue(middle.isFinishing());
		assertFalse(first.isFinishing());
	}

	@Test
	public void aboutUsLinks() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.aboutus_new_function).performClick();
		assertEquals("NewFunctionActivity", next(about));
		about.findViewById(R.id.aboutus_gfwz).performClick();
		assertEquals("GuanFangWangZhanActivity", next(about));
		about.findViewById(R.id.aboutus_gwpf).performClick();
		// The rating row opens the market details URI built from the app's own package name.
		assertEquals("market://details?id=" + about.getPackageName(),
				shadowOf(about).getNextStartedActivity().getData().toString());
		about.findViewById(R.id.aboutus_wxgzh).performClick();
		ClipboardManager cm = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("sh_xuechebao", cm.getPrimaryClip().getItemAt(0).getText());
		assertEquals("微信公众号已复制到剪切板", ShadowToast.getTextOfLatestToast());
		// The public-account row also starts an activity after copying to the clipboard; that
		// intent is drained here, so the next read belongs to the business-contact row.
		shadowOf(about).getNextStartedActivity();
		about.findViewById(R.id.aboutus_swhz).performClick();
		// The business-contact row wraps its mail in a chooser, so the ACTION_SEND intent is read
		// from EXTRA_INTENT.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("hr@xuechebao.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void aboutUsWithoutStoreOrWeChatStaysOpen() {
		// With checkActivities on, Robolectric throws from startActivity when no activity resolves
		// the intent, which exercises the failure path of each link.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // 没有能打开这些链接的应用
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// Without a store the rating row must show a toast instead of crashing, and the account
		// row must still copy to the clipboard.
		assertEquals("未安装应用市场", toastAfter(about.findViewById(R.id.aboutus_gwpf)));
		assertEquals("微信公众号已复制到剪切板", toastAfter(about.findViewById(R.id.aboutus_wxgzh)));
		assertFalse(about.isFinishing());
	}

	@Test
	public void infoPagesLoadTheirUrls() throws Exception {
		final MyApplication app = MyApplication.getInstance();
		// The page URLs are compared with url(...) only after the application's config map has
		// loaded.
		await(() -> app.getConfigMap() != null);
		Activity page = Robolectric.buildActivity(GuanYuWoMenActivity.class).setup().get();
		assertEquals(url("/page/about"), loadedUrl(page, R.id.id_webView));
		page.findViewById(R.id.top_return_iv).performClick();
		assertTrue(page.isFinishing());
		page = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(url("/page/consulting"), loadedUrl(page, R.id.id_webView));
		page = Robolectric.buildActivity(UserXieYiActivity.class).setup().get();
		assertEquals(url("/page/agreement"), loadedUrl(page, R.id.id_webView));
		// This page loads its URL asynchronously, so it is awaited rather than checked right after
		// setup.
		final Activity news = Robolectric.buildActivity(NewFunctionActivity.class).setup().get();
		await(() -> url("/page/newfunction").equals(loadedUrl(news, R.id.id_webView)));
		page = Robolectric.buildActivity(GuanFangWangZhanActivity.class).setup().get();
		assertEquals("官方网站", text(page, R.id.top_title_tv));
	}

	@Test
	public void helpRowsOpenTheirPages() {
		HelpListActivity help = Robolectric.buildActivity(HelpListActivity.class).setup().get();
		int[] rows = { R.id.help_layout1, R.id.help_layout2, R.id.help_layout3, R.id.help_layout4, R.id.help_layout5,
				R.id.help_layout6 };
		String[] pages = { "baomingqingqiu", "gerenzhongxin", "wodemingpian", "wodexueyuan", "wodeziliao",
				"yixiangxueyuan" };
		for (int i = 0; i < rows.length; i++) {
			help.findViewById(rows[i]).performClick();
			Intent open = shadowOf(help).getNextStartedActivity();
			// Row i must start WebViewActivity with webview_tag 110 + 10 * i, so row 0 carries 110
			// and row 5 carries 160; that tag chooses the i-th bundled asset page.
			assertEquals(110 + 10 * i, open.getIntExtra("webview_tag", 0));
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
			assertEquals("file:///android_asset/" + pages[i] + ".html", loadedUrl(web, R.id.activity_webView));
		}
	}

	@Test
	public void feedbackIsSent() throws Exception {
		login();
		final YiJianFanKuiActivity fanKui = Robolectric.buildActivity(YiJianFanKuiActivity.class).setup().get();
		fanKui.findViewById(R.id.top_right_tv).performClick();
		assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
		// The counter shows typed characters against a limit of 140: the ten characters typed give
		// "10/140".
		type(fanKui, R.id.jieJian_et, "希望增加夜间练车预约");
		assertEquals("10/140", text(fanKui, R.id.tv_count));
		fanKui.findViewById(R.id.top_right_tv).performClick();
		// A successful send closes the screen, and the text becomes the last row of the server's
		// feedback table.
		await(() -> fanKui.isFinishing());
		assertEquals("系统已收到意见,感谢您提出的宝贵意见", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> all = server.table("feedback");
		assertEquals("希望增加夜间练车预约", all.get(all.size() - 1).get("content"));
	}

	@Test
	public void activityDetailLoadsAndShares() throws Exception {
		login();
		// tagId 1 selects the activity whose title, page URL and share text are checked.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("tagId", 1);
		final ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
		await(() -> "春季招生季".equals(text(detail, R.id.top_title_tv)));
		String page = url("/page/activity1");
		assertEquals(page, loadedUrl(detail, R.id.detail_activity_webView));
		// The progress layout must be hidden once the page has loaded.
		assertEquals(View.GONE, detail.findViewById(R.id.detail_activity_progressBar_lay).getVisibility());
		detail.findViewById(R.id.top_right_tv).performClick();
		// The share button opens a dialog whose message must contain both the title and the page
		// URL.
		String shared = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shared, shared.contains("春季招生季") && shared.contains(page));
	}

	@Test
	public void pictureScreens() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), showPicActivity.class)
				.putExtra(showPicActivity.pic_url_key, url("/upload/head.png"))
				.putExtra(showPicActivity.pic_position_key, 2);
		showPicActivity show = Robolectric.buildActivity(showPicActivity.class, intent).setup().get();
		// Deleting after confirmation returns RESULT_OK with the position passed in, here 2, under
		// showPicActivity.index, so the caller knows which picture to drop.
		show.findViewById(R.id.delect_tv).performClick();
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
		assertEquals(2, shadowOf(show).getResultIntent().getIntExtra(showPicActivity.index, -1));

		// The photo view must open even with an empty path.
		intent = new Intent(RuntimeEnvironment.getApplication(), ShowPhotoViewActivity.class).putExtra("path", "");
		ShowPhotoViewActivity photo = Robolectric.buildActivity(ShowPhotoViewActivity.class, intent).setup().get();
		View iv = photo.findViewById(R.id.iv_photo);
		// A down and an up at the same point, 50 ms apart, make a single tap.
		long t = SystemClock.uptimeMillis();
		float x = iv.getWidth() / 2f, y = iv.getHeight() / 2f;
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The main looper is advanced one second, so tap handling posted with a delay has run
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(photo.isFinishing());
	}
}
