/*
 * Drives the coach profile screens under Robolectric: the two-tab information screen in
 * registration and edit modes, MyData, EditInfo, the introduction input, certificate photos and
 * the business card. Each test registers a new coach and works on the server's own user map:
 * values put into it before a screen opens are what the screen loads, and after a submit the same
 * map holds what was saved. Screens started by another screen (crop, viewer, picker, camera,
 * school search) are built from the started intent, and their result is passed back with
 * receiveResult.
 */
package com.zendabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;
import com.zendabex.AppTest;
import com.zendabex.app.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The unchecked casts are those of nested server maps and lists in part() and in the assertions.
 */
@SuppressWarnings("unchecked")
public class ProfileTest extends AppTest {

	/**
	 * Runs before every test, so each starts with external storage reported as mounted whatever an
	 * earlier test left.
	 */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** 注册一个新教练并像登录后那样保存, 返回服务器上的这条用户 */
	private static Map<String, Object> newCoach() throws Exception {
		// The returned map is the server's record itself: tests seed fields into it and read saved
		// values back from it.
		String phone = newPhone("1360009");
		loginAs(register(phone).getData());
		return user(phone);
	}

	/**
	 * Unchecked cast of a nested object such as coach or businessCard; it is the live nested map,
	 * so puts change the server record, and a missing key gives null.
	 */
	private static Map<String, Object> part(Map<String, Object> u, String key) {
		return (Map<String, Object>) u.get(key);
	}

	/**
	 * Looks inside the latest popup, so call it only while the intended popup is the one showing.
	 */
	private static View inPopup(int id) {
		return popup().getContentView().findViewById(id);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** 在最新的滚轮对话框里点第 index 项, 再按确认 */
	private static void wheel(int index) {
		// Assumes wheel_type's first child is the column holding one child per option in order;
		// indexes are zero-based, so wheel(4) on the year wheel gives 5年. confirm() then closes
		// the dialog.
		ViewGroup column = (ViewGroup) ((ViewGroup) dialog().findViewById(R.id.wheel_type)).getChildAt(0);
		column.getChildAt(index).performClick();
		confirm();
	}

	/** 裁剪界面照起始 Intent 打开, 点完成, 把它的结果交回调用方 */
	private static void crop(Activity a) {
		// Consumes the next started intent and requires it to target CutPicActivity, so call this
		// right after the step that launches cropping.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(CutPicActivity.class.getName(), crop.getComponent().getClassName());
		CutPicActivity cut = Robolectric.buildActivity(CutPicActivity.class, crop).setup().get();
		cut.findViewById(R.id.btn_done).performClick();
		// The crop screen's result code and intent are passed back unchanged.
		shadowOf(a).receiveResult(crop, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
	}

	/** 照片查看页按起始 Intent 打开, 删除并确认, 把结果交回调用方 */
	private static void deleteInViewer(Activity a) {
		// Consumes the viewer intent; the delete needs confirm() before the viewer sets its
		// result.
		Intent show = shadowOf(a).getNextStartedActivity();
		showPicActivity viewer = Robolectric.buildActivity(showPicActivity.class, show).setup().get();
		viewer.findViewById(R.id.delect_tv).performClick();
		confirm();
		shadowOf(a).receiveResult(show, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
	}

	/** 点开选图弹框, 相册交回 uri: content Uri 的路径不是文件 */
	private static void pickUri(Activity a, View trigger, Uri uri) {
		trigger.performClick();
		inPopup(R.id.system_select_picture).performClick();
		// The picker intent is taken off the queue and answered RESULT_OK with only the Uri as
		// data; a file Uri to a missing file gives the unreadable case.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** 相册里一张照片的 content Uri */
	private static Uri galleryPhoto() throws Exception {
		// Names use nanoTime so repeated calls in one test get separate files and Uris.
		final File f = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "g" + System.nanoTime() + ".jpg"));
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		// Every open of the Uri gets a new stream over the same file; FileNotFoundException is
		// wrapped because the supplier can't throw a checked exception.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(f);
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			}
		});
		return uri;
	}

	private static MyInfomationActivity info(int flag) {
		// flag_key 101 opens the registration flow (title 完善资料, button 下一步, back asks first) and
		// 102 the edit flow (title 修改资料), as the tests below show.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyInfomationActivity.class).putExtra("flag_key", flag);
		return Robolectric.buildActivity(MyInfomationActivity.class, i).setup().get();
	}

	@Test
	public void registrationBaseTabUploadsPhotoThenMovesOn() throws Exception {
		Map<String, Object> u = newCoach();
		final MyInfomationActivity a = info(101);
		// The tab views appear only after loading, so wait for the submit button.
		await(() -> a.findViewById(R.id.info_base_submit) != null);
		assertEquals("完善资料", text(a, R.id.top_title_tv));
		assertEquals("下一步", text(a, R.id.info_base_submit));
		View submit = a.findViewById(R.id.info_base_submit);
		// The name is checked before the certificate photo; each toastAfter click returns the
		// toast it raised.
		assertEquals("请填写姓名", toastAfter(submit));
		type(a, R.id.info_base_name, "李四");
		type(a, R.id.info_base_jiaolianzheng_no, "JL777");
		assertEquals("请上传教练证照片", toastAfter(submit));
		pickFromGallery(a, a.findViewById(R.id.info_base_jiaolianzheng_photo));
		// The upload ends asynchronously; its toast marks the photo as set.
		awaitToast("上传成功");
		((RadioGroup) a.findViewById(R.id.info_base_sex_rg)).check(R.id.info_base_woman_radio);
		submit.performClick();
		// A valid first tab moves the pager to page 1 and checks the second radio button.
		await(() -> a.viewPager.getCurrentItem() == 1);
		assertEquals(R.id.my_infomation_radiobtn2, a.radioGroup.getCheckedRadioButtonId());
		assertEquals("李四", u.get("realName"));
		// The woman radio is stored as sex 0; in myDataLoadsEditsAndSaves male is stored as 1.
		assertEquals(0L, u.get("sex"));
		assertTrue(((String) part(u, "coach").get("coachCertificatePicuture")).contains("/upload/p"));
		// 第二页: 不选教龄也能提交 (默认 1年)
		type(a, R.id.info_special_cost, "3600");
		a.findViewById(R.id.info_special_submit).performClick();
		await(() -> a.isFinishing());
		// Without a year choice the second tab submits teachingYear 1, and the price is stored as
		// a number.
		assertEquals(Arrays.asList(3600L, 1L), Arrays.asList(part(u, "coach").get("price"), part(u, "coach").get("teachingYear")));
		// 注册流程里返回要先确认
		MyInfomationActivity b = info(101);
		b.findViewById(R.id.top_return_iv).performClick();
		assertFalse(b.isFinishing());
		assertEquals("是否取消完善资料？您还可以再次进入个人中心编辑资料", shadowOf(dialog()).getMessage().toString());
		confirm();
		assertTrue(b.isFinishing());
	}

	@Test
	public void galleryContentUriUploadsAndAnUnreadablePictureIsSkipped() throws Exception {
		newCoach();
		final MyInfomationActivity a = info(102);
		// Waits for a view on the second tab, since both tabs fill in asynchronously.
		await(() -> a.findViewById(R.id.info_special_photo1) != null);
		View photo = a.findViewById(R.id.info_base_jiaolianzheng_photo);
		// A content Uri has no file behind its path, yet the upload still succeeds through the
		// content resolver.
		pickUri(a, photo, galleryPhoto());
		awaitToast("上传成功");
		// 删掉再选一张读不出的图: 不上传, 也不崩溃
		photo.performClick();
		deleteInViewer(a);
		// Never created, so reading it fails.
		Uri gone = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg"));
		pickUri(a, photo, gone);
		type(a, R.id.info_base_name, "李四");
		type(a, R.id.info_base_jiaolianzheng_no, "JL777");
		// The unreadable pick uploads nothing: submit still asks for the certificate photo, and
		// nothing throws.
		assertEquals("请上传教练证照片", toastAfter(a.findViewById(R.id.info_base_submit)));
		// 特色页同样
		ShadowToast.reset();
		pickUri(a, a.findViewById(R.id.info_special_photo1), galleryPhoto());
		// Filling photo1 reveals photo2, the next free slot.
		await(() -> a.findViewById(R.id.info_special_photo2).getVisibility() == View.VISIBLE);
		pickUri(a, a.findViewById(R.id.info_special_photo2), gone);
		idle();
		// photo3 stays hidden, so the unreadable pick left photo2 empty.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.info_special_photo3).getVisibility());
	}

	@Test
	public void editBaseTabLoadsAndSaves() throws Exception {
		Map<String, Object> u = newCoach();
		// Seeded before the screen opens, which then loads these values.
		u.put("realName", "赵六");
		part(u, "coach").put("coachCertificate", "JL001");
		part(u, "coach").put("coachCertificatePicuture", url("/upload/cert.png"));
		final MyInfomationActivity a = info(102);
		// The field exists before its text loads, so wait for the seeded name too.
		await(() -> a.findViewById(R.id.info_base_name) != null && "赵六".equals(text(a, R.id.info_base_name)));
		assertEquals("修改资料", text(a, R.id.top_title_tv));
		// Tabs and pager stay in step both ways: the radio button moves the pager, and moving the
		// pager checks the radio.
		a.findViewById(R.id.my_infomation_radiobtn2).performClick();
		assertEquals(1, a.viewPager.getCurrentItem());
		a.viewPager.setCurrentItem(0);
		assertEquals(R.id.my_infomation_radiobtn1, a.radioGroup.getCheckedRadioButtonId());
		assertEquals("JL001", text(a, R.id.info_base_jiaolianzheng_no));
		type(a, R.id.info_base_jiaolianzheng_no, "JL002");
		a.findViewById(R.id.info_base_submit).performClick();
		await(() -> a.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("JL002", part(u, "coach").get("coachCertificate"));
		// No new photo was chosen, so the existing certificate URL is saved unchanged.
		assertEquals(url("/upload/cert.png"), part(u, "coach").get("coachCertificatePicuture"));
	}

	@Test
	public void specialTabLoadsPicksAndSubmits() throws Exception {
		Map<String, Object> u = newCoach();
		part(u, "coach").put("price", 3000L);
		// s2 shows as 平安驾校; teachingYear is left unset, which displays as 1年.
		part(u, "coach").put("drivingSchoolId", "s2");
		part(u, "coach").put("featureIds", Arrays.asList("f2"));
		final MyInfomationActivity a = info(102);
		await(() -> a.findViewById(R.id.info_special_cost) != null && "3000".equals(text(a, R.id.info_special_cost)));
		final android.widget.GridView features = (android.widget.GridView) a.findViewById(R.id.info_special_service_gridview);
		// The feature grid fills from its own reply, with three features.
		await(() -> features.getAdapter().getCount() == 3);
		assertEquals("平安驾校", text(a, R.id.info_special_jiaxiao));
		assertEquals("1年", text(a, R.id.info_special_year));
		a.findViewById(R.id.info_special_year).performClick();
		wheel(4);
		assertEquals("5年", text(a, R.id.info_special_year));
		// Checking the third feature adds f3 to the seeded f2, so [f2, f3] is saved.
		features.getAdapter().getView(2, null, features).findViewById(R.id.item_service_cbx).performClick();
		// 模板: 换一个, 使用
		final View muban = a.findViewById(R.id.info_special_select_muban);
		// Templates load asynchronously, so the popup is reopened on each poll until it shows a
		// title.
		await(() -> {
			muban.performClick();
			return !text(popup().getContentView(), R.id.pop_muban_title).isEmpty();
		});
		assertEquals("耐心型", text(popup().getContentView(), R.id.pop_muban_title));
		// pop_muban_change shows the next template and pop_muban_sure applies it; the applied text
		// is saved as the introduction.
		inPopup(R.id.pop_muban_change).performClick();
		inPopup(R.id.pop_muban_sure).performClick();
		pickFromGallery(a, a.findViewById(R.id.info_special_photo1));
		// The uploaded first photo reveals the second slot.
		await(() -> a.findViewById(R.id.info_special_photo2).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.info_special_submit).performClick();
		await(() -> a.isFinishing());
		Map<String, Object> c = part(u, "coach");
		assertEquals(5L, c.get("teachingYear"));
		assertEquals("科学安排练车，拿证快人一步。", u.get("introduction"));
		assertEquals(Arrays.asList("f2", "f3"), c.get("featureIds"));
		assertTrue(((String) c.get("pictureOne")).contains("/upload/p"));
	}

	@Test
	public void myDataLoadsEditsAndSaves() throws Exception {
		Map<String, Object> u = newCoach();
		u.put("realName", "钱七");
		u.put("sex", 0L);
		u.put("idNumber", "110101199001011234");
		part(u, "coach").put("coachCertificate", "JL9");
		part(u, "coach").put("price", 4000L);
		part(u, "coach").put("teachingYear", 3L);
		part(u, "coach").put("drivingSchoolId", "s1");
		// Waits until the application's config map has loaded before MyData opens.
		await(() -> MyApplication.getInstance().getConfigMap() != null);
		final MyDataActivity a = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		final View submit = a.findViewById(R.id.top_tijiao);
		// Submit is enabled only once the loaded data is filled in.
		await(() -> submit.isEnabled());
		assertEquals("钱七", text(a, R.id.realName_et));
		assertEquals("3年", text(a, R.id.nianXian_tv));
		assertEquals("阳光驾校", text(a, R.id.tv_jiaXiao));
		// Seeded sex 0 shows as the female button.
		assertEquals(R.id.mydata_rbutton_female, ((RadioGroup) a.findViewById(R.id.mydata_rgroup_sex)).getCheckedRadioButtonId());
		// An empty fee disables submit, and typing a fee enables it again.
		type(a, R.id.xueFei_et, "");
		assertFalse(submit.isEnabled());
		type(a, R.id.xueFei_et, "4500");
		assertTrue(submit.isEnabled());
		// 教学年限列表, 驾照类型滚轮, 性别, 驾校 (选驾校页的结果)
		a.findViewById(R.id.nianXian_tv).performClick();
		ListView years = (ListView) dialog().findViewById(R.id.dialog_listview);
		// Item 9 of the year list is 10年, so the list starts at one year.
		years.performItemClick(null, 9, 9);
		assertEquals("10年", text(a, R.id.nianXian_tv));
		a.findViewById(R.id.tv_jiaZhaoType).performClick();
		// Index 2 of the licence wheel is B2.
		wheel(2);
		assertEquals("B2", text(a, R.id.tv_jiaZhaoType));
		((RadioGroup) a.findViewById(R.id.mydata_rgroup_sex)).check(R.id.mydata_rbutton_male);
		a.findViewById(R.id.tv_jiaXiao).performClick();
		Intent school = shadowOf(a).getNextStartedActivity();
		// The school screen is opened with the current school name as activity_jiaXiao_input.
		assertEquals("阳光驾校", school.getStringExtra("activity_jiaXiao_input"));
		shadowOf(a).receiveResult(school, Activity.RESULT_OK,
				new Intent().putExtra("jiaXiao_Name", "顺达驾校").putExtra("jiaXiao_Id", "s3"));
		a.findViewById(R.id.zengjia_jiechedizhi_layout).performClick();
		// The pick-up address row opens AddAddressActivity; that intent is consumed here.
		assertEquals(AddAddressActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		type(a, R.id.user_id_et, "12345");
		submit.performClick();
		// Five digits fail the ID check, shown as a dialog, and the screen stays open.
		assertEquals("请输入正确身份证号", shadowOf(dialog()).getMessage().toString());
		// Eighteen characters ending in X pass.
		type(a, R.id.user_id_et, "11010119900101123X");
		submit.performClick();
		await(() -> a.isFinishing());
		assertEquals("信息更新成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> c = part(u, "coach");
		// Male is stored as 1; the year, licence, school id and the 4500 fee all reach the server.
		assertEquals(Arrays.asList(1L, "11010119900101123X", 10L, "B2", "s3", 4500L),
				Arrays.asList(u.get("sex"), u.get("idNumber"), c.get("teachingYear"), c.get("drivingLicenseType"),
						c.get("drivingSchoolId"), c.get("price")));
	}

	@Test
	public void introductionInputCountsAndReturnsText() throws Exception {
		newCoach();
		EditInfoActivity a = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		a.findViewById(R.id.tv_JieShao).performClick();
		Intent input = shadowOf(a).getNextStartedActivity();
		JianJieInputActivity j = Robolectric.buildActivity(JianJieInputActivity.class, input).setup().get();
		assertEquals("个人简介", text(j, R.id.top_title_tv));
		type(j, R.id.jieJian_et, "耐心细致");
		// The counter shows characters typed against a limit of 140: four characters give 4/140.
		assertEquals("4/140", text(j, R.id.tv_count));
		assertTrue(j.findViewById(R.id.top_right_tv).isEnabled());
		type(j, R.id.jieJian_et, "");
		// Empty text disables the save button.
		assertFalse(j.findViewById(R.id.top_right_tv).isEnabled());
		type(j, R.id.jieJian_et, "耐心细致，通过率高");
		j.findViewById(R.id.top_right_tv).performClick();
		assertTrue(j.isFinishing());
		// The result goes back to EditInfo, which shows the text.
		shadowOf(a).receiveResult(input, shadowOf(j).getResultCode(), shadowOf(j).getResultIntent());
		assertEquals("耐心细致，通过率高", text(a, R.id.tv_JieShao));
	}

	@Test
	public void editInfoCompletesAndOpensCertificates() throws Exception {
		Map<String, Object> u = newCoach();
		EditInfoActivity a = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		assertEquals("完善信息", text(a, R.id.top_title_tv));
		a.findViewById(R.id.top_return_iv).performClick();
		// Back on an incomplete profile warns first; the dialog is left open and the test carries
		// on on the same screen.
		assertEquals("您还没有完善信息，不能发起招生,确定要退出吗？", shadowOf(dialog()).getMessage().toString());
		View done = a.findViewById(R.id.complete_btn);
		type(a, R.id.realName_et, "孙八");
		type(a, R.id.jiaoLianZheng_et, "JL8");
		type(a, R.id.user_id_et, "11010119900101");
		// complete_btn stays disabled until the fee is typed too.
		assertFalse(done.isEnabled());
		type(a, R.id.xueFei_et, "5000");
		assertTrue(done.isEnabled());
		done.performClick();
		// Fourteen digits fail the ID check; the 15-digit number typed next passes.
		assertEquals("请输入正确身份证号", shadowOf(dialog()).getMessage().toString());
		type(a, R.id.user_id_et, "110101199001011");
		a.findViewById(R.id.nianXian_tv).performClick();
		((ListView) dialog().findViewById(R.id.dialog_listview)).performItemClick(null, 1, 1);
		a.findViewById(R.id.id_tv_JiaXiao).performClick();
		Intent school = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(school, Activity.RESULT_OK,
				new Intent().putExtra("jiaXiao_Name", "平安驾校").putExtra("jiaXiao_Id", "s2"));
		done.performClick();
		final EditInfoActivity edit = a;
		// The save reply arrives asynchronously; peek waits without consuming, and
		// getNextStartedActivity then takes the intent.
		await(() -> shadowOf(edit).peekNextStartedActivity() != null);
		assertEquals(BuQuanInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("信息更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("孙八", "JL8", 2L, "s2", 5000L), Arrays.asList(u.get("realName"),
				part(u, "coach").get("coachCertificate"), part(u, "coach").get("teachingYear"),
				part(u, "coach").get("drivingSchoolId"), part(u, "coach").get("price")));
	}

	@Test
	public void certificatesUploadDeleteAndSubmit() throws Exception {
		Map<String, Object> u = newCoach();
		// A seeded front picture hides slot 0's upload button, while empty slot 1 shows its
		// button.
		part(u, "coach").put("idPositive", url("/upload/cert.png"));
		final MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		await(() -> !text(data, R.id.nianXian_tv).isEmpty());
		data.findViewById(R.id.zhengjianxinxi_layout).performClick();
		Intent open = shadowOf(data).getNextStartedActivity();
		final BuQuanInfoActivity a = Robolectric.buildActivity(BuQuanInfoActivity.class, open).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.bt_upLoad_picture0).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_upLoad_picture1).getVisibility());
		// 身份证反面: 相机拍到 EXTRA_OUTPUT 指定的文件
		a.findViewById(R.id.bt_upLoad_picture1).performClick();
		inPopup(R.id.camera_select_picture).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the EXTRA_OUTPUT file and returns no data, so the file is created
		// at that path before the null result is delivered.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// Slot 1's button hides once its upload lands.
		await(() -> a.findViewById(R.id.bt_upLoad_picture1).getVisibility() == View.GONE);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// 已有的身份证正面: 查看页里删除后空出来
		a.findViewById(R.id.ic_picture0).performClick();
		deleteInViewer(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_upLoad_picture0).getVisibility());
		// Submit opens MainActivity; the deleted front picture is saved as an empty string and the
		// back holds the new upload.
		a.findViewById(R.id.submit_tv).performClick();
		await(() -> a.isFinishing());
		assertEquals("图片提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", part(u, "coach").get("idPositive"));
		assertTrue(((String) part(u, "coach").get("idNegative")).contains("/upload/p"));
	}

	@Test
	public void certificateUploadKeepsItsSlotAcrossRecreationAndAnotherTap() throws Exception {
		newCoach();
		ActivityController<BuQuanInfoActivity> c = Robolectric.buildActivity(BuQuanInfoActivity.class).setup();
		c.get().findViewById(R.id.bt_upLoad_picture1).performClick();
		inPopup(R.id.system_select_picture).performClick();
		// The picker intent comes from the instance that will be recreated.
		Intent pick = shadowOf(c.get()).getNextStartedActivity();
		// 相册打开期间界面被回收重建
		final BuQuanInfoActivity a = c.recreate().get();
		File f = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "recreated.jpg"));
		// The result reaches the recreated instance, which must still know the pick was for slot
		// 1.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// 上传未答时取消进度框, 又点了另一个位置的上传
		ShadowDialog.getLatestDialog().cancel();
		a.findViewById(R.id.bt_upLoad_picture2).performClick();
		// The upload still lands in slot 1, and the tap on slot 2 meanwhile leaves slot 2 empty.
		await(() -> a.findViewById(R.id.bt_upLoad_picture1).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_upLoad_picture2).getVisibility());
	}

	/** 名片数据放进新教练的服务器记录 */
	private static Map<String, Object> cardCoach() throws Exception {
		Map<String, Object> u = newCoach();
		u.put("realName", "周九");
		// Relies on the new coach's record already holding a businessCard map.
		Map<String, Object> card = part(u, "businessCard");
		card.put("schoolName", "阳光驾校");
		// One class type with remark 0; the coupon runs to 2099, so it is still valid.
		Map<String, Object> c = map("className", "日常班", "classType", "C1", "classPrice", "4800", "remark", "0");
		// Wrapped in an ArrayList so the list can grow, unlike the fixed-size list from
		// Arrays.asList.
		card.put("classNameTag", new ArrayList<Object>(Arrays.asList(c)));
		card.put("couponPrice", "100");
		card.put("couponStartDate", "2024-01-01");
		card.put("couponEndDate", "2099-12-31");
		card.put("image1", url("/upload/ad.png"));
		return u;
	}

	private static EditCoachCardActivity openCard() throws Exception {
		final EditCoachCardActivity a = Robolectric.buildActivity(EditCoachCardActivity.class).setup().get();
		// The seeded name appears only once the card has loaded.
		await(() -> "周九".equals(text(a, R.id.edit_card_name)));
		return a;
	}

	@Test
	public void coachCardLoadsEditsAndSaves() throws Exception {
		Map<String, Object> u = cardCoach();
		final EditCoachCardActivity a = openCard();
		assertEquals("阳光驾校", text(a, R.id.edit_card_jiaxiao));
		assertEquals("1年", text(a, R.id.edit_card_teachYear));
		// With a coupon present layout2 shows; after the coupon is deleted layout1 shows instead.
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_card_privilege_layout2).getVisibility());
		a.findViewById(R.id.edit_card_teachYear).performClick();
		// Index 9 gives ten years, saved as teachingYear 10.
		wheel(9);
		a.findViewById(R.id.edit_card_area).performClick();
		// Index 2 of the area wheel is 杨浦区.
		wheel(2);
		assertEquals("杨浦区", text(a, R.id.edit_card_area));
		final View muban = a.findViewById(R.id.edit_card_select_muban);
		await(() -> {
			muban.performClick();
			return !text(popup().getContentView(), R.id.pop_muban_title).isEmpty();
		});
		inPopup(R.id.pop_muban_change).performClick();
		// The first change shows 高效型; a second change and then use apply a template saved as the
		// introduction.
		assertEquals("高效型", text(popup().getContentView(), R.id.pop_muban_title));
		inPopup(R.id.pop_muban_change).performClick();
		inPopup(R.id.pop_muban_sure).performClick();
		assertFalse(popup().isShowing());
		type(a, R.id.edit_card_name, "");
		// An empty name is rejected before anything is saved.
		assertEquals("请填写姓名", toastAfter(a.findViewById(R.id.edit_card_submit)));
		type(a, R.id.edit_card_name, "周九九");
		a.findViewById(R.id.edit_card_submit).performClick();
		await(() -> a.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> card = part(u, "businessCard");
		assertEquals(Arrays.asList("周九九", 10L, "教学耐心细致，专治各种紧张。", "杨浦区", "100", url("/upload/ad.png")),
				Arrays.asList(u.get("realName"), part(u, "coach").get("teachingYear"), u.get("introduction"),
						card.get("area"), card.get("couponPrice"), card.get("image1")));
		// The one seeded class type, coupon 100 and image1 are kept as loaded.
		assertEquals(1, ((List<Object>) card.get("classNameTag")).size());
	}

	@Test
	public void coachCardClassTypesAndCoupon() throws Exception {
		Map<String, Object> u = cardCoach();
		LocalDate today = LocalDate.now();
		part(u, "businessCard").put("couponStartDate", "" + today); // 有效期六个月的优惠券
		part(u, "businessCard").put("couponEndDate", "" + today.plusMonths(6));
		final EditCoachCardActivity a = openCard();
		ListView classes = (ListView) a.findViewById(R.id.edit_card_classType_listview);
		View add = a.findViewById(R.id.edit_card_add_classType);
		add.performClick();
		((TextView) inPopup(R.id.pop_add_classType_driveType)).setText("");
		assertEquals("请填写价格", toastAfter(inPopup(R.id.pop_add_classType_save)));
		((TextView) inPopup(R.id.pop_add_classType_price)).setText("5200");
		assertEquals("请填写车型", toastAfter(inPopup(R.id.pop_add_classType_save)));
		((TextView) inPopup(R.id.pop_add_classType_driveType)).setText("C2");
		inPopup(R.id.pop_add_classType_className).performClick();
		// Index 2 of the class-name wheel is VIP班.
		wheel(2);
		// radiobutton4 is shown as 晚上 and saved as remark "3".
		inPopup(R.id.pop_add_classType_radiobutton4).performClick();
		inPopup(R.id.pop_add_classType_save).performClick();
		add.performClick();
		((TextView) inPopup(R.id.pop_add_classType_price)).setText("3900");
		inPopup(R.id.pop_add_classType_radiobutton3).performClick();
		inPopup(R.id.pop_add_classType_save).performClick();
		assertEquals(3, classes.getAdapter().getCount());
		// With three class types the add button hides; deleting one brings it back.
		assertEquals(View.INVISIBLE, add.getVisibility());
		// 改第一行的价格, 删掉第三行
		classes.getAdapter().getView(0, null, classes).findViewById(R.id.item_card_classtype_classUpdate).performClick();
		// Editing a row opens the popup filled with its values, so the first row's price reads
		// 4800.
		assertEquals("4800", text(popup().getContentView(), R.id.pop_add_classType_price));
		((TextView) inPopup(R.id.pop_add_classType_price)).setText("4600");
		inPopup(R.id.pop_add_classType_save).performClick();
		classes.getAdapter().getView(2, null, classes).findViewById(R.id.item_card_classtype_classUpdate).performClick();
		// Deleting from the popup needs confirm().
		inPopup(R.id.pop_add_classType_delete).performClick();
		confirm();
		assertEquals(2, classes.getAdapter().getCount());
		assertEquals(View.VISIBLE, add.getVisibility());
		View row = classes.getAdapter().getView(1, null, classes);
		assertEquals("VIP班", text(row, R.id.item_card_classtype_className));
		assertEquals("晚上", text(row, R.id.item_card_classtype_classRemark));
		// 优惠券: 打开时选中它的有效期; 金额必填且不超过 500, 改为三个月; 再删掉
		a.findViewById(R.id.edit_card_add_privilege_update).performClick();
		// A six-month coupon opens with radiobutton4 checked, so the popup derives the period from
		// the saved dates.
		assertEquals(R.id.pop_add_privilege_radiobutton4,
				((RadioGroup) inPopup(R.id.pop_add_privilege_radiogroup2)).getCheckedRadioButtonId());
		((TextView) inPopup(R.id.pop_add_privilege_money)).setText("");
		assertEquals("请填写金额", toastAfter(inPopup(R.id.pop_add_privilege_save)));
		((TextView) inPopup(R.id.pop_add_privilege_money)).setText("600");
		// The amount is required and capped at 500.
		assertEquals("金额不能超过500元", toastAfter(inPopup(R.id.pop_add_privilege_save)));
		((TextView) inPopup(R.id.pop_add_privilege_money)).setText("300");
		inPopup(R.id.pop_add_privilege_radiobutton3).performClick();
		inPopup(R.id.pop_add_privilege_save).performClick();
		assertEquals("300", text(a, R.id.edit_card_add_privilege_money));
		// radiobutton3 sets a period of three months from today.
		assertEquals("有效期：" + today + " ~ " + today.plusMonths(3),
				text(a, R.id.edit_card_add_privilege_deadline));
		a.findViewById(R.id.edit_card_add_privilege_update).performClick();
		// Reopening checks radiobutton3, matching the new dates.
		assertEquals(R.id.pop_add_privilege_radiobutton3,
				((RadioGroup) inPopup(R.id.pop_add_privilege_radiogroup2)).getCheckedRadioButtonId());
		inPopup(R.id.pop_add_privilege_delete).performClick();
		confirm();
		// Deleting the coupon brings back layout1, and the saved couponPrice is empty.
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_card_privilege_layout1).getVisibility());
		a.findViewById(R.id.edit_card_submit).performClick();
		await(() -> a.isFinishing());
		Map<String, Object> card = part(u, "businessCard");
		assertEquals("", card.get("couponPrice"));
		List<Map<String, Object>> saved = (List<Map<String, Object>>) card.get("classNameTag");
		// Row 0 keeps its edited price 4600; row 1 is the added VIP class with car type C2, price
		// 5200 and remark 3; the third row is gone.
		assertEquals(Arrays.asList("4600", "VIP班", "C2", "5200", "3"), Arrays.asList(saved.get(0).get("classPrice"),
				saved.get(1).get("className"), saved.get(1).get("classType"), saved.get(1).get("classPrice"),
				saved.get(1).get("remark")));
	}

	@Test
	public void coachCardAddsClassTypeWhenLoadFails() throws Exception {
		login();
		// Requests fail while offline; the network is restored in finally so later tests aren't
		// affected.
		offline(true);
		EditCoachCardActivity a;
		try {
			a = Robolectric.buildActivity(EditCoachCardActivity.class).setup().get();
			awaitToast("网络请求失败");
		} finally {
			offline(false);
		}
		// Even after a failed load, adding a class type works and the list shows it.
		a.findViewById(R.id.edit_card_add_classType).performClick();
		((TextView) inPopup(R.id.pop_add_classType_price)).setText("5200");
		inPopup(R.id.pop_add_classType_save).performClick();
		assertEquals(1, ((ListView) a.findViewById(R.id.edit_card_classType_listview)).getAdapter().getCount());
	}

	@Test
	public void coachCardPhotosAreCroppedUploadedAndDeleted() throws Exception {
		Map<String, Object> u = cardCoach();
		final EditCoachCardActivity a = openCard();
		// 头像: 相机拍照 -> 裁剪 -> 上传 -> 保存到资料
		a.findViewById(R.id.edit_card_headimg_layout).performClick();
		inPopup(R.id.camera_select_picture).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The file is created at EXTRA_OUTPUT before the null camera result is delivered.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		crop(a);
		awaitToast("头像修改成功");
		assertTrue(((String) u.get("picture")).contains("/upload/p"));
		// 生活照: 第二格从相册选 -> 裁剪 -> 上传; 再在查看页删掉第一张
		pickFromGallery(a, a.findViewById(R.id.edit_card_photo2));
		crop(a);
		await(() -> a.findViewById(R.id.edit_card_photo3).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.edit_card_photo1).performClick();
		deleteInViewer(a);
		// Deleting photo1 moves the remaining picture forward: photo3 hides again, image1 becomes
		// the new upload and image2 is empty.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.edit_card_photo3).getVisibility());
		a.findViewById(R.id.edit_card_submit).performClick();
		await(() -> a.isFinishing());
		Map<String, Object> card = part(u, "businessCard");
		assertNotEquals(url("/upload/ad.png"), card.get("image1"));
		assertTrue(((String) card.get("image1")).contains("/upload/p"));
		assertEquals("", card.get("image2"));
	}
}
