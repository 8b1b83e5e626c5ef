// Stand-in for the Getui push SDK: initialize() hands the app's push receiver a client id (action 10002); it sends no pushes.
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	private static final PushManager instance = new PushManager();
	/**
	 * A new id is made each time the process starts, while the library keeps one id per install.
	 */
	private final String clientId = UUID.randomUUID().toString().replace("-", "");

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		Intent intent = new Intent("com.igexin.sdk.action.coach");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
