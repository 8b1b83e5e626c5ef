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
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendabex.AppTest;
import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTest {

	/** 列表里的数据行数 (不含头部和下拉刷新的头尾) */
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	private static View page(Activity a, int pagerId, int index) {
		ViewPager pager = (ViewPager) a.findViewById(pagerId);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** 像手指一样把列表拉到底再上拉, 触发加载更多 */
	private static void pullUp(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float[] ys = { 350, 300, 345, 0 };
		for (int i = 0; i < ys.length; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 240, ys[i], 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 240, 0, 0));
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void systemMessagesPageAndSecondPageAppends() throws Exception {
		login();
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 21; i++)
			added.add(row("coachId", "u1", "id", "mt" + i, "title", "通知" + i, "content", "内容" + i, "createDate", 1716001200000L + i));
		server.table("messages").addAll(added);
		try {
			MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
			assertEquals("我的消息", ((TextView) a.findViewById(R.id.top_title_tv)).getText().toString());
			final PullToRefreshListView ptr = (PullToRefreshListView) page(a, R.id.my_message_viewpager, 0).findViewById(R.id.pingjia_lv);
			final ListView list = ptr.getRefreshableView();
			await(() -> rows(list) == 20);
			int mine = 0;
			for (Map<String, Object> m : server.table("messages"))
				if ("".equals(m.get("coachId")) || "u1".equals(m.get("coachId")))
					mine++;
			final int total = mine;
			pullUp(ptr);
			await(() -> rows(list) == total);
			pullUp(ptr);
			await(() -> "已经没有更多".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(total, rows(list));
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
		a.findViewById(R.id.my_message_radiobtn1).performClick();
		assertEquals(1, pager.getCurrentItem());
		final ListView list = ((PullToRefreshListView) page(a, R.id.my_message_viewpager, 1).findViewById(R.id.pingjia_lv)).getRefreshableView();
		await(() -> rows(list) == 2);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("王教练很耐心！", ((TextView) first.findViewById(R.id.item_comment_content)).getText().toString());
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.item_comment_stars)).getRating(), 0f);

		pager.setCurrentItem(0);
		assertTrue(((RadioButton) a.findViewById(R.id.my_message_radiobtn0)).isChecked());
	}

	@Test
	public void myCommentsShowHeaderAndAppendNextPage() throws Exception {
		login();
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 30; i++)
			added.add(row("businessId", "coach_c1", "picurl", "", "nickname", "学员" + i, "content", "好评" + i, "stars", 4L,
					"createDate", 1717204800000L));
		server.table("comments").addAll(added);
		try {
			MyCommentActivity a = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
			final PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.mycomment_listview);
			final ListView list = ptr.getRefreshableView();
			await(() -> rows(list) == 30);
			assertEquals("共32条评价", ((TextView) a.findViewById(R.id.head_view_msg)).getText().toString());
			pullUp(ptr);
			await(() -> rows(list) == 32);
		} finally {
			server.table("comments").removeAll(added);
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
		submit.performClick();
		assertEquals("邀请码输入不能为空", ShadowToast.getTextOfLatestToast());

		Map<String, Object> u1 = user(PHONE);
		try {
			codeEt.setText("13800000002");
			submit.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().contains("13800000002"));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> "邀请码提交成功".equals(ShadowToast.getTextOfLatestToast()));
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
		a.findViewById(R.id.my_invitation_rb_person).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.my_invitation_viewpager)).getCurrentItem());
		final View person = page(a, R.id.my_invitation_viewpager, 1);
		final ListView list = ((PullToRefreshListView) person.findViewById(R.id.my_invite_person_listview)).getRefreshableView();
		await(() -> rows(list) == 1);
		assertEquals("(1)", ((TextView) person.findViewById(R.id.my_invite_person_total)).getText().toString());
		assertEquals("(0)", ((TextView) person.findViewById(R.id.my_invite_person_success)).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("13800000002", ((TextView) row.findViewById(R.id.item_invitation_phone)).getText().toString());
		assertEquals("审核中", ((TextView) row.findViewById(R.id.item_invitation_status)).getText().toString());
		assertEquals("待支付", ((TextView) row.findViewById(R.id.item_invitation_ispay)).getText().toString());

		// 没有人填过这个邀请码
		me.setUsername("13800000009");
		AppHelper.saveUserInfoObject(MyApplication.getContext(), me);
		a = Robolectric.buildActivity(MyInvitationActivity.class, intent).setup().get();
		final View empty = page(a, R.id.my_invitation_viewpager, 1);
		await(() -> "暂无数据".equals(((TextView) empty.findViewById(R.id.pro_txt)).getText().toString()));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.progressBar_lay).getVisibility());
	}

	@Test
	public void myCodeScreenLocksExistingCodeAndShowsServerRefusal() throws Exception {
		UserInfoEntity me = login();
		me.setInvitationCode("13800000002");
		MyCodeActivity a = Robolectric.buildActivity(MyCodeActivity.class,
				new Intent(MyApplication.getContext(), MyCodeActivity.class).putExtra("info", me)).setup().get();
		assertEquals("13800000002", ((EditText) a.findViewById(R.id.code_et)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.complete_btn).getVisibility());
		assertFalse(a.findViewById(R.id.code_et).isEnabled());

		me.setInvitationCode("");
		a = Robolectric.buildActivity(MyCodeActivity.class,
				new Intent(MyApplication.getContext(), MyCodeActivity.class).putExtra("info", me)).setup().get();
		assertEquals("我的邀请码", ((TextView) a.findViewById(R.id.top_title_tv)).getText().toString());
		a.findViewById(R.id.complete_btn).performClick();
		assertEquals("邀请码输入不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.code_et)).setText("19900000000");
		a.findViewById(R.id.complete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.complete_btn).getVisibility());
		assertEquals("", user(PHONE).get("invitationCode"));
	}
}
