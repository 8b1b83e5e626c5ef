/*
 * Drives the wallet flow against the server's live user row `me`: balances, withdrawal, binding
 * and unbinding payout accounts, top-up, bills and points. `setUp` logs in and keeps that user
 * map. Tests write account fields straight into it with `bind` and read balances back from it, so
 * every check compares the screen with what the server holds. `click` and `idle` flush main-looper
 * work after each UI action, so toasts, dialogs and started Intents can be asserted synchronously.
 */
package com.zendabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrolor.zendabex.coach.R;
import com.zendabex.AppTest;
import com.zendabex.app.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 钱包: 余额, 提现, 绑卡解绑, 充值, 账单, 积分 */
public class WalletTest extends AppTest {

	/**
	 * The server's own record for the logged-in coach. Changes made through the app show up here.
	 */
	private Map<String, Object> me;

	@Before
	public void setUp() throws Exception {
		login();
		me = user(PHONE);
	}

	private double balance() {
		// Available balance read from the server row, as a double whatever number type is stored.
		return ((Number) me.get("availableMoney")).doubleValue();
	}

	/**
	 * Writes payout accounts straight onto the server user. An empty account also clears its name
	 * and, for the bank card, its bank.
	 */
	private void bind(String alipay, String bank) {
		me.put("alipayAccount", alipay);
		me.put("alipayRealName", alipay.isEmpty() ? "" : "王建国");
		me.put("unionpayAccount", bank);
		me.put("unionpayRealName", bank.isEmpty() ? "" : "王建国");
		me.put("unionpayPlace", bank.isEmpty() ? "" : "招商银行");
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs queued main-thread work the click posted, before the caller asserts.
		idle();
	}

	private static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "title:message" of the latest alert, or an empty string when no alert has been
		// shown.
		return d == null ? "" : shadowOf(d).getTitle() + ":" + shadowOf(d).getMessage();
	}

	@Test
	public void walletShowsBalancesAndLeadsOn() throws Exception {
		// The static flag makes the wallet show the new-bill dot. Opening bills must clear both
		// the flag and the dot.
		MyApplication.hasNewPay = true;
		final MyQianBaoActivity a = Robolectric.buildActivity(MyQianBaoActivity.class).setup().get();
		final String shown = "￥ " + me.get("availableMoney");
		await(() -> shown.equals(text(a, R.id.my_qianbao_keyongyue)));
		// The funds total is available plus frozen money, concatenated as a double: with 100.5 and
		// 20 it reads "￥ 120.5".
		assertEquals("￥ " + (balance() + ((Number) me.get("freezeMoney")).doubleValue()),
				text(a, R.id.my_qianbao_zijinzhanghu));
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_right_msg_dot).getVisibility());

		click(a, R.id.top_right_tv);
		assertEquals(MyZhangDanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(MyApplication.hasNewPay);
		assertEquals(View.GONE, a.findViewById(R.id.top_right_msg_dot).getVisibility());
		click(a, R.id.my_qianbao_chongzhi);
		assertEquals(ChongZhiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.my_qianbao_quxian);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TiXianActivity.class.getName(), i.getComponent().getClassName());
		// The withdrawal cap is passed as the balance truncated to an int: a balance of 99.9 gives
		// 99.
		assertEquals((int) balance(), i.getIntExtra(TiXianActivity.MAX_MONEY_KEY, -1));
	}

	private TiXianActivity tiXian(int max) throws Exception {
		Intent i = new Intent(MyApplication.getContext(), TiXianActivity.class).putExtra(TiXianActivity.MAX_MONEY_KEY, max);
		final TiXianActivity a = Robolectric.buildActivity(TiXianActivity.class, i).setup().get();
		// The add-Alipay entry hides once the bound accounts have loaded, which marks the screen
		// as ready. Every caller binds Alipay before calling this.
		await(() -> a.findViewById(R.id.ti_xian_add_alipayAccount).getVisibility() == View.GONE);
		return a;
	}

	@Test
	public void withdrawDropsTheBalance() throws Exception {
		bind("coach@example.com", "6222000011112222");
		final double before = balance();
		final TiXianActivity a = tiXian((int) before);
		assertEquals("当前可提现余额：￥ " + (int) before, text(a, R.id.ti_xian_max_money));
		// The bank entry shows the bank name and the last four digits of the card.
		assertEquals("招商银行（2222）", text(a, R.id.ti_xian_bankAccount));
		Button submit = (Button) a.findViewById(R.id.ti_xian_submitBtn);
		// "Take all" fills in the whole cap and enables submit.
		click(a, R.id.ti_xian_get_all);
		assertEquals("" + (int) before, text(a, R.id.ti_xian_input_money));
		assertTrue(submit.isEnabled());

		CheckBox alipay = (CheckBox) a.findViewById(R.id.ti_xian_select_alipayAccount);
		CheckBox bank = (CheckBox) a.findViewById(R.id.ti_xian_select_bankAccount);
		bank.setChecked(true);
		// The two payout choices are exclusive: checking Alipay unchecks the bank card.
		alipay.setChecked(true);
		assertFalse(bank.isChecked());

		((EditText) a.findViewById(R.id.ti_xian_input_money)).setText("10");
		click(a, R.id.ti_xian_submitBtn);
		await(() -> {
			// Advances the main looper clock one second per poll, so delayed steps before the
			// result dialog get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return dialogText().startsWith("提现提示:");
		});
		assertEquals(before - 10, balance(), 0.001);
		// The new withdrawal bill is expected at the head of the bills table.
		assertEquals("提现", server.table("bills").get(0).get("title"));
		// Confirming the result dialog closes the screen.
		confirm();
		assertTrue(a.isFinishing());
	}

	@Test
	public void withdrawRefusesBadAmountsAndMissingChoice() throws Exception {
		bind("coach@example.com", "");
		TiXianActivity a = tiXian(20);
		EditText money = (EditText) a.findViewById(R.id.ti_xian_input_money);
		// Zero disables submit. 21 against a cap of 20 is refused with a dialog, and so is a valid
		// 5 with no payout method checked.
		money.setText("0");
		assertFalse(a.findViewById(R.id.ti_xian_submitBtn).isEnabled());
		money.setText("21");
		click(a, R.id.ti_xian_submitBtn);
		assertEquals("提示:您所体现金额已大于最大可提现金额,请重新输入", dialogText());
		money.setText("5");
		click(a, R.id.ti_xian_submitBtn);
		assertEquals("提示:请选择一种提现方式", dialogText());
	}

	@Test
	public void withdrawScreenLeadsToBindAndUnbind() throws Exception {
		bind("coach@example.com", "");
		// Only Alipay is bound, so the bank-card entry offers to add a card. Tapping the bound
		// account leads to unbinding with its type and account.
		TiXianActivity a = tiXian(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ti_xian_add_bankAccount).getVisibility());
		click(a, R.id.ti_xian_alipayAccount);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(UnbindingCardActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(UnbindingCardActivity.CARDTYPE_ALIPAY, i.getIntExtra("cardTypeNo", -1));
		assertEquals("coach@example.com", i.getStringExtra("cardAccount"));
		click(a, R.id.ti_xian_add_bankAccount);
		assertEquals(BindingBankActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.ti_xian_safe_notice);
		assertTrue(dialogText().startsWith("安全保障:"));
	}

	@Test
	public void bindAlipaySaves() throws Exception {
		bind("", "");
		BindingAlipayActivity a = Robolectric.buildActivity(BindingAlipayActivity.class).setup().get();
		click(a, R.id.add_alipay_submitBtn);
		assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.add_alipay_account_input)).setText("new@example.com");
		click(a, R.id.add_alipay_submitBtn);
		assertEquals("请输入持卡人姓名", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.add_alipay_username_input)).setText("王建国");
		click(a, R.id.add_alipay_submitBtn);
		awaitToast("绑定成功");
		assertTrue(a.isFinishing());
		assertEquals("new@example.com", me.get("alipayAccount"));
		click(a, R.id.add_alipay_safe_notice);
		assertTrue(dialogText().startsWith("安全保障:"));
	}

	@Test
	public void bindBankWithChosenBank() throws Exception {
		bind("", "");
		BindingBankActivity a = Robolectric.buildActivity(BindingBankActivity.class).setup().get();
		((EditText) a.findViewById(R.id.add_bank_account_input)).setText("6222000033334444");
		click(a, R.id.add_bank_submitBtn);
		assertEquals("请选择银行卡类型", ShadowToast.getTextOfLatestToast());

		click(a, R.id.add_bank_cardType);
		Intent pick = shadowOf(a).getNextStartedActivity();
		ChooseBankActivity c = Robolectric.buildActivity(ChooseBankActivity.class, pick).setup().get();
		ListView list = (ListView) c.findViewById(R.id.choose_bank_listView);
		// Position 1 is the second bank in the chooser list. Its result Intent is handed back to
		// the binding screen by hand.
		shadowOf(list).performItemClick(1);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals("中国农业银行", text(a, R.id.add_bank_cardType));

		((EditText) a.findViewById(R.id.add_bank_username_input)).setText("王建国");
		click(a, R.id.add_bank_submitBtn);
		awaitToast("绑定成功");
		// The chosen bank's name must reach the server along with the card number.
		assertEquals("中国农业银行", me.get("unionpayPlace"));
		assertEquals("6222000033334444", me.get("unionpayAccount"));
	}

	@Test
	public void unbindBankAfterConfirm() throws Exception {
		bind("", "6222000055556666");
		// Supplies the extras the unbinding screen reads: card kind, display name and account.
		Intent i = new Intent(MyApplication.getContext(), UnbindingCardActivity.class)
				.putExtra("cardTypeNo", UnbindingCardActivity.CARDTYPE_BANK).putExtra("cardType", "招商银行")
				.putExtra("cardAccount", "6222000055556666");
		final UnbindingCardActivity a = Robolectric.buildActivity(UnbindingCardActivity.class, i).setup().get();
		assertEquals("解绑银行卡", text(a, R.id.top_title_tv));
		assertEquals("招商银行", text(a, R.id.unbinding_card_type));
		click(a, R.id.unbinding_card_unbindingBtn);
		// Unbinding happens only after the confirm dialog and must clear the server's card number.
		confirm();
		awaitToast("解绑成功");
		assertTrue(a.isFinishing());
		assertEquals("", me.get("unionpayAccount"));
	}

	@Test
	public void topUpIsUnpaidUntilTheOutsidePaymentArrives() throws Exception {
		ChongZhiActivity c = Robolectric.buildActivity(ChongZhiActivity.class).setup().get();
		EditText et = (EditText) c.findViewById(R.id.money_et);
		// A zero amount, even with leading zeros, disables the button. "0050" is passed on as
		// "50".
		et.setText("000");
		assertFalse(c.findViewById(R.id.sure_btn).isEnabled());
		et.setText("0050");
		click(c, R.id.sure_btn);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals("50", i.getStringExtra(ChongZhiActivity.money_key));

		final double before = balance();
		int orders = server.table("payorders").size();
		ChongZhiPayActivity a = Robolectric.buildActivity(ChongZhiPayActivity.class, i).setup().get();
		assertEquals("￥ 50", text(a, R.id.total_money_tv));
		click(a, R.id.pay_btn);
		// Before the order is marked paid on the server, paying reports it unpaid and leaves the
		// balance alone, though one order has been created.
		awaitToast("订单尚未支付");
		assertEquals(before, balance(), 0.001);
		List<Map<String, Object>> all = server.table("payorders");
		assertEquals(orders + 1, all.size());
		// Marks the order just created (index `orders`) as paid, as if external payment had
		// arrived.
		assertTrue(server.markPaid((String) all.get(orders).get("ordernum")));
		click(a, R.id.pay_btn);
		awaitToast("充值成功");
		assertTrue(a.isFinishing());
		assertEquals(before + 50, balance(), 0.001);
		// The second attempt reuses that order, so no new order appears.
		assertEquals(orders + 1, server.table("payorders").size());
	}

	@Test
	public void billsListAndEmpty() throws Exception {
		final List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : server.table("bills"))
			if (me.get("id").equals(b.get("coachId")))
				mine.add(b);
		MyZhangDanActivity a = Robolectric.buildActivity(MyZhangDanActivity.class).setup().get();
		final ListView list = list(a, R.id.order_listview);
		// The first page holds at most 30 bills.
		await(() -> rows(list) == Math.min(mine.size(), 30));
		// The position is offset by the header count, because this is the list's wrapped adapter.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(mine.get(0).get("title"), text(row, R.id.type_tv));

		// Empties the coach's bills to check the empty state. The finally block puts them back at
		// the front, in their old order.
		server.table("bills").removeAll(mine);
		try {
			final MyZhangDanActivity empty = Robolectric.buildActivity(MyZhangDanActivity.class).setup().get();
			await(() -> "暂无数据".equals(text(empty, R.id.pro_txt)));
			assertEquals(View.VISIBLE, empty.findViewById(R.id.progressBar_lay).getVisibility());
		} finally {
			server.table("bills").addAll(0, mine);
		}
	}

	@Test
	public void billsPullUpAfterAFailureLoadsTheNextPage() throws Exception {
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		// 30 extra bills guarantee a second page exists.
		for (int i = 0; i < 30; i++)
			added.add(map("id", "bz" + i, "coachId", me.get("id"), "title", "提现", "money", 1.0, "type", "2", "createDate", 1714955400000L));
		server.table("bills").addAll(added);
		try {
			MyZhangDanActivity a = Robolectric.buildActivity(MyZhangDanActivity.class).setup().get();
			final ListView list = list(a, R.id.order_listview);
			await(() -> rows(list) == 30);
			final ThreadPoolExecutor http = http();
			final long done = http.getCompletedTaskCount();
			offline(true);
			try {
				pull(a.getWindow().getDecorView(), R.id.order_listview, false);
				// Waits for the HTTP executor to finish the failed request rather than for a
				// toast, then idles to deliver its failure callback on the main thread.
				await(() -> http.getCompletedTaskCount() > done);
				idle();
			} finally {
				offline(false);
			}
			// 失败后再上拉, 得到的仍是第二页
			pull(a.getWindow().getDecorView(), R.id.order_listview, false);
			// The next pull must load rows beyond the first 30, showing the failed pull did not
			// advance the page.
			await(() -> rows(list) > 30);
		} finally {
			server.table("bills").removeAll(added);
		}
	}

	@Test
	public void pointsAndTabs() throws Exception {
		final MyIntegralActivity a = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
		final String shown = "您目前的积分是" + me.get("integral") + "分";
		await(() -> shown.equals(text(a, R.id.my_integral_number)));
		ViewPager pager = (ViewPager) a.findViewById(R.id.my_integral_viewpager);
		assertEquals("每天登陆一次，积分奖励一次。", text(a, R.id.integral_describle_text));
		click(a, R.id.my_integral_radiobtn1);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		// Swiping the pager back to page 0 checks the matching radio button.
		assertTrue(((android.widget.RadioButton) a.findViewById(R.id.my_integral_radiobtn0)).isChecked());
		click(a, R.id.my_integral_exchange);
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pointsTabsSurviveRecreation() throws Exception {
		// 旋转屏幕后系统重建两页, 各自的说明不变
		MyIntegralActivity a = Robolectric.buildActivity(MyIntegralActivity.class).setup().recreate().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.my_integral_viewpager);
		assertEquals("每天登陆一次，积分奖励一次。", text(pager.getChildAt(0), R.id.integral_describle_text));
		assertEquals("积分商城暂未开通，敬请期待！", text(pager.getChildAt(1), R.id.integral_describle_text));
	}
}
