/*
 * Drives the place-related screens under Robolectric: sharing and editing the coach card,
 * searching schools and training bases, listing and deleting pick-up addresses, choosing an
 * address on the map, and showing one address with its marker. Tests log in, build each activity,
 * and wait before asserting, using await on views, the http executor's counters or idle() until
 * replies have arrived. Server state is lists of maps from server.table, which tests read and
 * change directly, then remove again or count with mine(). Map checks render the MapView into a
 * bitmap and compare pixel colours near its centre.
 */
package com.zendabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.zendabex.AppTest;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PlacesTest extends AppTest {
	// location_tips 的颜色, 信息窗口的底色
	private static final int TIPS = 0x37474f;

	/**
	 * Takes child 0 of map_layout, so it relies on the MapView being the first child there; any
	 * other first child fails the cast.
	 */
	private static MapView map(Activity a) {
		return (MapView) ((ViewGroup) a.findViewById(R.id.map_layout)).getChildAt(0);
	}

	/**
	 * Draws the whole map into a new ARGB_8888 bitmap on every call and reads the pixel offset by
	 * dx, dy from the centre; for a 400x800 view, pixel(mv, 0, -60) reads (200, 340). Masking with
	 * 0xffffff drops alpha, so an opaque 0xff3377ff reads as 0x3377ff. The view must already have
	 * a nonzero size, since createBitmap rejects zero dimensions.
	 */
	private static int pixel(MapView mv, int dx, int dy) {
		Bitmap b = Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888);
		mv.draw(new Canvas(b));
		return b.getPixel(mv.getWidth() / 2 + dx, mv.getHeight() / 2 + dy) & 0xffffff;
	}

	/**
	 * Counts rows in the addresses table whose coachId equals the given id; rows without a coachId
	 * compare unequal and are skipped. Tests take this count first because the table may hold
	 * other rows for the same coach.
	 */
	private static int mine(String coachId) {
		int n = 0;
		for (Map<String, Object> m : server.table("addresses"))
			n += coachId.equals(m.get("coachId")) ? 1 : 0;
		return n;
	}

	@Test
	public void cardLoadsEditsAndShares() throws Exception {
		UserInfoEntity u = login();
		ShareCoachCardActivity a = Robolectric.buildActivity(ShareCoachCardActivity.class).setup().get();
		final WebView wv = (WebView) a.findViewById(R.id.share_card_webView);
		// The page loads asynchronously after setup, so the URL is read only once one has been
		// recorded.
		await(() -> shadowOf(wv).getLastLoadedUrl() != null);
		String url = shadowOf(wv).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/card?coachId=" + u.getCoach().getId()));
		a.findViewById(R.id.share_card_edit).performClick();
		assertEquals(EditCoachCardActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.share_card_share).performClick();
		// Share asks for confirmation first; after confirm() the latest alert dialog is the share
		// text, titled with the real name and ending with the card URL on its own line.
		confirm();
		ShadowAlertDialog shared = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(u.getRealName(), shared.getTitle().toString());
		assertTrue(shared.getMessage().toString().endsWith("\n" + url));
	}

	@Test
	public void schoolSearchReturnsChoiceToProfile() throws Exception {
		login();
		MyDataActivity d = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		final TextView year = (TextView) d.findViewById(R.id.nianXian_tv);
		// The year field only ends in 年 once the profile reply has been applied, which marks
		// MyData as loaded.
		await(() -> year.getText().toString().endsWith("年"));
		d.findViewById(R.id.tv_jiaXiao).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		// Built from the intent MyData started, so the search screen gets whatever extras MyData
		// attached.
		SuoSuJiaXiaoActivity s = Robolectric.buildActivity(SuoSuJiaXiaoActivity.class, i).setup().get();
		final ListView lv = (ListView) s.findViewById(R.id.lv_jiaXiaoName);
		// 打开时的两次查询 (setText 触发一次, doBusiness 一次) 先答完, 免得晚于搜索结果到达
		ThreadPoolExecutor http = http();
		await(() -> http.getActiveCount() == 0);
		((EditText) s.findViewById(R.id.et_name)).setText("顺达");
		// The single match is the row whose id is s3, which comes back in the result intent below.
		await(() -> lv.getAdapter().getCount() == 1 && "顺达驾校".equals(lv.getAdapter().getItem(0)));
		lv.performItemClick(null, 0, 0);
		assertTrue(s.isFinishing());
		Intent back = shadowOf(s).getResultIntent();
		assertEquals("s3", back.getStringExtra(SuoSuJiaXiaoActivity.jiaXiao_Id));
		// Robolectric doesn't deliver results between activities, so the search result is handed
		// back to MyData by hand.
		shadowOf(d).receiveResult(i, Activity.RESULT_OK, back);
		assertEquals("顺达驾校", text(d, R.id.tv_jiaXiao));
	}

	@Test
	public void schoolListFollowsAReplyWithAnEntryLackingItsId() throws Exception {
		login();
		SuoSuJiaXiaoActivity s = Robolectric.buildActivity(SuoSuJiaXiaoActivity.class).setup().get();
		final ListView lv = (ListView) s.findViewById(R.id.lv_jiaXiaoName);
		// The table holds three schools at the start.
		await(() -> lv.getCount() == 3);
		// A school row with a name but no id; it is removed in finally so later tests see the
		// original three schools.
		Map<String, Object> odd = map("name", "顺达分校");
		server.table("schools").add(odd);
		try {
			((EditText) s.findViewById(R.id.et_name)).setText("顺达");
			await(() -> lv.getAdapter().getCount() == 1);
			// 列表控件知道的行数与数据一致
			assertEquals(1, lv.getCount());
		} finally {
			server.table("schools").remove(odd);
		}
	}

	@Test
	public void trainingBaseSearchReturnsChoice() throws Exception {
		login();
		// DATA_KEY presets the search text, so the screen searches 西区 as soon as it opens and
		// exactly one base matches.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TrainingBaseActivity.class)
				.putExtra(TrainingBaseActivity.DATA_KEY, "西区");
		TrainingBaseActivity t = Robolectric.buildActivity(TrainingBaseActivity.class, i).setup().get();
		final ListView lv = (ListView) t.findViewById(R.id.trainingbase_listview);
		await(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		Intent back = shadowOf(t).getResultIntent();
		assertEquals("西区训练基地", back.getStringExtra(TrainingBaseActivity.jidi_Name));
		assertEquals("b2", back.getStringExtra(TrainingBaseActivity.jidi_Id));
	}

	@Test
	public void closingAnOlderScreenKeepsTheNewerOnesSearch() throws Exception {
		login();
		ActivityController<TrainingBaseActivity> older = Robolectric.buildActivity(TrainingBaseActivity.class).setup();
		ThreadPoolExecutor http = http();
		// Waits for the older screen's opening queries, so afterwards the only request in flight
		// is the newer screen's.
		await(() -> http.getActiveCount() == 0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TrainingBaseActivity.class)
				.putExtra(TrainingBaseActivity.DATA_KEY, "西区");
		TrainingBaseActivity t;
		// 替身服务器先不应答: 新界面的查询还没回来时关掉先开的界面, 等它的取消做完
		synchronized (server) {
			t = Robolectric.buildActivity(TrainingBaseActivity.class, i).setup().get();
			// Snapshot taken just before destroying the older screen; while the lock is held the
			// newer query can't finish, so a rise in the count shows the older screen's teardown
			// work has run.
			final long done = http.getCompletedTaskCount();
			older.pause().stop().destroy();
			await(() -> http.getCompletedTaskCount() > done);
		}
		final ListView lv = (ListView) t.findViewById(R.id.trainingbase_listview);
		// Once the lock is released the newer query is answered, and its single row shows that
		// closing the older screen didn't cancel it.
		await(() -> lv.getAdapter().getCount() == 1);
	}

	@Test
	public void addressListOpensMapAndDeletes() throws Exception {
		String coachId = login().getId();
		Map<String, Object> row = map("id", "adPlaces", "coachId", coachId, "address", "上海市黄浦区人民大道120号", "latitude", 31.2356,
				"longitude", 121.4806);
		synchronized (server) {
			server.table("addresses").add(row);
		}
		// Counted after the add, so n includes the new row.
		final int n = mine(coachId);
		AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.mListView);
		await(() -> lv.getAdapter().getCount() == n);
		// Scans for the added row by id because its position depends on the other rows; it runs
		// past the end and throws if the row is missing.
		int pos = 0;
		while (!"adPlaces".equals(((Address) lv.getAdapter().getItem(pos)).getId()))
			pos++;
		lv.performItemClick(null, pos, pos);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(JXAddressesActivity.class.getName(), i.getComponent().getClassName());
		// The latitude must survive the trip through the serializable extra, checked to within
		// 1e-9.
		assertEquals(31.2356, ((Address) i.getSerializableExtra("address_key")).getLatitude(), 1e-9);
		// Inflates the row at pos from the adapter and clicks its delete button; confirm() accepts
		// the prompt before the list shrinks.
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.ib_delect).performClick();
		confirm();
		await(() -> lv.getAdapter().getCount() == n - 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The server table loses the row as well, not just the list.
		assertEquals(n - 1, mine(coachId));
	}

	@Test
	public void inputSearchesTapsAndSaves() throws Exception {
		String coachId = login().getId();
		final int n = mine(coachId);
		ActivityController<AddAddressActivity> list = Robolectric.buildActivity(AddAddressActivity.class).setup();
		final ListView lv = (ListView) list.get().findViewById(R.id.mListView);
		await(() -> lv.getAdapter().getCount() == n);
		// sure_btn opens the input screen; pausing the list first lets the later resume() reload
		// it.
		list.get().findViewById(R.id.sure_btn).performClick();
		Intent i = shadowOf(list.get()).getNextStartedActivity();
		list.pause();
		AddressesInputActivity a = Robolectric.buildActivity(AddressesInputActivity.class, i).setup().get();
		// Lets pending location work run so the location point is drawn before the pixel is read.
		idle();
		MapView mv = map(a);
		// 定位点画在地图正中
		assertEquals(0x3377ff, pixel(mv, 0, 0));
		EditText et = (EditText) a.findViewById(R.id.addresses_input_et);
		et.performClick();
		a.findViewById(R.id.bt_search).performClick();
		// An empty keyword only raises a toast.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		et.setText("火车站");
		a.findViewById(R.id.bt_search).performClick();
		idle();
		// Each map tap fills the input with the address found for the tapped point; the second tap
		// replaces the first.
		mv.getMap().performClick(new LatLng(31.2559, 121.4620));
		assertEquals("上海市静安区秣陵路303号", et.getText().toString());
		mv.getMap().performClick(new LatLng(31.2470, 121.5140));
		idle();
		assertEquals("上海市浦东新区陆家嘴环路1000号", et.getText().toString());
		a.findViewById(R.id.sure_btn).performClick();
		confirm();
		// Saving needs confirm(), and the screen finishes only after the reply.
		await(() -> a.isFinishing());
		List<Map<String, Object>> all = server.table("addresses");
		// The new address is appended as the last row of the table.
		Map<String, Object> saved = all.get(all.size() - 1);
		assertEquals("上海市浦东新区陆家嘴环路1000号", saved.get("address"));
		assertEquals(31.2470, ((Number) saved.get("latitude")).doubleValue(), 1e-9);
		// Resuming the paused list reloads it, so it shows one more row than before.
		list.resume();
		await(() -> lv.getAdapter().getCount() == n + 1);
	}

	@Test
	public void inputStopsLocatingWhenClosed() throws Exception {
		// Only created, never resumed, and destroyed before idle() lets a pending location fix
		// arrive; the map's myLocationData field is then read by reflection.
		ActivityController<AddressesInputActivity> c = Robolectric.buildActivity(AddressesInputActivity.class).create();
		MapView mv = map(c.get());
		c.destroy();
		idle();
		// 关闭后到达的定位不再画到地图上
		assertNull(ReflectionHelpers.getField(mv.getMap(), "myLocationData"));
	}

	@Test
	public void jxAddressShowsMarkerAndWindow() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JXAddressesActivity.class)
				.putExtra("address_key", new Address("上海市黄浦区人民大道120号", "x", 31.2356, 121.4806));
		JXAddressesActivity a = Robolectric.buildActivity(JXAddressesActivity.class, i).setup().get();
		// The title shows the address passed in address_key.
		assertEquals("上海市黄浦区人民大道120号", text(a, R.id.top_title_tv));
		MapView mv = map(a);
		// 60 px above the centre lies over the info window, whose background is TIPS, so the
		// window is open as the screen starts.
		assertEquals(TIPS, pixel(mv, 0, -60));
		// A tap away from the marker hides the window; tapping the marker's own coordinate brings
		// it back.
		mv.getMap().performClick(new LatLng(31.26, 121.51));
		assertNotEquals(TIPS, pixel(mv, 0, -60));
		mv.getMap().performClick(new LatLng(31.2356, 121.4806));
		assertEquals(TIPS, pixel(mv, 0, -60));
	}
}
