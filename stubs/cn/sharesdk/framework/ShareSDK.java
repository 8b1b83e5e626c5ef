// Stand-in for ShareSDK: nothing to set up, as the stand-in shares nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing here, while the library sets itself up for sharing on this call.
	 */
	public static void initSDK(Context context) {
	}
}
