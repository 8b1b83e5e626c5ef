package com.zendabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.GetCodeService;
import com.dorrolor.ddbb.services.LoginService;
import com.dorrolor.ddbb.services.RegisterService;
import com.dorrolor.https.HttpAysnResultInterface;
import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.CoachServer;

/** 测试基类: 进程内启动替身服务器, 应用的服务器地址指向它 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";
	protected static CoachServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = CoachServer.start(0);
			System.setProperty("coach.server", "http://127.0.0.1:" + server.port());
		}
	}

	/** 静态状态在测试之间不清空: 每个测试从未登录开始 */
	@Before
	public void logout() {
		MyApplication.isLogin = false;
		MyApplication.hasNewMessage = false;
		MyApplication.hasNewPay = false;
	}

	/** 让主线程处理消息, 直到条件成立 (最多 10 秒) */
	public static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** 像 LoginActivity 一样登录: 保存用户与登录状态 */
	public static UserInfoEntity login() throws Exception {
		final UserInfoRootEntity[] root = new UserInfoRootEntity[1];
		new LoginService(RuntimeEnvironment.getApplication(), 1, new HttpAysnResultInterface() {
			@Override
			public void dataCallBack(Object tag, Object result, boolean complete) {
				root[0] = (UserInfoRootEntity) result;
			}
		}).requestNet(PHONE, PASSWORD);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return root[0] != null;
			}
		});
		AppHelper.saveUserInfoObject(MyApplication.getContext(), root[0].getData());
		AppHelper.setLoginState(MyApplication.getContext(), true);
		return root[0].getData();
	}

	/** 经应用的服务注册一个新教练 (验证码取自替身短信), 返回注册应答 */
	public static UserInfoRootEntity register(String phone) throws Exception {
		final Object[] got = new Object[1];
		HttpAysnResultInterface back = (tag, result, complete) -> got[0] = result;
		Context app = RuntimeEnvironment.getApplication();
		new GetCodeService(app, 901, back).requestNet(phone, false);
		await(() -> got[0] != null);
		got[0] = null;
		new RegisterService(app, 902, back).requestNet(phone, PASSWORD, CoachServer.SMS.get(phone));
		await(() -> got[0] != null);
		return (UserInfoRootEntity) got[0];
	}

	/** 服务器上这个手机号的用户 */
	public static Map<String, Object> user(String phone) {
		for (Map<String, Object> u : server.table("users"))
			if (phone.equals(u.get("username")))
				return u;
		throw new AssertionError(phone);
	}

	/** 下一个被启动的界面的类名 */
	public static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	/** 把界面画进 target/ 下的 PNG */
	public static File snapshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
