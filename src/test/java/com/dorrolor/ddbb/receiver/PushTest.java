/*
 * Sends push broadcasts to the app inside Robolectric and checks their effects. A client-id
 * broadcast is stored in preferences and reaches the server at the next login. A payload whose
 * action is "1" reloads the open request list, and one whose action is "2" reloads the order list
 * and an open order detail. Each test adds or edits server rows and undoes that in finally,
 * because every test shares the server and its tables.
 */
package com.dorrolor.ddbb.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;
import com.zendabex.AppTest;
import com.zendabex.activity.MyOrderActivity;
import com.zendabex.activity.MyRequestActivity;
import com.zendabex.activity.OrderDetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

	/** 个推替身投递的广播 */
	private static void push(Intent extras) {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage limits delivery to this app's own receivers.
		app.sendBroadcast(extras.setAction("com.igexin.sdk.action.coach").setPackage(app.getPackageName()));
	}

	private static void payload(String action) {
		// The payload extra carries JSON bytes such as {"action":"2"}, built by plain
		// concatenation, so action must not need escaping.
		push(new Intent().putExtra("action", 10001).putExtra("payload", ("{\"action\":\"" + action + "\"}").getBytes()));
	}

	@Test
	public void clientIdIsStoredAndSentAtLogin() throws Exception {
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-push-test"));
		// The client id is stored asynchronously, so the test waits for the preference before
		// logging in.
		await(() -> "cid-push-test".equals(RuntimeEnvironment.getApplication()
				.getSharedPreferences("state_file", 0).getString("cilentId", null)));
		login();
		assertEquals("cid-push-test", user(PHONE).get("getuiCid"));
	}

	@Test
	public void requestPushRefreshesOpenRequestList() throws Exception {
		login();
		MyRequestActivity requests = Robolectric.buildActivity(MyRequestActivity.class).setup().get();
		final ListView lv = list(requests, R.id.order_listview);
		await(() -> rows(lv) > 0);
		// Counted before the new row exists, so the refresh must bring in exactly one more row.
		final int before = lv.getCount();
		// A copy of r1 with a fresh id, so the original row is left untouched.
		Map<String, Object> q = new HashMap<String, Object>(row("requests", "id", "r1"));
		q.put("id", "rPush");
		server.table("requests").add(q);
		try {
			payload("1");
			await(() -> lv.getCount() == before + 1);
		} finally {
			server.table("requests").remove(q);
		}
	}

	@Test
	public void orderPushRefreshesOrderListAndDetail() throws Exception {
		login();
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		final ListView lv = list(orders, R.id.student_lv);
		await(() -> rows(lv) > 0);
		final int before = lv.getCount();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra(OrderDetailActivity.ORDER_ID_KEY, "o1");
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		final TextView state = (TextView) detail.findViewById(R.id.tv_state);
		await(() -> state.getText().length() > 0);
		final String old = state.getText().toString();

		Map<String, Object> o1 = row("orders", "id", "o1");
		Object status = o1.get("status");
		Map<String, Object> o = new HashMap<String, Object>(o1);
		o.put("id", "oPush");
		server.table("orders").add(o);
		// row returns the live map, so this changes o1 on the server. A status of "1" or 1 becomes
		// 2L and anything else becomes 1L, so the detail's state text must change after the
		// refresh.
		o1.put("status", "1".equals(status + "") ? 2L : 1L);
		try {
			payload("2");
			// Both the list and the detail must have reloaded.
			await(() -> lv.getCount() == before + 1 && !old.equals(state.getText().toString()));
		} finally {
			server.table("orders").remove(o);
			o1.put("status", status);
		}
	}
}
