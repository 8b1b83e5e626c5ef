/*
 * Drives the coach's student screens end to end against the in-memory `server` tables: the
 * in-progress and graduated tabs, the plain student list, student detail with study-state changes,
 * exam grades, new-student invitations and intention students. Helpers seed rows into
 * `server.table(...)`, compute the expected row counts from those same tables, and then drive the
 * views through Robolectric. `dropOwnData` runs after each test to strip the seeded rows, so tests
 * do not see each other's data. Paging checks read the activity's `currentPage` field reflectively
 * to see whether a failed or rejected pull-up rolled the page number back.
 */
package com.zendabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.ddbb.entity.StudentBean;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.zendabex.AppTest;
import com.zendabex.adapter.NewStudentSwipeAdapter;
import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.zendabex.widget.swipe.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StudentsTest extends AppTest {
	/**
	 * Fixed creation time for every seeded student, so the detail screen's formatted date can be
	 * compared against the same value.
	 */
	private static final long CREATED = 1717243200000L;

	/** 测试自己加的学员 (id ts..) 与新学员 (手机 1390011....) 用完即删 */
	@After
	public void dropOwnData() {
		// Matches only the `ts` ids that `student`, and the intention seeding in
		// `loadMoreSkipsNoPageAfterFailureOrEnd`, hand out, so rows seeded by `AppTest` survive.
		server.table("students").removeIf(s -> String.valueOf(s.get("id")).startsWith("ts"));
		server.table("preStudents").removeIf(p -> String.valueOf(p.get("studentName")).startsWith("1390011"));
		server.table("intentions").removeIf(i -> String.valueOf(i.get("id")).startsWith("ts"));
	}

	/**
	 * Builds student `ts<n>` owned by `u1`, appends it to the server table and returns the live
	 * map, so a test can change it or watch the server change it. The phone is padded to four
	 * digits: n = 2 gives `13900110002`, and n = 0 gives `13900110000`.
	 */
	private static Map<String, Object> student(int n, long stuStatus, long studyStatus) {
		Map<String, Object> s = map("id", "ts" + n, "coachId", "u1", "createDate", CREATED, "stuStatus", stuStatus,
				"studyStatus", studyStatus, "paymentStatusDesc", "已缴费", "passingRate1", 88L, "passingRate4", 0L,
				"driverUser", map("id", "dts" + n, "username", String.format("1390011%04d", n), "realName", "学员" + n, "picture", ""),
				"drivingOrder", map("drivingLicenseType", "C2", "address", "学院路" + n + "号", "latitude", 39.99, "longitude", 116.35));
		server.table("students").add(s);
		return s;
	}

	/** u1 名下前 upto 条学员中 (按服务器顺序) 毕业或未毕业的人数 */
	private static int count(boolean graduated, int upto) {
		// `seen` advances only for `u1` rows because `&&` short-circuits. If 3 of `u1`'s first 20
		// rows have stuStatus 6, then count(true, 20) = 3 and count(false, 20) = 17, matching a
		// 20-row first page.
		int n = 0, seen = 0;
		for (Map<String, Object> s : server.table("students"))
			if ("u1".equals(s.get("coachId")) && seen++ < upto && (((Number) s.get("stuStatus")).intValue() == 6) == graduated)
				n++;
		return n;
	}

	/** 列表的适配器 (不含下拉刷新的头尾) */
	private static ListAdapter adapter(View root, int id) {
		// Pull-to-refresh lists wrap their adapter in a `HeaderViewListAdapter`. Unwrapping it
		// lets positions and `getItem` refer to data rows only.
		ListAdapter a = list(root, id).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** 点列表第 position 行 (下拉刷新头占第 0 位) */
	private static Intent clickRow(Activity a, View root, int id, int position) {
		ListView lv = list(root, id);
		// Header views come first in the `ListView`, so the data position is shifted by the header
		// count before the click.
		lv.performItemClick(null, position + lv.getHeaderViewsCount(), 0);
		// Returns the Intent the click started, or null if nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Returns the row index of the bean with this id, or -1 when it is not listed. Tests poll this
	 * until the row appears.
	 */
	private static int find(ListAdapter rows, String studentId) {
		for (int i = 0; i < rows.getCount(); i++)
			if (studentId.equals(((StudentBean) rows.getItem(i)).getId()))
				return i;
		return -1;
	}

	private static void clickMenu(String title) {
		// Works on the most recently shown popup. Every item whose title matches is fired, and if
		// none matches nothing happens.
		PopupMenu pop = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < pop.getMenu().size(); i++) {
			MenuItem item = pop.getMenu().getItem(i);
			if (title.equals(item.getTitle().toString()))
				shadowOf(pop).getOnMenuItemClickListener().onMenuItemClick(item);
		}
	}

	private static MyStudentActivity1 tabs() throws Exception {
		// `setup()` runs the lifecycle through resume, but the second fragment's view may still be
		// null. Waiting for it lets tests use both pages straight away.
		final MyStudentActivity1 tabs = Robolectric.buildActivity(MyStudentActivity1.class).setup().get();
		await(() -> tabs.fragments.get(1).getView() != null);
		return tabs;
	}

	@Test
	public void tabsPageStudentsAndOpenDetailOrAdd() throws Exception {
		// The returned user is needed by `pullUpWhileLoggedOut` to invalidate the session.
		UserInfoEntity me = login();
		// 21 in-progress rows plus the shared seed data make `u1` need more than one 20-row page.
		for (int i = 0; i < 21; i++)
			student(i, 1, 0);
		final MyStudentActivity1 tabs = tabs();
		final View zaiDu = tabs.fragments.get(0).getView(), biYe = tabs.fragments.get(1).getView();
		// `first` is what page 1 should show and `all` is what two pages should show.
		final int first = count(false, 20), all = count(false, 40);
		await(() -> rows(list(zaiDu, R.id.student_lv)) == first);
		assertEquals("(" + first + ")", text(zaiDu, R.id.my_student_number));
		// 上拉失败 (登录失效) 后再上拉, 取的仍是第 2 页
		pullUpWhileLoggedOut(me, zaiDu, R.id.student_lv);
		pull(zaiDu, R.id.student_lv, false);
		await(() -> rows(list(zaiDu, R.id.student_lv)) == all);
		pull(zaiDu, R.id.student_lv, false);
		awaitToast("已经没有更多");
		// Pulling up past the end must not change the row count.
		assertEquals(all, rows(list(zaiDu, R.id.student_lv)));
		// Pulling down reloads from page 1, so the list shrinks back to `first` rows.
		pull(zaiDu, R.id.student_lv, true);
		await(() -> rows(list(zaiDu, R.id.student_lv)) == first);

		// 毕业学员页: 只列已毕业的, 行打开学员详情
		tabs.findViewById(R.id.biYeStudent_rb).performClick();
		// The radio button drives the pager to page index 1.
		assertEquals(1, ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
		await(() -> rows(list(biYe, R.id.student_lv)) == count(true, 20));
		assertEquals("毕业总人数 ", text(biYe, R.id.my_student_text));
		Intent detail = clickRow(tabs, biYe, R.id.student_lv, 0);
		assertEquals(MyStudentDetailActivity1.class.getName(), detail.getComponent().getClassName());
		// A row on the graduated page carries a `StudentBean` with stuStatus 6.
		assertEquals(6, ((StudentBean) detail.getSerializableExtra("studentBean")).getStuStatus());
		tabs.findViewById(R.id.add_icon).performClick();
		assertEquals(NewStudentActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void coachWithoutStudentsSeesEmptyLists() throws Exception {
		loginAs("13800000002");
		MyStudentActivity1 tabs = tabs();
		for (int i = 0; i < 2; i++) {
			final View page = tabs.fragments.get(i).getView();
			await(() -> "暂无数据".equals(text(page, R.id.pro_txt)));
			assertEquals(View.VISIBLE, page.findViewById(R.id.progressBar_lay).getVisibility());
			assertEquals("(0)", text(page, R.id.my_student_number));
		}
		final View fresh = root(Robolectric.buildActivity(NewStudentActivity.class).setup().get());
		await(() -> "暂无数据".equals(text(fresh, R.id.pro_txt)));
		final View intention = root(Robolectric.buildActivity(IntentionStudentActivity.class).setup().get());
		await(() -> "暂无意向学员，敬请期待".equals(text(intention, R.id.pro_txt)));
		assertEquals(View.VISIBLE, intention.findViewById(R.id.progressBar_lay).getVisibility());
	}

	@Test
	public void studentListOpensDetailWithOrder() throws Exception {
		login();
		String picture = url("/upload/head.png");
		((Map<String, Object>) student(2, 1, 0).get("driverUser")).put("picture", picture);
		final MyStudentActivity students = Robolectric.buildActivity(MyStudentActivity.class).setup().get();
		final View root = root(students);
		// This list mixes graduated and in-progress students, so its first page is the sum of both
		// counts.
		final int n = count(false, 20) + count(true, 20);
		await(() -> rows(list(root, R.id.student_lv)) == n);
		pull(root, R.id.student_lv, false);
		awaitToast("已经没有更多");

		// Clicks by bean id rather than by a fixed position, because the order comes from the
		// server.
		Intent intent = clickRow(students, root, R.id.student_lv, find(adapter(root, R.id.student_lv), "ts2"));
		MyStudentDetailActivity d = Robolectric.buildActivity(MyStudentDetailActivity.class, intent).setup().get();
		assertEquals("学员2", text(d, R.id.coach_name_tv));
		assertEquals("C2", text(d, R.id.type_tv));
		// Formatted with the JVM's default time zone, the same as the screen is expected to use.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(CREATED)), text(d, R.id.time_tv));
		assertEquals("13900110002", text(d, R.id.call_phone));
		assertEquals("学院路2号", text(d, R.id.jiaxiao_address_tv));
		d.findViewById(R.id.coach_picture).performClick();
		assertEquals(picture, shadowOf(d).getNextStartedActivity().getStringExtra("path"));
		d.findViewById(R.id.call_phone).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13900110002", dial.getAction() + " " + dial.getDataString());
		d.findViewById(R.id.jiaxiao_address_tv).performClick();
		// The address tap passes a serializable `Address` built from the order's address and
		// coordinates.
		Address address = (Address) shadowOf(d).getNextStartedActivity().getSerializableExtra("address_key");
		assertEquals("学院路2号", address.getAddress());
		assertEquals(39.99, address.getLatitude(), 1e-6);
		d.findViewById(R.id.send_msg_btn).performClick();
		assertEquals("smsto:13900110002", shadowOf(d).getNextStartedActivity().getDataString());
	}

	@Test
	public void detailSetsStudyStateAndOpensGrades() throws Exception {
		login();
		final Map<String, Object> s = student(3, 1, 1);
		// The popup's study-state entries come from the config map, so the menu is opened only
		// after that map has been fetched.
		await(() -> MyApplication.getInstance().getConfigMap() != null);
		MyStudentActivity1 tabs = tabs();
		final View zaiDu = tabs.fragments.get(0).getView();
		await(() -> find(adapter(zaiDu, R.id.student_lv), "ts3") >= 0);
		Intent intent = clickRow(tabs, zaiDu, R.id.student_lv, find(adapter(zaiDu, R.id.student_lv), "ts3"));
		final MyStudentDetailActivity1 d = Robolectric.buildActivity(MyStudentDetailActivity1.class, intent).setup().get();
		final View root = root(d);
		assertEquals("学员3", text(root, R.id.coach_name_tv));
		// studyStatus 1 renders as the subject-one-passed label, and passingRate1 = 88 renders as
		// a percentage.
		assertEquals("科一通过", text(root, R.id.type_tv));
		assertEquals("预计通过率88%", text(root, R.id.passRate1_tv));
		assertEquals(View.GONE, d.findViewById(R.id.kemu2_finish).getVisibility());

		// 菜单里的学车状态来自配置; 选中后服务器保存并重画各科
		d.findViewById(R.id.menu_icon).performClick();
		clickMenu("科二通过");
		// Choosing the subject-two entry must store studyStatus 4 on the live server row.
		await(() -> ((Number) s.get("studyStatus")).intValue() == 4);
		await(() -> d.findViewById(R.id.kemu2_finish).getVisibility() == View.VISIBLE);
		assertEquals("科二通过", text(root, R.id.type_tv));
		assertEquals("已开始", text(root, R.id.passRate2_tv));

		d.findViewById(R.id.kemu1_finish).performClick();
		Intent grade = shadowOf(d).getNextStartedActivity();
		assertEquals(ExamGradeActivity.class.getName(), grade.getComponent().getClassName());
		// The grade Intent carries the driver-user id `dts3`, passingRate1 (88), the student's
		// phone and subject 1, joined into one string so a single assertion checks all four.
		assertEquals("dts3 88 13900110003 1", grade.getStringExtra("id_key") + " " + grade.getIntExtra("passRate_key", 0) + " "
				+ grade.getStringExtra("phone_key") + " " + grade.getIntExtra("keMu_key", 0));
		d.findViewById(R.id.call_phone).performClick();
		assertEquals("tel:13900110003", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.send_msg_btn).performClick();
		assertEquals("smsto:13900110003", shadowOf(d).getNextStartedActivity().getDataString());

		// 断网时改状态: 关掉进度框, 提示失败, 状态不变
		offline(true);
		try {
			d.findViewById(R.id.menu_icon).performClick();
			clickMenu("科三通过");
			awaitToast("网络请求失败");
		} finally {
			offline(false);
		}
		// The progress dialog must be closed again and the stored state must stay at 4.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, ((Number) s.get("studyStatus")).intValue());
	}

	@Test
	public void examGradesListRecordsAndTextTheStudent() throws Exception {
		login();
		// Builds the Intent by hand with the same extras that the detail screen sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamGradeActivity.class).putExtra("id_key", "d1")
				.putExtra("passRate_key", 95).putExtra("phone_key", "13900000001").putExtra("keMu_key", 1);
		final ExamGradeActivity g = Robolectric.buildActivity(ExamGradeActivity.class, intent).setup().get();
		// The content layout becomes visible only once the grade request has finished.
		await(() -> g.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals("科目一", text(g, R.id.kemu_tv));
		assertEquals("预计通过率95%", text(g, R.id.tongGuoLv_tv));
		// The summary reports the number of attempts and the best score, and row 0 is the latest
		// attempt.
		assertEquals("共考试2次，最高95分", text(g, R.id.msg_tv));
		ListAdapter rows = adapter(root(g), R.id.list);
		assertEquals(2, rows.getCount());
		View row = rows.getView(0, null, list(g, R.id.list));
		assertEquals("第2次 95分", text(row, R.id.number_tv) + " " + text(row, R.id.fenShu_tv));
		g.findViewById(R.id.tell_btn).performClick();
		assertEquals("smsto:13900000001", shadowOf(g).getNextStartedActivity().getDataString());

		// 科目二只显示成绩摘要, 没有通过率
		intent.putExtra("id_key", "d3").putExtra("keMu_key", 4);
		final ExamGradeActivity g2 = Robolectric.buildActivity(ExamGradeActivity.class, intent).setup().get();
		await(() -> "共考试1次，最高100分".equals(text(g2, R.id.msg_tv)));
		assertEquals("科目二", text(g2, R.id.kemu_tv));
		assertEquals(View.INVISIBLE, g2.findViewById(R.id.tongGuoLv_tv).getVisibility());
	}

	@Test
	public void examGradesFailedLoadEndsWithMessage() throws Exception {
		login();
		offline(true);
		try {
			for (int kemu : new int[] { 1, 4 }) {
				// Clears earlier toasts so the second pass does not match the first pass's failure
				// message.
				ShadowToast.reset();
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamGradeActivity.class).putExtra("keMu_key", kemu);
				ExamGradeActivity g = Robolectric.buildActivity(ExamGradeActivity.class, intent).setup().get();
				awaitToast("网络请求失败");
				// After a failed load the spinner is gone and the empty content is still shown
				// rather than left loading.
				assertEquals(View.GONE, g.findViewById(R.id.progressBar_lay).getVisibility());
				assertEquals(View.VISIBLE, g.findViewById(R.id.content_layout).getVisibility());
			}
		} finally {
			offline(false);
		}
	}

	/**
	 * Counts the server's pre-student rows whose `studentName` equals this phone.
	 */
	private static int preStudents(String phone) {
		int n = 0;
		for (Map<String, Object> p : server.table("preStudents"))
			if (phone.equals(p.get("studentName")))
				n++;
		return n;
	}

	@Test
	public void newStudentsAddByPhoneAndSwipeDelete() throws Exception {
		login();
		// 已报名学员 (张伟) 的新学员记录状态为 1, 不显示
		server.table("preStudents").add(map("id", "psT", "coachId", "u1", "studentName", "13900110000", "studentRealName", ""));
		student(0, 1, 0);
		final NewStudentActivity a = Robolectric.buildActivity(NewStudentActivity.class).setup().get();
		final View root = root(a);
		// Example: if `u1` owns 5 pre-student rows including `psT`, then 4 are expected on screen.
		final int shown = server.table("preStudents").stream().filter(p -> "u1".equals(p.get("coachId"))).toArray().length - 1;
		await(() -> rows(list(root, R.id.new_student_listview)) == shown);
		for (int i = 0; i < shown; i++)
			assertFalse("13900110000".equals(((Map<?, ?>) adapter(root, R.id.new_student_listview).getItem(i)).get("studentName")));

		a.findViewById(R.id.new_stu_add_icon).performClick();
		clickMenu("输入手机号添加");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText phone = (EditText) dialog.findViewById(R.id.add_student_phone);
		View submit = dialog.findViewById(R.id.add_student_submit);
		// Submitting empty, then with a 7-digit number, checks the two local validations before
		// any request is made.
		submit.performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		phone.setText("1390011");
		submit.performClick();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("13900119999");
		submit.performClick();
		// A successful add appears as one more row, one server record and a closed dialog.
		await(() -> rows(list(root, R.id.new_student_listview)) == shown + 1);
		assertEquals(1, preStudents("13900119999"));
		assertEquals("新增学员成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// 服务器拒绝 (已添加过): 提示原因, 对话框留着改号
		a.findViewById(R.id.new_stu_add_icon).performClick();
		clickMenu("输入手机号添加");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) again.findViewById(R.id.add_student_phone)).setText("13900119999");
		again.findViewById(R.id.add_student_submit).performClick();
		awaitToast("该学员已添加");
		assertTrue(again.isShowing());
		// Dismissed by hand, so `getLatestAlertDialog` later returns the delete confirmation
		// rather than this dialog.
		again.dismiss();

		// 新加的在最前: 滑开这一行, 点删除并确认
		NewStudentSwipeAdapter adapter = (NewStudentSwipeAdapter) adapter(root, R.id.new_student_listview);
		assertEquals("13900119999", ((Map<?, ?>) adapter.getItem(0)).get("studentName"));
		// A fresh row view from the adapter stands in for the on-screen row. An empty real name
		// and status both render as placeholder labels.
		View row = adapter.getView(0, null, list(root, R.id.new_student_listview));
		assertEquals("未知 待确认", text(row, R.id.item_new_stu_name) + " " + text(row, R.id.item_new_stu_status));
		((SwipeLayout) row.findViewById(R.id.swipe_layout)).open();
		assertTrue(adapter.isOpen(0));
		row.findViewById(R.id.item_new_stu_delete).performClick();
		// Tapping delete closes the swiped row before asking for confirmation.
		assertFalse(adapter.isOpen(0));
		assertEquals("是否删除该学员？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming removes the server row, and the list drops back to `shown`.
		confirm();
		await(() -> rows(list(root, R.id.new_student_listview)) == shown);
		assertEquals(0, preStudents("13900119999"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** 通讯录: 联系人 7 (周七, 13900118888); 别的联系人没有号码 */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				// Assumes the caller passes the contact id as the first selection argument. Any
				// other id gets an empty cursor.
				if ("7".equals(args[0]))
					c.addRow(new Object[] { "13900118888" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME });
			c.addRow(new Object[] { ContentUris.parseId(uri), "周七" });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded. The remaining methods are stubs.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void newStudentFromContact() throws Exception {
		login();
		// Registers the stub under the contacts authority, so the activity's contact lookups
		// resolve here.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		NewStudentActivity a = Robolectric.buildActivity(NewStudentActivity.class).setup().get();
		a.findViewById(R.id.new_stu_add_icon).performClick();
		clickMenu("添加手机联系人");
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns contact 7 as the pick result, as if chosen from the system picker.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		assertEquals("你确认邀请该学员绑定你吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// Confirming the invitation must create exactly one server record for the looked-up
		// number.
		await(() -> preStudents("13900118888") == 1);
		final View root = root(a);
		await(() -> "周七".equals(((Map<?, ?>) adapter(root, R.id.new_student_listview).getItem(0)).get("studentRealName")));

		// 再选一位没有号码的联系人: 不再提交上一位的号码
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 8)));
		confirm();
		assertEquals("未获取到手机号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void intentionStudentsPageAndCallService() throws Exception {
		login();
		final IntentionStudentActivity a = Robolectric.buildActivity(IntentionStudentActivity.class).setup().get();
		final View root = root(a);
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		// The expected rows are `u1`'s intentions, in server order, so `mine.get(0)` is the first
		// row shown.
		for (Map<String, Object> i : server.table("intentions"))
			if ("u1".equals(i.get("coachId")))
				mine.add(i);
		final int n = mine.size();
		await(() -> rows(list(root, R.id.intention_student_listview)) == n);
		assertEquals("意向学员", text(root, R.id.top_title_tv));
		View row = adapter(root, R.id.intention_student_listview).getView(0, null, list(root, R.id.intention_student_listview));
		assertEquals(mine.get(0).get("realName") + " " + mine.get(0).get("phone"),
				text(row, R.id.item_intention_student_name) + " " + text(row, R.id.item_intention_student_phone));
		pull(root, R.id.intention_student_listview, false);
		awaitToast("已经没有更多");

		// 客服电话未存时先取回, 再点才提示拨打
		await(() -> !AppHelper.getKefuPhoneNumber(a).isEmpty());
		AppHelper.saveKefuPhoneNumber(a, "");
		a.findViewById(R.id.intention_student_callBtn).performClick();
		// With no stored number, the first tap fetches one and shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		await(() -> "400-800-1234".equals(AppHelper.getKefuPhoneNumber(a)));
		a.findViewById(R.id.intention_student_callBtn).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// The second tap shows the fetched number in a confirm dialog, and confirming starts a
		// dial Intent for it.
		assertEquals("400-800-1234", shadowOf(call).getMessage().toString());
		confirm();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:400-800-1234", dial.getAction() + " " + dial.getDataString());
	}

	/** u1 在这张表里的行数 */
	private static int mine(String table) {
		// Number of rows owned by `u1` in the given server table.
		return (int) server.table(table).stream().filter(r -> "u1".equals(r.get("coachId"))).count();
	}

	/** 上拉时断网: 页码退回; 再上拉到底, 服务器多出一行 (第二页) 后上拉能取到它 */
	private static void pullUpAfterFailure(final Activity a, final int id, Runnable addOne) throws Exception {
		// Row count before the failed pull. The final pull must add exactly one row to it.
		final ListView lv = list(a, id);
		final int n = rows(lv);
		offline(true);
		try {
			pull(root(a), id, false);
			// The failed pull-up must roll the reflected `currentPage` back to 1.
			await(() -> (Integer) ReflectionHelpers.getField(a, "currentPage") == 1);
		} finally {
			offline(false);
		}
		// Clears the failure toast, so the next wait matches the end-of-list toast instead.
		ShadowToast.reset();
		pull(root(a), id, false);
		awaitToast("已经没有更多");
		// `addOne` puts one more row on the server, after the end of the list has been reported.
		addOne.run();
		pull(root(a), id, false);
		// This pull must fetch the next page rather than one beyond it, and so pick up exactly the
		// added row.
		await(() -> rows(lv) == n + 1);
	}

	/** 别处登录使 accessToken 失效时上拉: 服务器拒绝, 页码同样退回 */
	private static void pullUpRejected(Activity a, int id) throws Exception {
		// Reads the page number before the rejected pull, to show the rejection leaves it
		// unchanged.
		int page = ReflectionHelpers.getField(a, "currentPage");
		// Signs in again on the server, which invalidates the token the app holds.
		server.signIn(PHONE);
		pull(root(a), id, false);
		awaitToast("登录已失效，请重新登录");
		assertEquals(page, (int) ReflectionHelpers.getField(a, "currentPage"));
		// Logs in again, so later steps run with a valid token.
		login();
	}

	@Test
	public void loadMoreSkipsNoPageAfterFailureOrEnd() throws Exception {
		login();
		// Loops until `u1` owns exactly one full page in each table: 30 intentions, 20 students
		// and 30 pre-students. `i` only makes ids unique, and existing rows count toward the
		// target.
		for (int i = 0; mine("intentions") < 30; i++)
			server.table("intentions").add(map("id", "ts" + i, "coachId", "u1", "realName", "意向" + i, "phone", ""));
		for (int i = 0; mine("students") < 20; i++)
			student(i, 1, 0);
		for (int i = 0; mine("preStudents") < 30; i++)
			server.table("preStudents").add(map("id", "ts" + i, "coachId", "u1", "studentName", "1390011" + (1000 + i), "studentRealName", ""));
		final IntentionStudentActivity intention = Robolectric.buildActivity(IntentionStudentActivity.class).setup().get();
		await(() -> rows(list(intention, R.id.intention_student_listview)) == 30);
		pullUpAfterFailure(intention, R.id.intention_student_listview,
				() -> server.table("intentions").add(map("id", "ts99", "coachId", "u1", "realName", "意向99", "phone", "")));
		pullUpRejected(intention, R.id.intention_student_listview);
		final MyStudentActivity students = Robolectric.buildActivity(MyStudentActivity.class).setup().get();
		await(() -> rows(list(students, R.id.student_lv)) == 20);
		pullUpAfterFailure(students, R.id.student_lv, () -> student(99, 1, 0));
		pullUpRejected(students, R.id.student_lv);
		final NewStudentActivity fresh = Robolectric.buildActivity(NewStudentActivity.class).setup().get();
		await(() -> rows(list(fresh, R.id.new_student_listview)) == 30);
		pullUpAfterFailure(fresh, R.id.new_student_listview, () -> server.table("preStudents")
				.add(map("id", "ts99", "coachId", "u1", "studentName", "13900112000", "studentRealName", "")));
	}
}
