/*
 * UI tests for three flows against the in-process test server, each started with Robolectric: the
 * three-page screen of applicant requests (unquoted, quoted, applied), the coach's request list
 * with its accept, reprice and reject dialogs, and the order list with its detail screen. Each
 * test seeds rows into the server's tables through add(), which records every map so tearDown can
 * remove it again. The tests then wait until the fragment or list shows them and check both the
 * widgets and the server rows that the app changed. The coach's coordinates come from system
 * properties set in setUp and match the seeded applicants, so they appear at zero distance.
 */
package com.zendabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.ddbb.entity.OrderEntity;
import com.dorrolor.ddbb.entity.RequireEntity;
import com.dorrolor.zendabex.coach.R;
import com.zendabex.AppTest;
import com.zendabex.adapter.ConsultAdapter;
import com.zendabex.adapter.QuotedAdapter;
import com.zendabex.app.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 报名请求 (报价/已报价/已报名), 我的请求, 订单 */
public class RequestsTest extends AppTest {
	/**
	 * Coordinates shared by setUp's system properties and apply(), so every seeded applicant sits
	 * exactly at the coach's position.
	 */
	private static final double LAT = 39.95, LNG = 116.40;
	/**
	 * Every seeded or captured server row, in insertion order; tests index into it, so apply() and
	 * quote() add two entries per call.
	 */
	private final List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
	private Map<String, Object> me;
	/**
	 * The logged-in user's balance before the test, put back in tearDown because some tests
	 * overwrite availableMoney.
	 */
	private Object balance;

	/**
	 * Logs in, keeps the server-side user map so tests can change its balance and ignore list, and
	 * points the app's location at LAT/LNG.
	 */
	@Before
	public void setUp() throws Exception {
		login();
		me = user(PHONE);
		balance = me.get("availableMoney");
		System.setProperty("coach.lat", "" + LAT);
		System.setProperty("coach.lng", "" + LNG);
	}

	@After
	public void tearDown() {
		// Each map is removed from all four tables, so add() never has to record which table a map
		// went into.
		for (Map<String, Object> m : added)
			for (String t : new String[] { "applies", "quotes", "requests", "orders" })
				server.table(t).remove(m);
		me.put("availableMoney", balance);
		System.clearProperty("coach.lat");
		System.clearProperty("coach.lng");
	}

	/**
	 * Builds a row from alternating key/value arguments, inserts it into the named server table
	 * and registers it for cleanup.
	 */
	private Map<String, Object> add(String table, Object... kv) {
		Map<String, Object> m = map(kv);
		server.table(table).add(m);
		added.add(m);
		return m;
	}

	/** 学员询价, 在教练所在位置 */
	private Map<String, Object> apply(String id) {
		// Expires two hours (7200000 ms) after now, which the countdown checks rely on.
		return add("applies", "fromUserId", id, "realName", "学员" + id, "userName", "13911112222", "picture", "",
				"drivingLicenseType", "C1", "address", "测试路1号", "latitude", LAT, "longitude", LNG, "price", 5000L,
				"getInDays", 30L, "studentCoachContent", "周末练车", "createDate", System.currentTimeMillis(),
				"timeoutDate", System.currentTimeMillis() + 7200000L);
	}

	/** 本教练对 id 的报价 */
	private Map<String, Object> quote(String id, long status, String code) {
		// Every quote also seeds its applicant, so a quote call leaves two new entries in added:
		// the apply first, then the quote.
		apply(id);
		return add("quotes", "coachId", "u1", "fromUserId", id, "status", status, "price", 4700L, "getInDays", 40L,
				"autoNearFlag", "1", "coachStudentContent", "包接送", "orderNo", "Q" + id, "applyCode", code,
				"updateDate", System.currentTimeMillis());
	}

	/** 学员的押金请求及其订单 */
	private Map<String, Object> request(String id, long status, long price) {
		// The order is seeded first. Its id "o"+id is what the request's orderId points to, and
		// the total shown elsewhere is price plus addPrice (7000 + 200 = 7200).
		add("orders", "id", "o" + id, "coachId", "u1", "orderNo", "DD" + id, "status", 0L, "createDate",
				System.currentTimeMillis(), "price", price, "addPrice", 200L, "userDeposit", "500", "drivingLicenseType",
				"C1", "address", "测试路2号", "latitude", 39.9, "longitude", 116.3, "user",
				map("id", "s" + id, "picture", "", "realName", "学员" + id, "username", "13911113333"));
		return add("requests", "id", id, "coachId", "u1", "orderId", "o" + id, "status", status, "createDate",
				System.currentTimeMillis(), "address", "测试路2号", "latitude", 39.9, "longitude", 116.3, "driverUser",
				map("id", "s" + id, "username", "13911113333", "realName", "学员" + id, "picture", ""));
	}

	// ---------------------------------------------------------------- 报名请求
	private static ListView list(Fragment f) {
		// All three pager fragments use the same list id, so one lookup serves the unquoted,
		// quoted and applied pages.
		return list(f.getView(), R.id.apply_request_listview);
	}

	private static int rows(Fragment f) {
		return rows(list(f));
	}

	/** 某一行 (按字段值找) 的视图, 由列表的适配器绑定 */
	private static View rowView(Fragment f, String key, Object value) {
		ListView lv = list(f);
		// Skips header and footer positions so every item visited is a row map. getView with a
		// null convertView builds a fresh row rather than returning the one on screen. Returns
		// null when no row matches.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			if (value.equals(((Map<?, ?>) lv.getItemAtPosition(i)).get(key)))
				return lv.getAdapter().getView(i, null, lv);
		return null;
	}

	private static boolean has(Fragment f, String id) {
		return rowView(f, "fromUserId", id) != null;
	}

	/** 上拉加载更多 */
	private static void pullUp(Fragment f) {
		// False selects pull-up (load more); the tests pass true for pull-down refresh.
		pull(f.getView(), R.id.apply_request_listview, false);
	}

	/** 第 index 页的 Fragment; 还没建立时像滑动一样翻到它 */
	private static Fragment page(FragmentActivity a, int index) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.apply_request_viewpager);
		Fragment f = ((FragmentPagerAdapter) vp.getAdapter()).getItem(index);
		// A fragment without a view has not been attached yet; selecting its page makes the pager
		// attach it, and the loads then run asynchronously.
		if (f.getView() == null)
			vp.setCurrentItem(index);
		return f;
	}

	private ApplyRequestActivity openApply() {
		return Robolectric.buildActivity(ApplyRequestActivity.class).setup().get();
	}

	@Test
	public void tabsFollowPagesAndShowCounts() throws Exception {
		quote("qa1", 2, "");
		ApplyRequestActivity a = openApply();
		Fragment consult = page(a, 0);
		await(() -> rows(consult) > 0);
		assertEquals("" + rows(consult), text(a, R.id.apply_request_unquote_remind));
		ViewPager vp = (ViewPager) a.findViewById(R.id.apply_request_viewpager);
		int green = a.getResources().getColor(R.color.main_color);

		a.findViewById(R.id.apply_request_quoted_check).performClick();
		assertEquals(1, vp.getCurrentItem());
		assertEquals(green, ((TextView) a.findViewById(R.id.apply_request_quoted_check)).getCurrentTextColor());
		Fragment quoted = page(a, 1);
		await(() -> has(quoted, "qa1"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.apply_request_quoted_remind).getVisibility());

		vp.setCurrentItem(2); // 滑动
		assertEquals(green, ((TextView) a.findViewById(R.id.apply_request_applyed_check)).getCurrentTextColor());
		assertFalse(green == ((TextView) a.findViewById(R.id.apply_request_quoted_check)).getCurrentTextColor());
		vp.setCurrentItem(0);
		assertEquals(green, ((TextView) a.findViewById(R.id.apply_request_unquote_check)).getCurrentTextColor());
	}

	@Test
	public void consultShowsNearbyRequestsWithCountdownAndPagesOn() throws Exception {
		// 25 applicants with a page size of 20: the first load shows 20, pull-up brings the last
		// 5, and a third pull reports there is nothing more.
		for (int i = 0; i < 25; i++)
			apply("ca" + i);
		ApplyRequestActivity a = openApply();
		Fragment consult = page(a, 0);
		await(() -> rows(consult) == 20);
		assertFalse(has(consult, "ca24"));
		pullUp(consult);
		await(() -> has(consult, "ca24"));
		assertTrue(rows(consult) > 20);
		View row = rowView(consult, "fromUserId", "ca24");
		// Distance is zero because apply() uses the same LAT/LNG that setUp gives the app.
		assertEquals("0.00km", text(row, R.id.item_consult_distance));
		idle();
		// Timeout is 7200000 ms (2 h) after creation, so once the countdown has ticked the
		// remaining time is just under two hours and reads as 01 hours.
		assertTrue(text(row, R.id.item_consult_lefttime), text(row, R.id.item_consult_lefttime).startsWith("剩余  01 小时"));
		int all = rows(consult);
		pullUp(consult);
		awaitToast("已经没有更多");
		assertEquals(all, rows(consult));
	}

	@Test
	public void consultPullWithoutLocationFixLocatesFirst() throws Exception {
		Fragment consult = page(openApply(), 0);
		await(() -> rows(consult) > 0);
		// Clearing the stored location forces the pull-down refresh to obtain a position before it
		// queries. The new row showing up proves that path completes.
		ReflectionHelpers.setField(consult, "mLatLng", null); // 定位结果还没到或定位失败
		apply("cl1");
		pull(consult.getView(), R.id.apply_request_listview, true);
		await(() -> has(consult, "cl1"));
	}

	@Test
	public void consultCountdownShowsDaysAndFollowsRecycledRow() throws Exception {
		long now = System.currentTimeMillis();
		ConsultAdapter adapter = new ConsultAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
				map("timeoutDate", "" + (now + 93600000L)), map("timeoutDate", "" + (now - 1000L))));
		View row = adapter.getView(0, null, null);
		idle();
		assertTrue(text(row, R.id.item_consult_lefttime), text(row, R.id.item_consult_lefttime).startsWith("剩余 1 天 01 小时"));
		// Reusing the first row's view for the expired item checks that the old countdown no
		// longer writes into it; after two seconds of ticks it must read the timeout text.
		adapter.getView(1, row, null); // 列表把这一行复用给已超时的一条
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("已超时", text(row, R.id.item_consult_lefttime));
		View quoted = new QuotedAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
				map("status", "2", "timeoutDate", "" + (now + 93600000L)))).getView(0, null, null);
		idle();
		assertTrue(text(quoted, R.id.item_quoted_lefttime).startsWith("剩余 1 天 01 小时"));
	}

	@Test
	public void quoteIsSentWithChosenPickUp() throws Exception {
		// The quote popup pre-fills the applicant's own price (5000), and the nearby pick-up radio
		// gives autoNearFlag "1" in the stored quote.
		apply("cq1");
		Fragment consult = page(openApply(), 0);
		await(() -> has(consult, "cq1"));
		rowView(consult, "fromUserId", "cq1").findViewById(R.id.item_consult_quoteBtn).performClick();
		View pop = popup().getContentView();
		assertTrue(popup().isShowing());
		assertEquals("5000", text(pop, R.id.pop_quote_price));
		pop.findViewById(R.id.pop_quote_jjjs_radio).performClick();
		pop.findViewById(R.id.pop_quote_submit).performClick();
		awaitToast("报价成功");
		Map<String, Object> q = null;
		// The quote is created by the app, not by add(), so it is registered here to let tearDown
		// remove it.
		for (Map<String, Object> x : server.table("quotes"))
			if ("cq1".equals(x.get("fromUserId")))
				added.add(q = x);
		assertEquals("u1", q.get("coachId"));
		assertEquals("1", q.get("autoNearFlag"));
		assertEquals(5000L, q.get("price"));
		await(() -> !has(consult, "cq1"));
	}

	@Test
	public void ignoreHidesRequest() throws Exception {
		apply("ci1");
		Fragment consult = page(openApply(), 0);
		await(() -> has(consult, "ci1"));
		rowView(consult, "fromUserId", "ci1").findViewById(R.id.item_consult_ignoreBtn).performClick();
		choose(DialogInterface.BUTTON_POSITIVE);
		awaitToast("已忽略");
		await(() -> !has(consult, "ci1"));
		// Ignoring adds the applicant id to the user's ignored list on the server. remove() both
		// checks it and undoes it for later tests.
		assertTrue(((List<?>) me.get("ignored")).remove("ci1"));
	}

	@Test
	public void quotedCancelAndPaging() throws Exception {
		// 21 quoted rows: the 21st is only reachable after pull-up. Cancelling it sets its status
		// to 4. It is added's last entry because quote() adds the quote after its apply.
		for (int i = 0; i < 21; i++)
			quote("qc" + i, 2, "");
		Fragment quoted = page(openApply(), 1);
		await(() -> rows(quoted) == 20);
		pullUp(quoted);
		await(() -> has(quoted, "qc20"));
		rowView(quoted, "fromUserId", "qc20").findViewById(R.id.item_quoted_ignoreBtn).performClick();
		choose(DialogInterface.BUTTON_POSITIVE);
		awaitToast("已忽略");
		assertEquals(4L, added.get(added.size() - 1).get("status"));
	}

	@Test
	public void offlineApplyWithCodeAndPaging() throws Exception {
		for (int i = 0; i < 21; i++)
			quote("qo" + i, 3, String.format("1234%02d", i));
		Fragment applied = page(openApply(), 2);
		await(() -> rows(applied) >= 20);
		pullUp(applied);
		await(() -> has(applied, "qo20"));
		rowView(applied, "fromUserId", "qo1").findViewById(R.id.item_applysucceed_applyBtn).performClick();
		View pop = popup().getContentView();
		assertEquals("0", text(pop, R.id.pop_apply_index5));
		assertEquals("1", text(pop, R.id.pop_apply_index6));
		pop.findViewById(R.id.pop_apply_submitBtn).performClick();
		awaitToast("线下报名成功");
		// added holds apply qo0, quote qo0, apply qo1, quote qo1, so index 3 is qo1's quote, which
		// the offline apply moves to status 5.
		assertEquals(5L, added.get(3).get("status"));
		await(() -> rowView(applied, "fromUserId", "qo1") != null && rowView(applied, "fromUserId", "qo1")
				.findViewById(R.id.item_applysucceed_sealView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void refreshToEmptyPageClearsRows() throws Exception {
		// A freshly registered coach owns only the quote seeded here, so every page can be driven
		// to empty.
		String phone = newPhone("1390007");
		loginAs(register(phone).getData());
		Map<String, Object> coach = user(phone);
		apply("ce1");
		Map<String, Object> q = add("quotes", "coachId", coach.get("id"), "fromUserId", "ce1", "status", 2L, "orderNo",
				"Qce1", "applyCode", "", "updateDate", System.currentTimeMillis());
		ApplyRequestActivity a = openApply();
		Fragment consult = page(a, 0), quoted = page(a, 1);
		await(() -> rows(consult) > 0 && has(quoted, "ce1"));
		for (Map<String, Object> x : server.table("applies"))
			((List<Object>) coach.get("ignored")).add(x.get("fromUserId"));
		q.put("status", 3L); // 学员选了这位教练
		for (Fragment f : new Fragment[] { consult, quoted }) {
			pull(f.getView(), R.id.apply_request_listview, true);
			await(() -> rows(f) == 0);
		}
		Fragment applied = page(a, 2);
		// Waits until both loads for the applied page (one when it is created, one when it is
		// selected) have answered, so a late answer cannot refill the list after the next refresh.
		await(() -> has(applied, "ce1") && http().getActiveCount() == 0); // 建页与翻页的两次加载都已应答
		idle();
		// With its only quote gone, the applied refresh returns an empty page, and the old rows
		// must be cleared rather than kept.
		server.table("quotes").remove(q);
		pull(applied.getView(), R.id.apply_request_listview, true);
		await(() -> rows(applied) == 0);
	}

	@Test
	public void failedLoadMoreLoadsSamePageNextTime() throws Exception {
		// 21 rows per page, so each page's 21st item arrives only from the second page of results.
		for (int i = 0; i < 21; i++) {
			apply("cf" + i);
			quote("qf" + i, 2, "");
			quote("af" + i, 3, "");
		}
		ApplyRequestActivity a = openApply();
		String[] last = { "cf20", "qf20", "af20" };
		for (int p = 0; p < 3; p++) {
			Fragment f = page(a, p);
			await(() -> rows(f) >= 20);
			// Clears earlier toasts so the wait below only matches a failure from this pull.
			ShadowToast.reset();
			offline(true);
			try {
				pullUp(f);
				awaitToast("网络请求失败");
			} finally {
				offline(false);
			}
			// After a failed pull-up, the next pull-up must request the same second page again;
			// otherwise item 21 would never appear.
			pullUp(f);
			String id = last[p];
			await(() -> has(f, id));
		}
	}

	@Test
	public void appliedRowOpensItsOrderDetail() throws Exception {
		// Status 3 places the quote on the applied page, and the detail screen shows its orderNo,
		// applyCode, price 4700 and 40 days from quote().
		quote("qd1", 3, "654321");
		ApplyRequestActivity a = openApply();
		Fragment applied = page(a, 2);
		await(() -> has(applied, "qd1"));
		rowView(applied, "fromUserId", "qd1").findViewById(R.id.item_applysucceed_order_detail).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		OrderFormDetailActivity d = Robolectric.buildActivity(OrderFormDetailActivity.class, i).setup().get();
		View v = d.getWindow().getDecorView();
		await(() -> "Qqd1".equals(text(v, R.id.order_from_detail_no)));
		assertEquals("驾校报名中", text(v, R.id.order_from_detail_status));
		assertEquals("654321", text(v, R.id.order_from_detail_applyNo));
		assertEquals("4700元", text(v, R.id.order_from_detail_cost));
		assertEquals("40天", text(v, R.id.order_from_detail_drivetime));
		assertEquals("就近接送", text(v, R.id.order_from_detail_sendtype));
	}

	// ---------------------------------------------------------------- 我的请求
	private MyRequestActivity openRequests() throws Exception {
		// Waits for the application's config map to be loaded before the activity is built.
		await(() -> MyApplication.getInstance().getConfigMap() != null);
		return Robolectric.buildActivity(MyRequestActivity.class).setup().get();
	}

	private static RequireEntity item(ListView lv, String id) {
		// Only RequireEntity items are compared, so other kinds of list item are skipped.
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof RequireEntity && id.equals(((RequireEntity) lv.getItemAtPosition(i)).getId()))
				return (RequireEntity) lv.getItemAtPosition(i);
		return null;
	}

	/** 点一行的内容 (新请求弹出 接受/修改价格/拒绝) */
	private static View clickRow(ListView lv, String id) {
		for (int i = 0; i < lv.getCount(); i++)
			if (item(lv, id) == lv.getItemAtPosition(i)) {
				View v = lv.getAdapter().getView(i, null, lv);
				v.findViewById(R.id.content_layout).performClick();
				idle();
				return v;
			}
		throw new AssertionError(id);
	}

	/** 新请求 id 在我的请求列表里, 点开它的 接受/修改价格/拒绝 对话框, 返回列表 */
	private ListView openNewRequest(String id) throws Exception {
		// Status 0 makes it a new request, so clicking the row opens the
		// accept/change-price/reject dialog.
		request(id, 0, 7000);
		ListView lv = list(openRequests(), R.id.order_listview);
		await(() -> item(lv, id) != null);
		clickRow(lv, id);
		return lv;
	}

	@Test
	public void acceptPaysDepositFromBalance() throws Exception {
		// Accepting takes the deposit from the balance: 300 becomes 200, and the request's status
		// becomes 2.
		me.put("availableMoney", 300.0);
		ListView lv = openNewRequest("ra1");
		choose(DialogInterface.BUTTON_POSITIVE);
		await(() -> item(lv, "ra1") != null && "教练同意".equals(item(lv, "ra1").getStatusDesc()));
		assertEquals(2L, row("requests", "id", "ra1").get("status"));
		assertEquals(200.0, me.get("availableMoney"));
	}

	@Test
	public void acceptWithTooSmallBalanceShowsServerMessage() throws Exception {
		// With a balance of 50 the server refuses; its message is shown in a dialog and the
		// request stays at status 0.
		me.put("availableMoney", 50.0);
		openNewRequest("rb1");
		choose(DialogInterface.BUTTON_POSITIVE);
		await(() -> "余额不足100元押金，请先充值".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(0L, row("requests", "id", "rb1").get("status"));
	}

	@Test
	public void changePriceNeedsNumber() throws Exception {
		ListView lv = openNewRequest("rp1");
		choose(DialogInterface.BUTTON_NEUTRAL);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming with an empty price leaves the input dialog open.
		input.findViewById(R.id.button1).performClick(); // 未填价格
		assertTrue(input.isShowing());
		((EditText) input.findViewById(R.id.editText1)).setText("8000");
		input.findViewById(R.id.button1).performClick();
		// The total shown is the new price plus the order's addPrice: 8000 + 200 = 8200.
		await(() -> "8200".equals(item(lv, "rp1").getTotalPrice()));
		assertEquals(8000L, row("orders", "id", "orp1").get("price"));
	}

	@Test
	public void changePriceFailureClosesProgress() throws Exception {
		openNewRequest("rp2");
		choose(DialogInterface.BUTTON_NEUTRAL);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.editText1)).setText("8000");
		offline(true);
		try {
			input.findViewById(R.id.button1).performClick();
			awaitToast("网络请求失败");
		} finally {
			offline(false);
		}
		// Even when the price change fails, the progress dialog opened for it must be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void requestWithoutOrderStillShows() throws Exception {
		// orderId points to no seeded order, so the row still lists but its tuition text is empty.
		add("requests", "id", "rn1", "coachId", "u1", "orderId", "none", "status", 0L, "createDate",
				System.currentTimeMillis(), "address", "测试路2号", "latitude", 39.9, "longitude", 116.3, "driverUser",
				map("id", "srn1", "username", "13911113333", "realName", "学员rn1", "picture", ""));
		ListView lv = list(openRequests(), R.id.order_listview);
		await(() -> item(lv, "rn1") != null);
		assertEquals("", text(clickRow(lv, "rn1"), R.id.tuition_tv));
	}

	@Test
	public void rejectRefusesRequest() throws Exception {
		ListView lv = openNewRequest("rj1");
		choose(DialogInterface.BUTTON_NEGATIVE);
		await(() -> "教练拒绝".equals(item(lv, "rj1").getStatusDesc()));
		assertEquals(1L, row("requests", "id", "rj1").get("status"));
	}

	@Test
	public void filtersByPriceAndState() throws Exception {
		request("rf1", 1, 9500);
		request("rf2", 0, 9600);
		MyRequestActivity a = openRequests();
		ListView lv = list(a, R.id.order_listview);
		await(() -> item(lv, "rf1") != null);
		// A pull-up comes first; the filter refreshes below must then replace the list instead of
		// appending to it.
		pull(a.getWindow().getDecorView(), R.id.order_listview, false); // 上拉之后, 筛选的刷新仍替换列表
		awaitToast("已经没有更多");
		a.findViewById(R.id.require_layout0).performClick();
		ListView prices = (ListView) popup().getContentView().findViewById(R.id.jiazhao_require_lv);
		// Position 4 of the price list is the "9000-" option, matched by both 9500 and 9600. The
		// state filter at position 2 then keeps only rf1, whose status 1 is the rejected state.
		prices.performItemClick(null, 4, 4); // 9000-
		await(() -> rows(lv) == 2 && item(lv, "rf1") != null && item(lv, "rf2") != null);
		a.findViewById(R.id.require_layout1).performClick();
		ListView states = (ListView) popup().getContentView().findViewById(R.id.jiazhao_require_lv);
		assertEquals("教练拒绝", states.getItemAtPosition(2));
		states.performItemClick(null, 2, 2);
		await(() -> rows(lv) == 1 && item(lv, "rf1") != null);
		assertEquals("9000-", text(a, R.id.jiaZhao_tv));
	}

	/** 上拉加载更多因网络失败后, 再上拉取到的仍是第二页 */
	private static void pullUpAgainAfterFailure(Activity a, int id) throws Exception {
		// Each response, successful or failed, hides progressBar_lay. Showing it first and waiting
		// for GONE marks the offline pull as handled before the next pull is made.
		View root = a.getWindow().getDecorView();
		ListView lv = list(root, id);
		await(() -> rows(lv) == 20);
		View wait = root.findViewById(R.id.progressBar_lay);
		wait.setVisibility(View.VISIBLE); // 每个应答都把它隐藏
		offline(true);
		try {
			pull(root, id, false);
			await(() -> wait.getVisibility() == View.GONE);
		} finally {
			offline(false);
		}
		pull(root, id, false);
		// More than 20 rows proves the pull after the failure fetched the second page.
		await(() -> rows(lv) > 20);
	}

	@Test
	public void requestsPullUpAfterFailureLoadsNextPage() throws Exception {
		for (int k = 0; k < 21; k++)
			request("rm" + k, 0, 7000);
		pullUpAgainAfterFailure(openRequests(), R.id.order_listview);
	}

	@Test
	public void enrolledRowOpensOrderAndAddressOpensMap() throws Exception {
		// Status 3 makes the row open OrderDetailActivity for its order "ore1" instead of a
		// dialog. Its address opens a map with the order's coordinates.
		request("re1", 3, 7000);
		MyRequestActivity a = openRequests();
		ListView lv = list(a, R.id.order_listview);
		await(() -> item(lv, "re1") != null);
		View v = clickRow(lv, "re1");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("ore1", i.getStringExtra(OrderDetailActivity.ORDER_ID_KEY));
		v.findViewById(R.id.jiaxiao_address_tv).performClick();
		Address at = (Address) shadowOf(a).getNextStartedActivity().getSerializableExtra("address_key");
		assertEquals(39.9, at.getLatitude(), 1e-9);
	}

	// ---------------------------------------------------------------- 订单
	@Test
	public void ordersListOpensDetailAndMap() throws Exception {
		request("ro1", 3, 7000);
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = list(a, R.id.student_lv);
		await(() -> rows(lv) > 0);
		int pos = 0;
		// Finds the position of order oro1 among the list items, skipping items of other types.
		while (!(lv.getItemAtPosition(pos) instanceof OrderEntity)
				|| !"oro1".equals(((OrderEntity) lv.getItemAtPosition(pos)).getId()))
			pos++;
		lv.performItemClick(null, pos, pos);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("oro1", i.getStringExtra(OrderDetailActivity.ORDER_ID_KEY));
		View v = lv.getAdapter().getView(pos, null, lv);
		// The name field shows the student's realName from the order's user map.
		assertEquals("学员ro1", text(v, R.id.coach_name_tv));
		v.findViewById(R.id.jiaxiao_address_tv).performClick();
		assertEquals(JXAddressesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		View dv = d.getWindow().getDecorView();
		await(() -> "DDro1".equals(text(dv, R.id.tv_orderNo)));
		// 7000 price plus 200 addPrice. The phone comes from the order user's username.
		assertEquals("7200", text(dv, R.id.tv_zongMoney));
		assertEquals("13911113333", text(dv, R.id.tv_phoneNo));
		dv.findViewById(R.id.tv_jieCheAddress).performClick();
		Address at = (Address) shadowOf(d).getNextStartedActivity().getSerializableExtra("address_key");
		assertEquals(116.3, at.getLongitude(), 1e-9);
	}

	@Test
	public void ordersPullUpAfterFailureLoadsNextPage() throws Exception {
		for (int k = 0; k < 21; k++)
			request("rn" + k, 3, 7000);
		pullUpAgainAfterFailure(Robolectric.buildActivity(MyOrderActivity.class).setup().get(), R.id.student_lv);
	}

	@Test
	public void unknownOrderShowsServerMessage() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra(OrderDetailActivity.ORDER_ID_KEY, "nope");
		Robolectric.buildActivity(OrderDetailActivity.class, i).setup();
		awaitToast("订单不存在");
	}

	@Test
	public void noOrdersSaysSo() throws Exception {
		// A user with no orders gets no rows, and the progress layout stays visible as an
		// empty-data notice.
		loginAs("13800000002");
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		await(() -> a.findViewById(R.id.progressBar_lay).getVisibility() == View.VISIBLE
				&& "暂无数据".equals(text(a, R.id.pro_txt)));
		assertEquals(0, rows(list(a, R.id.student_lv)));
	}
}
