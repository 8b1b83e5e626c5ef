package com.zendabex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendabex.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 报名请求, 我的请求, 订单 */
public class RequestsTest extends AppTest {

	@Test
	public void explore() throws Exception {
		login();
		ApplyRequestActivity a = Robolectric.buildActivity(ApplyRequestActivity.class).setup().get();
		for (int i = 0; i < 40; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		android.view.ViewGroup vp = (android.view.ViewGroup) a.findViewById(R.id.apply_request_viewpager);
		System.out.println("children " + vp.getChildCount());
		for (int i = 0; i < vp.getChildCount(); i++) {
			PullToRefreshListView p = (PullToRefreshListView) vp.getChildAt(i).findViewById(R.id.apply_request_listview);
			System.out.println("list " + i + " " + p.getRefreshableView().getCount());
		}
		System.out.println("remind " + ((TextView) a.findViewById(R.id.apply_request_unquote_remind)).getText());
		snapshot(a, "requests-explore");
	}
}
