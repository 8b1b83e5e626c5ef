/*
 * Base class for the Robolectric tests. It starts one in-process CoachServer per JVM, points the
 * app at it through the coach.server system property and resets login flags before each test. Its
 * static helpers log in through the app's own services, read or edit server rows and drive views,
 * dialogs and lists. They also wait on the main looper for the asynchronous HTTP callbacks that
 * most assertions depend on.
 */
package com.zendabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.GetCodeService;
import com.dorrolor.ddbb.services.LoginService;
import com.dorrolor.ddbb.services.RegisterService;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.zendabex.coach.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.CoachServer;

/** 测试基类: 进程内启动替身服务器, 应用的服务器地址指向它 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";
	/**
	 * Static, so every test class reuses the same server and its data; tests that change rows must
	 * put them back.
	 */
	protected static CoachServer server;
	/**
	 * Counts the numbers handed out by newPhone. It is never reset, so numbers stay unique for the
	 * whole run.
	 */
	private static int phones = 0;

	@BeforeClass
	public static void startServer() throws Exception {
		// The null check stops a second test class from starting another server.
		if (server == null) {
			// Port 0 lets the system pick a free port, which is read back through server.port().
			server = CoachServer.start(0);
			offline(false);
		}
	}

	/** 静态状态在测试之间不清空: 每个测试从未登录开始 */
	@Before
	public void logout() {
		// Only these three static flags are reset; this method leaves the saved user and login
		// preferences as they are.
		MyApplication.isLogin = false;
		MyApplication.hasNewMessage = false;
		MyApplication.hasNewPay = false;
	}

	/** 让主线程处理消息, 直到条件成立 (最多 10 秒) */
	public static void await(Callable<Boolean> done) throws Exception {
		// 200 rounds of 50 ms give the 10 seconds. Each round idles the main looper, so callbacks
		// posted from HTTP threads run before the condition is checked.
		for (int i = 0; i < 200; i++) {
			idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** 像 LoginActivity 一样登录: 保存用户与登录状态 */
	public static UserInfoEntity login() throws Exception {
		final UserInfoRootEntity[] root = new UserInfoRootEntity[1];
		// The lambda can only write into an effectively final holder, hence the one-element array.
		new LoginService(RuntimeEnvironment.getApplication(), 1, (tag, result, complete) -> root[0] = (UserInfoRootEntity) result)
				.requestNet(PHONE, PASSWORD);
		await(() -> root[0] != null);
		// Saves the user the server returned, as the login screen does.
		return loginAs(root[0].getData());
	}

	/** 不经登录界面登录: 保存这个用户与登录状态 */
	public static UserInfoEntity loginAs(UserInfoEntity user) {
		AppHelper.saveUserInfoObject(MyApplication.getContext(), user);
		AppHelper.setLoginState(MyApplication.getContext(), true);
		return user;
	}

	/** 不经登录界面, 以服务器上这个手机号的用户登录 */
	public static UserInfoEntity loginAs(String phone) {
		// server.signIn returns the user's JSON, which Gson turns into the entity without any
		// request through the app.
		return loginAs(new Gson().fromJson(server.signIn(phone), UserInfoEntity.class));
	}

	/** 一个没用过的手机号: prefix 后接本次运行的序号 */
	public static String newPhone(String prefix) {
		// With the prefix "1370000", the first call gives "13700001000" and the next
		// "13700001001": 11 digits starting with 1.
		return prefix + (1000 + phones++);
	}

	/** 经应用的服务注册一个新教练 (验证码取自替身短信), 返回注册应答 */
	public static UserInfoRootEntity register(String phone) throws Exception {
		final Object[] got = new Object[1];
		HttpAysnResultInterface back = (tag, result, complete) -> got[0] = result;
		Context app = RuntimeEnvironment.getApplication();
		new GetCodeService(app, 901, back).requestNet(phone, false);
		await(() -> got[0] != null);
		// Cleared so that the second wait is for the register answer, not the code answer still in
		// the slot.
		got[0] = null;
		// The code is read from CoachServer.SMS, where the server records the code for this phone.
		new RegisterService(app, 902, back).requestNet(phone, PASSWORD, CoachServer.SMS.get(phone));
		await(() -> got[0] != null);
		return (UserInfoRootEntity) got[0];
	}

	/** 服务器上这个手机号的用户 */
	public static Map<String, Object> user(String phone) {
		return row("users", "username", phone);
	}

	/** 服务器表里 key 等于 value 的那一行 */
	public static Map<String, Object> row(String table, String key, Object value) {
		// A linear scan that returns the live map, so changes to it change the server's data.
		// value.equals needs the same type, so "o1" never matches a Long.
		for (Map<String, Object> m : server.table(table))
			if (value.equals(m.get(key)))
				return m;
		// The message names the table, key and value, so a missing row shows in the failure.
		throw new AssertionError(table + " " + key + "=" + value);
	}

	/** 由 键, 值, 键, 值 ... 组成的一行数据 */
	public static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException.
		// LinkedHashMap keeps the given order.
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** down 时应用的服务器地址指向没有接口的路径: 每个请求都答 404, 像网络失败一样走失败的回调 */
	public static void offline(boolean down) {
		// While down, requests hit the same server but get 404, so the app's failure path runs
		// without a real network error.
		System.setProperty("coach.server", "http://127.0.0.1:" + server.port() + (down ? "/down" : ""));
	}

	/** AsyncHttpHelper 发请求的线程池 */
	public static ThreadPoolExecutor http() {
		// Reads AsyncHttpHelper's private static client by reflection and returns the pool its
		// requests run on.
		return (ThreadPoolExecutor) ((AsyncHttpClient) ReflectionHelpers.getStaticField(AsyncHttpHelper.class, "client"))
				.getThreadPool();
	}

	/** 替身服务器上这个路径的地址 */
	public static String url(String path) {
		return System.getProperty("coach.server") + path;
	}

	/** 让主线程处理完眼下的消息 */
	public static void idle() {
		// Runs only what is already queued; work posted later needs another idle or await.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等到最新的提示是 text */
	public static void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 点一下 view, 返回最新的提示 */
	public static String toastAfter(View view) {
		view.performClick();
		// Reads the latest toast right after the click, so it suits only toasts shown
		// synchronously; if no new toast appeared, it returns an older one.
		return ShadowToast.getTextOfLatestToast();
	}

	/** 点最新对话框的这个按钮 */
	public static void choose(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets work posted by the button's handler run before the caller checks anything.
		idle();
	}

	/** 按最新对话框的确认 */
	public static void confirm() {
		choose(DialogInterface.BUTTON_POSITIVE);
	}

	/** 最新弹出的 PopupWindow */
	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** root 里这个文字控件的文字 */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 界面里这个文字控件的文字 */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** 在这个文字控件里填写 text */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** root 里的列表 (下拉刷新控件取其中的 ListView) */
	public static ListView list(View root, int id) {
		View v = root.findViewById(id);
		// For a PullToRefreshListView the inner ListView is returned, so counts and headers refer
		// to the real list.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** 界面里的列表 */
	public static ListView list(Activity activity, int id) {
		return list(activity.getWindow().getDecorView(), id);
	}

	/** 列表里的数据行数 (不含头部和下拉刷新的头尾) */
	public static int rows(ListView list) {
		// For example, a count of 12 with one header and one footer gives 10 data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 像 PullToRefresh 库一样调用列表登记的 OnRefreshListener2: 下拉刷新或上拉加载更多 */
	public static void pull(View root, int id, boolean down) {
		PullToRefreshListView p = (PullToRefreshListView) root.findViewById(id);
		// The listener is read by reflection from the library's private field and called directly,
		// instead of simulating a pull gesture.
		OnRefreshListener2<ListView> l = ReflectionHelpers.getField(p, "mOnRefreshListener2");
		if (down)
			l.onPullDownToRefresh(p);
		else
			l.onPullUpToRefresh(p);
	}

	/** 登录失效时上拉一次 (服务器答 "登录已失效"), 之后换回 me 原来的 token */
	public static void pullUpWhileLoggedOut(UserInfoEntity me, View root, int id) throws Exception {
		String token = me.getAccessToken();
		// Saved so that the stored user carries the expired token during the pull. The real token
		// is then put back into me and saved again.
		me.setAccessToken("expired");
		AppHelper.saveUserInfoObject(MyApplication.getContext(), me);
		pull(root, id, false);
		awaitToast("登录已失效，请重新登录");
		me.setAccessToken(token);
		AppHelper.saveUserInfoObject(MyApplication.getContext(), me);
	}

	/** 一张相册/相机里的照片 (JPEG) */
	public static File photo(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff33aa66);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** 点开选图弹框, 从相册选一张图, 把相册的结果交回界面 */
	public static void pickFromGallery(Activity activity, View trigger) throws Exception {
		trigger.performClick();
		// The click opens the picture-choice popup, whose gallery entry starts the pick intent
		// checked below.
		popup().getContentView().findViewById(R.id.system_select_picture).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// nanoTime keeps file names distinct between calls.
		File f = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".jpg"));
		// Delivers RESULT_OK with the file's Uri as if the gallery had answered the pick.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** 下一个被启动的界面的类名 */
	public static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity takes the intent off the queue, so each call reports the next
		// started screen. Explicit intents give the simple class name after the last dot; implicit
		// ones give their action.
		return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	/** 把界面画进 target/ 下的 PNG */
	public static File snapshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1×1, because a bitmap cannot have zero width or height, which a view not yet
		// laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// Written relative to the working directory.
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
