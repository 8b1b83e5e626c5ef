/*
 * Robolectric tests for the message centre, the comment lists and the invitation screens, mostly
 * about paging: the first page fills, a pull-up that fails while logged out leaves the page number
 * unchanged, the next pull fetches page 2 and appends, and a pull past the end shows a toast.
 * Lists are read through the AppTest helpers rows, list and pull. Positions passed to getView or
 * getItem skip one leading row before the data. Server rows added by a test are removed in
 * finally.
 */
package com.zendabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.zendabex.AppTest;
import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTest {

	/**
	 * A tab's view is reached through the pager's FragmentPagerAdapter; this relies on
	 * getItem(index) returning the fragment whose view is on screen.
	 */
	private static View page(Activity a, int pagerId, int index) {
		ViewPager pager = (ViewPager) a.findViewById(pagerId);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	@Test
	public void systemMessagesPageAndSecondPageAppends() throws Exception {
		UserInfoEntity me = login();
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		// 21 new messages for u1 with rising createDate; at 20 rows per page the first page fills
		// and page 2 holds the rest.
		for (int i = 0; i < 21; i++)
			added.add(map("coachId", "u1", "id", "mt" + i, "title", "通知" + i, "content", "内容" + i, "createDate", 1716001200000L + i));
		server.table("messages").addAll(added);
		try {
			MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
			assertEquals("我的消息", text(a, R.id.top_title_tv));
			final View page = page(a, R.id.my_message_viewpager, 0);
			final ListView list = list(page, R.id.pingjia_lv);
			await(() -> rows(list) == 20);
			// The messages addressed to u1 or to everyone (empty coachId) give the row count
			// expected once all pages are in.
			int mine = 0;
			for (Map<String, Object> m : server.table("messages"))
				if ("".equals(m.get("coachId")) || "u1".equals(m.get("coachId")))
					mine++;
			final int total = mine;
			// 上拉失败 (登录失效) 后再上拉, 取的仍是第 2 页
			pullUpWhileLoggedOut(me, page, R.id.pingjia_lv);
			pull(page, R.id.pingjia_lv, false);
			await(() -> rows(list) == total);
			// A pull after the last page adds nothing and only shows a toast.
			pull(page, R.id.pingjia_lv, false);
			awaitToast("已经没有更多");
			assertEquals(total, rows(list));
			// Position total is the last data row because of the leading row; it must be the
			// message titled "通知20".
			@SuppressWarnings("unchecked")
			Map<String, Object> last = (Map<String, Object>) list.getAdapter().getItem(total);
			assertEquals("通知20", last.get("title"));
		} finally {
			server.table("messages").removeAll(added);
		}
	}

	@Test
	public void commentTabFollowsSwipesAndShowsStars() throws Exception {
		login();
		MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.my_message_viewpager);
		// The second radio button moves the pager to page 1, and moving back to page 0 checks the
		// first button, so tabs and pages stay in step.
		a.findViewById(R.id.my_message_radiobtn1).performClick();
		assertEquals(1, pager.getCurrentItem());
		final ListView list = list(page(a, R.id.my_message_viewpager, 1), R.id.pingjia_lv);
		// Two comments exist for this coach before any are added; position 1 is the first of them,
		// with five stars on its RatingBar.
		await(() -> rows(list) == 2);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("王教练很耐心！", text(first, R.id.item_comment_content));
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.item_comment_stars)).getRating(), 0f);

		pager.setCurrentItem(0);
		assertTrue(((RadioButton) a.findViewById(R.id.my_message_radiobtn0)).isChecked());
	}

	@Test
	public void commentTabKeepsUndatedCommentsAndPagesOnAfterAFailure() throws Exception {
		UserInfoEntity me = login();
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		// 19 rated comments plus one with neither stars nor date bring the coach's total to 22;
		// the first page takes 20.
		for (int i = 0; i < 19; i++)
			added.add(map("businessId", "coach_c1", "picurl", "", "nickname", "学员" + i, "content", "好评" + i, "stars", 4L));
		added.add(map("businessId", "coach_c1", "picurl", "", "nickname", "匿名", "content", "没打分"));
		server.table("comments").addAll(added);
		try {
			MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
			final View page = page(a, R.id.my_message_viewpager, 1);
			final ListView list = list(page, R.id.pingjia_lv);
			await(() -> rows(list) == 20);
			// 上拉失败 (登录失效) 后再上拉, 取的仍是第 2 页; 没打分的那条读不出, 之前的照样显示
			pullUpWhileLoggedOut(me, page, R.id.pingjia_lv);
			pull(page, R.id.pingjia_lv, false);
			// Page 2 holds two comments but only one row is added, since the unrated one gives no
			// row; the last row, at position 21, is "好评18".
			await(() -> rows(list) == 21);
			assertEquals("好评18", text(list.getAdapter().getView(21, null, list), R.id.item_comment_content));
		} finally {
			server.table("comments").removeAll(added);
		}
	}

	@Test
	public void myCommentsShowHeaderAndAppendNextPage() throws Exception {
		login();
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		// The 30 added plus the 2 existing comments make the header read 32; the first page takes
		// 30 rows and the pull brings the last 2.
		for (int i = 0; i < 30; i++)
			added.add(map("businessId", "coach_c1", "picurl", "", "nickname", "学员" + i, "content", "好评" + i, "stars", 4L,
					"createDate", 1717204800000L));
		server.table("comments").addAll(added);
		try {
			MyCommentActivity a = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
			final ListView list = list(a, R.id.mycomment_listview);
			await(() -> rows(list) == 30);
			assertEquals("共32条评价", text(a, R.id.head_view_msg));
			pull(a.getWindow().getDecorView(), R.id.mycomment_listview, false);
			await(() -> rows(list) == 32);
		} finally {
			server.table("comments").removeAll(added);
		}
	}

	@Test
	public void myCommentWithoutDateIsListed() throws Exception {
		login();
		// A comment with no createDate must still be listed: the two existing plus this one give 3
		// rows.
		Map<String, Object> c = map("businessId", "coach_c1", "picurl", "", "nickname", "学员", "content", "好评", "stars", 4L);
		server.table("comments").add(c);
		try {
			MyCommentActivity a = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
			final ListView list = list(a, R.id.mycomment_listview);
			await(() -> rows(list) == 3);
		} finally {
			server.table("comments").remove(c);
		}
	}

	@Test
	public void invitationCodeCheckedConfirmedSentAndLocked() throws Exception {
		UserInfoEntity me = login();
		Intent intent = new Intent(MyApplication.getContext(), MyInvitationActivity.class).putExtra("info", me);
		MyInvitationActivity a = Robolectric.buildActivity(MyInvitationActivity.class, intent).setup().get();
		View code = page(a, R.id.my_invitation_viewpager, 0);
		EditText codeEt = (EditText) code.findViewById(R.id.code_et);
		View submit = code.findViewById(R.id.complete_btn);
		// An empty code is refused with a toast.
		submit.performClick();
		assertEquals("邀请码输入不能为空", ShadowToast.getTextOfLatestToast());

		Map<String, Object> u1 = user(PHONE);
		try {
			// A code first asks for confirmation showing it; after success the button hides, the
			// field locks and the server stores the code, which finally resets to empty.
			codeEt.setText("13800000002");
			submit.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().contains("13800000002"));
			confirm();
			awaitToast("邀请码提交成功");
			assertEquals(View.GONE, submit.getVisibility());
			assertFalse(codeEt.isEnabled());
			assertEquals("13800000002", u1.get("invitationCode"));
		} finally {
			u1.put("invitationCode", "");
		}
	}

	@Test
	public void invitedPeopleListedWithApprovedCount() throws Exception {
		UserInfoEntity me = login();
		Intent intent = new Intent(MyApplication.getContext(), MyInvitationActivity.class).putExtra("info", me);
		MyInvitationActivity a = Robolectric.buildActivity(MyInvitationActivity.class, intent).setup().get();
		// The person tab button moves the pager to page 1.
		a.findViewById(R.id.my_invitation_rb_person).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.my_invitation_viewpager)).getCurrentItem());
		final View person = page(a, R.id.my_invitation_viewpager, 1);
		final ListView list = list(person, R.id.my_invite_person_listview);
		// One user was invited with this coach's phone and is not yet approved, so the totals read
		// (1) and (0) and the row shows the review and unpaid states.
		await(() -> rows(list) == 1);
		assertEquals("(1)", text(person, R.id.my_invite_person_total));
		assertEquals("(0)", text(person, R.id.my_invite_person_success));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("13800000002", text(row, R.id.item_invitation_phone));
		assertEquals("审核中", text(row, R.id.item_invitation_status));
		assertEquals("待支付", text(row, R.id.item_invitation_ispay));

		// 没有人填过这个邀请码
		me.setUsername("13800000009");
		AppHelper.saveUserInfoObject(MyApplication.getContext(), me);
		// The rebuilt screen queries with the changed username, so the list is empty and the
		// progress layout stays visible with the no-data text.
		a = Robolectric.buildActivity(MyInvitationActivity.class, intent).setup().get();
		final View empty = page(a, R.id.my_invitation_viewpager, 1);
		await(() -> "暂无数据".equals(text(empty, R.id.pro_txt)));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.progressBar_lay).getVisibility());
	}

	@Test
	public void invitedPeoplePageOnWithRunningApprovedCount() throws Exception {
		UserInfoEntity me = login();
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		// 30 named approved users plus one with an empty name; at 30 rows per page the first page
		// holds the earlier invitee and 29 of these, so the approved count reads (29).
		for (int i = 0; i < 31; i++)
			added.add(map("username", "1380019" + (1000 + i), "invitationCode", PHONE, "realName", i < 30 ? "好友" + i : "",
					"picture", "", "isAuth", 1L, "authReason", "", "isCash", 0L));
		server.table("users").addAll(added);
		try {
			Intent intent = new Intent(MyApplication.getContext(), MyInvitationActivity.class).putExtra("info", me);
			MyInvitationActivity a = Robolectric.buildActivity(MyInvitationActivity.class, intent).setup().get();
			final View person = page(a, R.id.my_invitation_viewpager, 1);
			final ListView list = list(person, R.id.my_invite_person_listview);
			await(() -> rows(list) == 30);
			assertEquals("(29)", text(person, R.id.my_invite_person_success));
			// 上拉失败 (登录失效) 后再上拉, 取的仍是第 2 页
			pullUpWhileLoggedOut(me, person, R.id.my_invite_person_listview);
			pull(person, R.id.my_invite_person_listview, false);
			// Page 2 adds the last two, bringing the rows to 32 and the running count to 31.
			await(() -> rows(list) == 32);
			assertEquals("(31)", text(person, R.id.my_invite_person_success));
			// 没有名字的人: 复用的行不留上一位的名字
			View row = list.getAdapter().getView(2, null, list);
			assertEquals("好友0", text(row, R.id.item_invitation_name));
			assertEquals("", text(list.getAdapter().getView(32, row, list), R.id.item_invitation_name));
		} finally {
			server.table("users").removeAll(added);
		}
	}

	@Test
	public void myCodeScreenLocksExistingCodeAndShowsServerRefusal() throws Exception {
		UserInfoEntity me = login();
		// With a code already set, the screen shows it in a locked field with the submit button
		// hidden.
		me.setInvitationCode("13800000002");
		MyCodeActivity a = Robolectric.buildActivity(MyCodeActivity.class,
				new Intent(MyApplication.getContext(), MyCodeActivity.class).putExtra("info", me)).setup().get();
		assertEquals("13800000002", text(a, R.id.code_et));
		assertEquals(View.GONE, a.findViewById(R.id.complete_btn).getVisibility());
		assertFalse(a.findViewById(R.id.code_et).isEnabled());

		me.setInvitationCode("");
		a = Robolectric.buildActivity(MyCodeActivity.class,
				new Intent(MyApplication.getContext(), MyCodeActivity.class).putExtra("info", me)).setup().get();
		assertEquals("我的邀请码", text(a, R.id.top_title_tv));
		a.findViewById(R.id.complete_btn).performClick();
		assertEquals("邀请码输入不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.code_et, "19900000000");
		a.findViewById(R.id.complete_btn).performClick();
		confirm();
		// The server refuses an unknown code; the button stays visible and the stored code stays
		// empty.
		awaitToast("邀请码无效");
		assertEquals(View.VISIBLE, a.findViewById(R.id.complete_btn).getVisibility());
		assertEquals("", user(PHONE).get("invitationCode"));
		// 网络不通: 关掉进度框并提示
		offline(true);
		try {
			a.findViewById(R.id.complete_btn).performClick();
			confirm();
			awaitToast("网络请求失败");
		} finally {
			offline(false);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
