/*
 * Broadcast receiver that acts on two kinds of push intents, chosen by the int extra action. For
 * 10001 it decodes the payload bytes as JSON and asks open screens to reload; for 10002 it stores
 * the client id in shared preferences. parseResult reads the JSON action string and, when a
 * screen's static context field is set, calls refresh or requestNet on that screen's static
 * activity field.
 */
package com.dorrolor.ddbb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zendabex.activity.MyOrderActivity;
import com.zendabex.activity.MyRequestActivity;
import com.zendabex.activity.OrderDetailActivity;
import com.dorrolor.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {
	private static final String action_request_change = "1";
	private static final String action_order_change = "2";
	private static final String action_complain_change = "3";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// getInt returns 0 when the action extra is absent, which lands in default and does
		// nothing.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			L.e("获取透传成功");
			if (payload != null) {
				// Bytes are turned into text with the platform default charset before JSON
				// parsing.
				String data = new String(payload);
				parseResult(data);
			}

			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			// 保存CID
			SharedPreferences sp = context.getSharedPreferences("state_file",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Saved under the key cilentId in the state_file preferences; commit writes
			// synchronously on the receiving thread, so the value is on disk before onReceive
			// returns.
			editor.putString("cilentId", cid);
			editor.commit();

			break;

		default:
			break;
		}
	}

	private void parseResult(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// optString gives an empty string for a missing key, so a payload without action
			// matches none of the branches below.
			String action = json.optString("action");
			String info = json.optString("info");
			String id = json.optString("id");
			if (action != null) {
				if (action_request_change.equals(action)) {
					if (MyRequestActivity.context != null){
						MyRequestActivity.activity.refresh();
					}
				} else if (action_order_change.equals(action)) {
					// An order change updates both the order list and the order detail screen,
					// each only if its static context is currently set.
					if (MyOrderActivity.context != null){
						MyOrderActivity.activity.refresh();
					}

					if (OrderDetailActivity.context != null){
						OrderDetailActivity.activity.requestNet();
					}
				} else if (action_complain_change.equals(action)) {
					// 投诉变更暂不处理
				}

			}

		} catch (JSONException e) {
			// Malformed JSON is only logged, so a bad payload leaves every screen as it was.
			L.e(e.toString());
		}
	}
}
