/*
 * Drives the home screen: a paged banner carousel loaded from the server, a rotatable four-entry
 * circular menu, a first-run guide overlay, message dots and an update prompt. onCreate finds the
 * views and wires the listeners, then initData starts the carousel and intention-student HTTP
 * posts, a silent auto-login, a broadcast receiver and an update check. Carousel pages are built
 * by setItemView into advViews and shown through MyAdapter, while ScrollTask, posting through the
 * main-thread Handler, forces the pager to page 2 every ten seconds. Login and update replies come
 * back through dataCallBack and requestComplete, which set the shared MyApplication flags and the
 * top-right dot. Download broadcasts drive a progress notification and, when the download
 * finishes, an install intent.
 */
package com.zendabex.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.zendabex.app.update.AppUpdateHelper;
import com.zendabex.app.update.DownAppFile;
import com.zendabex.utils.StringUtil;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.LoginService;
import com.dorrolor.ddbb.view.CircleMenuLayout;
import com.dorrolor.ddbb.view.RotateImageView;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.https.HttpInterface;
import com.dorrolor.https.JSONParser;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.ImageLoader;
import com.dorrolor.utils.L;
import com.dorrolor.utils.PackageUtil;
import com.dorrolor.utils.ScreenUtils;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for pager changes, clicks and both network callback interfaces, which
 * is why LoginService and AppUpdateHelper are handed this.
 */
public class MainActivity extends MBaseActivity implements
		OnPageChangeListener, OnClickListener, HttpInterface ,HttpAysnResultInterface{
	private Context mContext;
	/**
	 * Created anew in onStart and shut down in onStop; a new instance is needed each start because
	 * a shut-down executor rejects further tasks.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	private List<View> advViews;
	private ViewPager mViewPager;
	private MyAdapter mPagerAdater;

	/**
	 * Index of the dot currently highlighted; starts at 0 to match initDots, which focuses the
	 * first dot, and onPageSelected unfocuses it before focusing the new one.
	 */
	private int oldPosition = 0;

	private int bottom_position = 1;

	private int pxY = 0;

	private TextView tv_version;
	private ImageView user_icon;
	private FrameLayout yindao_layout;

	/**
	 * Time in ms of the last back press that showed the exit toast; being 0 at start, the first
	 * press always shows the toast.
	 */
	private long frist_time = 0;
	private ImageView yinDao;
	private ImageButton tiaoGuo_bt;
	private ImageButton login_bt;

	SharedPreferences sp;
	SharedPreferences.Editor edit;

	/**
	 * Set true once the user opens MyRoomActivity from here, so onResume keeps msgDot hidden even
	 * while the MyApplication flags are still set; reset to false only in initData.
	 */
	private boolean hasRead;
	private ImageView msgDot;

	private Notification.Builder builder;
	private NotificationManager notificationManager;

	/**
	 * createNotification and publishProgress both post under this one ID, so each progress update
	 * replaces the initial notification instead of adding a new one.
	 */
	private static final int DOWN_APK_NOTIFICATION_ID = 100; // 下载通知栏ID

	// 中间方向盘
	private CircleMenuLayout mCircleMenuLayout;
	private ImageView center_iv;
	private TextView center_title;
	private ImageView centerMsgDot;
	private RotateImageView fxp_iv;
	private List<View> dots;

	// 四个菜单的文字
	private String[] mItemTexts = new String[] { "帮助", "我的学员", "我的名片",
			"报名请求" };

	// 四个菜单对应的图标
	private int[] mItemImgs = new int[] { R.drawable.bang_zhu,
			R.drawable.my_student, R.drawable.ic_wodemingpian,
			R.drawable.baoming_require };

	/**
	 * The center area of the wheel; tapping it opens the intention-student list and clears
	 * centerMsgDot.
	 */
	private LinearLayout center_dot_layout;

	/**
	 * Container for the carousel indicator dots; lp is the one layout shared by every dot.
	 */
	private LinearLayout ll;
	private List<Map<String, Object>> advList;
	private LinearLayout.LayoutParams lp;

	/**
	 * Target page written by ScrollTask on the executor thread and read by the handler on the UI
	 * thread.
	 */
	private int currentItem = 0;

	/**
	 * Built during construction on the main thread, so handleMessage runs there; ViewPager must be
	 * touched from the UI thread, not from the executor thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(currentItem);
		}

	};
	/**
	 * Approved-user records taken from the second carousel item; page 1 rotates through them, one
	 * per selection.
	 */
	private List<Map<String, String>> userObjList1;
	/**
	 * Index into userObjList1; setItemView first shows entry 0, and each selection of page 1
	 * advances and wraps it, so with three records successive selections show 1, 2, 0, 1.
	 */
	private int mIndex;


	// -------------------------------------------------
	private long interval_time = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mContext = this;
		PushManager.getInstance().initialize(getApplicationContext());
		// initView must run first, since addListener and initData dereference the view fields it
		// fills.
		initView(); // 获取组件
		addListener(); // 添加监聼
		initData();
	}
	private void initView() {

		center_dot_layout = (LinearLayout) findViewById(R.id.center_layout);
		// 得到控件
		fxp_iv = (RotateImageView) findViewById(R.id.fangxiangpan);
		center_iv = (ImageView) findViewById(R.id.fxp_center_iv);
		centerMsgDot = (ImageView) findViewById(R.id.fxp_center_msgDot);
		center_title = (TextView) findViewById(R.id.fxp_center_tv);
		tv_version = (TextView) findViewById(R.id.tv_version);
		user_icon = (ImageView) findViewById(R.id.top_right_icon);

		// 广告部分
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

		ll = (LinearLayout) findViewById(R.id.dots);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pixel margins of 10 left, top and right with 0 bottom, spacing the dots apart.
		lp.setMargins(10, 10, 10, 0);
		tiaoGuo_bt = (ImageButton) findViewById(R.id.tiaoduo_bt);
		login_bt = (ImageButton) findViewById(R.id.login_bt);
		yindao_layout = (FrameLayout) findViewById(R.id.yindao_layout);
		yinDao = (ImageView) findViewById(R.id.iv_yindao);

		msgDot = (ImageView) findViewById(R.id.top_right_message_dot);

	}

	private void addListener() {

		mViewPager.setOnPageChangeListener(this);
		user_icon.setOnClickListener(this);
		center_dot_layout.setOnClickListener(this);
		tiaoGuo_bt.setOnClickListener(this);
		login_bt.setOnClickListener(this);
		yinDao.setOnClickListener(this);

	}
	/**
	 * Retries the global config request only when MyApplication records that the earlier attempt
	 * failed.
	 */
	public void  getConfigAgain(){
		if (!MyApplication.isSuccess) { // 获取全局参数不成功
			MyApplication.getInstance().getGlobalConfigParams();
		}
	}

	/**
	 * Logs in silently only when auto-login is enabled and at least two stored entries exist; the
	 * first two entries go to requestNet, and the reply arrives in dataCallBack under LOGIN_TAG.
	 */
	private void autoLogin() {
		if (AppHelper.isAutoLogin(MainActivity.this)) {
			List<String> list = AppHelper.getPasswd(MainActivity.this);
			if (list.size() >= 2) {
				new LoginService(MainActivity.this, HttpTagConstantUtils.LOGIN_TAG, this).requestNet(list.get(0), list.get(1));
			}
		}

	}
	private void initData() {
		hasRead = false;
		// Must exist before the async carousel reply reaches setItemView, which appends to it.
		advViews = new ArrayList<View>();
		// viewPager广告数据设置
		getViewPagerItemImages();
		// 去得意向学员的个数
		
		getIntentionStudentPoint();
		
		
		
		sp = getSharedPreferences("state_file", MODE_PRIVATE);
		// The guide shows while "main_yindao" is absent or true; the skip and login buttons commit
		// false, so it appears only until first dismissed.
		boolean isFrist = sp.getBoolean("main_yindao", true);

		if (isFrist) {
			Bitmap loadBitmap = ImageLoader.getInstance(this).loadBitmap(this,
					R.drawable.main_yindao);
			yinDao.setImageBitmap(loadBitmap);
			yindao_layout.setVisibility(View.VISIBLE);
		}
		// 初始化推送服务
		PushManager.getInstance().initialize(this.getApplicationContext());
		// Any base URL other than this fixed production address gets a " T" suffix on the version
		// label, so such builds are visibly marked.
		if(AsyncHttpHelper.getAbsoluteUrl("").equals("https://api.example/jiaxiaoweb/webservice")){
			tv_version.setText(PackageUtil.getVersionName(this));
		}else{
			tv_version.setText(PackageUtil.getVersionName(this) + " T");
		}
		

		fxp_iv.setImageDrawable(getResources().getDrawable(
				R.drawable.fxp_with_bg));
		autoLogin();
		mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.id_menulayout);
		// Icons and texts are paired by array index, so both arrays must keep the same length and
		// order.
		mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);

		mCircleMenuLayout
				.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {

					public void itemClick(View view, int pos) {
						// pos is the menu index; MENU_SHARE is 2 and MENU_REQUIRE is 3, matching
						// the array order of card then requests.
						switch (pos) {
						case MENU_HELP:
							startHelpActivity();
							break;
						case MENU_STUDENT:
							startStudent();
							break;
						case MENU_SHARE:
							startShare();
							break;
						case MENU_REQUIRE:
							startRequire();
							break;

						}
					}

					public void itemCenterClick(View view) {
					}
				});

		mCircleMenuLayout
				.setOnAngleChangeListener(new CircleMenuLayout.OnAngleChangeListener() {

					@Override
					public void angleChange(double angle) {

						// Turns the steering-wheel image by the same angle as the menu, keeping
						// the two in step.
						fxp_iv.RatateView(angle);
					}
				});

		mCircleMenuLayout
				.setOnSelectItemChangeListener(new CircleMenuLayout.OnSelectItemListener() {

					@Override
					public void selectItemChange(int position) {

					}
				});
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity, through stop and restart.
		broad = new MyBroadcastReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.dorrolor.action");
		registerReceiver(broad, myIntentFilter);
		
		checkUpdate();
	}

	private void checkUpdate() {
		// The reply carries state, upgradestate and packageurl fields, which requestComplete
		// parses.
		AppUpdateHelper helper = new AppUpdateHelper(this, this);
		helper.checkUpdate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broad);
	}

	/**
	 * Builds one 20x20 dot per advList entry with the first one focused; with null or empty data
	 * it returns early and leaves dots unset.
	 */
	public void initDots() {
		if (advList == null || advList.isEmpty()) {
			return ;
		}

		dots = new ArrayList<View>();

		for (int i = 0; i < advList.size(); i++) {

			TextView dot = new TextView(this);
			dot.setBackgroundResource(R.drawable.dot_unfocus);
			if (i == 0)
				dot.setBackgroundResource(R.drawable.dot_focused);
			dot.setWidth(20);
			dot.setHeight(20);
			dot.setLayoutParams(lp);
			dots.add(dot);
			ll.addView(dot);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

	}

	@Override
	protected void onResume() {
		// Slides start 1 s after resume and repeat every 10 s on the executor made in onStart, so
		// onStart must have run first.
		super.onResume();
		// 当Activity显示出来后，每N秒切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 10,
				TimeUnit.SECONDS);

		// Hidden first, then shown only when a new message or payment exists and the user has not
		// opened the room since initData.
		msgDot.setVisibility(View.GONE);
		if ((MyApplication.hasNewMessage || MyApplication.hasNewPay)
				&& !hasRead) {
			msgDot.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onStop() {
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		// Shutdown ends the repeating slide while the screen is hidden; onStart replaces the
		// executor before the next onResume schedules again.
		super.onStop();
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	// 当新的页面被选中时调用
	public void onPageSelected(final int position) {
		// 设置底部小点选中状态
		dots.get(oldPosition).setBackgroundResource(R.drawable.dot_unfocus);
		// Relies on dots and advViews sharing advList's indices; initDots must have run before any
		// page is selected.
		dots.get(position).setBackgroundResource(R.drawable.dot_focused);
		oldPosition = position;

		View mview = advViews.get(position);
		
		// Concatenation turns a missing value into the text "null", so only an exact "1" enables
		// the page for clicks.
		final String onclickTag = "" + advList.get(position).get("onclickTag");
		if("1".equals(onclickTag)){
			mview.setEnabled(true);
		}else{
			mview.setEnabled(false);
		}
		
		// Replaced on every selection; the captured position gives tagId position + 1, so page 0
		// sends 1, and users who are not logged in go to login.
		mview.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// 判断用户是否登录
				if(AppHelper.isLogin(mContext)){
					Bundle bundle = new Bundle();
					bundle.putInt("tagId", position + 1);
					ActivityUtils.to(mContext, ActivityDetailActivity.class, bundle);
				}else{
					ActivityUtils.to(mContext, LoginActivity.class);
				}
				
			}
			
		});

		// Only page 1 with records rotates names; each time the page is selected, the shown record
		// advances by one.
		if(position == 1 && userObjList1 != null && !userObjList1.isEmpty()){
			++mIndex;
			if (mIndex >= userObjList1.size()) {
				mIndex = 0;
			}
			// 通过获取视图对象来从里面找出子视图
			TextView text4 = (TextView)mview.findViewWithTag("text4");
			// The views are found by the string tags set in setItemView, because the pages are
			// built from a layout and held only in advViews.
			TextView text5 = (TextView)mview.findViewWithTag("text5");
			if (text4 != null) {
				text4.setText(userObjList1.get(mIndex).get("coachName"));
			}
			if (text5 != null) {
				if (StringUtil.isNullString(userObjList1.get(mIndex).get("studentName"))) {
					// Keeps characters 0 to 2, inserts "****", then characters 8 and 9, so
					// "01234567890" becomes "012****89"; the phone value needs at least 10
					// characters.
					String maskedPhone = userObjList1.get(mIndex).get("studentPhone").substring(0, 3) + "****" + userObjList1.get(mIndex).get("studentPhone").substring(8, 10);
					text5.setText(maskedPhone);
				} else {
					text5.setText(userObjList1.get(mIndex).get("studentName"));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tiaoduo_bt:
			// commit writes synchronously, so the guide stays dismissed on the next launch even if
			// the app exits right away.
			edit = sp.edit();
			edit.putBoolean("main_yindao", false);
			edit.commit();
			yindao_layout.setVisibility(View.GONE);

			break;
		case R.id.center_layout:

			startIntentionStudent();

			break;
		// Dismisses the guide like the skip button, then opens the room when logged in or the
		// login screen otherwise.
		case R.id.login_bt:
			edit = sp.edit();
			edit.putBoolean("main_yindao", false);
			edit.commit();
			yindao_layout.setVisibility(View.GONE);
			if (AppHelper.isLogin(this)) {
				startActivity(new Intent(this, MyRoomActivity.class));
				// Marks messages as seen so the onResume after returning keeps msgDot hidden.
				hasRead = true;
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			yindao_layout.setVisibility(View.GONE);

			break;

		case R.id.top_right_icon:

			if (AppHelper.isLogin(this)) {
				startActivity(new Intent(this, MyRoomActivity.class));
				hasRead = true;
			} else {
				ActivityUtils.to(this, LoginActivity.class);
			}
			break;

		}
	}

	/**
	 * 
	 * 定时切换到第3页广告
	 */
	private class ScrollTask implements Runnable {

		/**
		 * Always targets page 2 rather than advancing, so every tick returns the carousel to the
		 * third page.
		 */
		public void run() {
			synchronized (mViewPager) {
				currentItem = 2;
				// Sends an empty message; the handler applies currentItem on the UI thread.
				handler.obtainMessage().sendToTarget();
			}

		}

	}

	/**
	 * Serves the prebuilt advViews one per page; instantiateItem returns the view itself, so
	 * isViewFromObject can compare by identity.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return advViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(advViews.get(position));
			return advViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(advViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/** 启动意向学员 */
	private void startIntentionStudent() {
		ActivityUtils.to(mContext, IntentionStudentActivity.class);
		// INVISIBLE keeps the dot's layout space while hiding it after the list is opened.
		centerMsgDot.setVisibility(View.INVISIBLE);
	}

	// 报名请求
	public void startRequire() {
		// Login-gated: signed-out users are sent to LoginActivity instead.
		if (AppHelper.isLogin(this)) {
			ActivityUtils.to(this, ApplyRequestActivity.class);
		} else {
			ActivityUtils.to(this, LoginActivity.class);
		}
	}

	// 我的学员
	public void startStudent() {
		if (AppHelper.isLogin(this)) {
			ActivityUtils.to(this, MyStudentActivity1.class);
		} else {
			ActivityUtils.to(this, LoginActivity.class);
		}
	}

	private void startHelpActivity() {
		// The only menu entry with no login check.
		ActivityUtils.to(this, HelpListActivity.class);
	}

	// 我的名片
	public void startShare() {
		if (AppHelper.isLogin(this)) {
			ActivityUtils.to(this, ShareCoachCardActivity.class);
		} else {
			ActivityUtils.to(this, LoginActivity.class);
		}

	}

	/**
	 * Positions of the circular menu entries, matching the order of mItemTexts and mItemImgs.
	 */
	private static final int MENU_HELP = 0;
	private static final int MENU_STUDENT = 1;
	private static final int MENU_REQUIRE = 3;
	private static final int MENU_SHARE = 2;

	// 下载进度的广播接收器
	MyBroadcastReceiver broad;

	/**
	 * Back must be pressed twice within 1500 ms to finish: a press at 10000 ms shows the toast,
	 * one at 11200 ms (gap 1200) finishes, and one at 12000 ms (gap 2000) would show the toast
	 * again; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 重写返回键的方法

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 如果系统时间 减去 上一次按返回键时间 大于 间隔时间：说明间隔了1.5秒
			if ((System.currentTimeMillis() - frist_time) > interval_time) {
				// 内容
				Toast.makeText(this, "在按一次退出应用", Toast.LENGTH_SHORT).show();
				// 初始化 第一次按返回键的时间
				frist_time = System.currentTimeMillis();

			} else {

				// 退出应用
				finish();
			}

			return true;

		} else {

			// 触发系统自身的返回键
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void requestComplete(int tag, Object result, boolean isSuccess) {
		// Failed requests are ignored; any parse error, missing key or bad cast is caught below
		// and only logged.
		if (isSuccess) {
			try {
				Log.e("tag", JSONParser.parse(result.toString()).toString());
				final Map<String, Object> rootMap = JSONParser.parse(result
						.toString());

				// 返回码正确

				if ((Integer) rootMap.get("errorCode") == 0) {
					final Map<String, Object> dataMap = (Map<String, Object>) rootMap
							.get("data");
					
					// updatetip: 更新提示文字
					// packageurl: 升级包下载地址
					// upgradestate:select 升级提示，mandatory 强制更新
					// state 1:升级
					if ((Integer) dataMap.get("state") == 1) {
						Log.e("tag", dataMap.get("upgradestate").toString());

						if ("mandatory".equals(dataMap.get("upgradestate")
								.toString())) {

							DialogUtil.createDialogCallback(mContext, "升级提示",
									dataMap.get("updatetip").toString(), "立即升级",
									"取消", new DialogUtil.MyDialogListener() {
										@Override
										public void onClickPositive() {
											DownAppFile mDownAppFile = new DownAppFile(
													mContext);
											mDownAppFile.downFile(dataMap.get(
													"packageurl").toString());
											// Shows the 0% notification that later progress
											// broadcasts update.
											createNotification();
										}

										@Override
										public void onClickNegative() {
											// Ends the whole process, so the user cannot go on
											// without updating.
											System.exit(0);
										}
									});

						} else if (dataMap.get("upgradestate").toString()
								.equals("select")) {// 让用户选择是否升级

							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setTitle("升级提示");
							builder.setMessage(dataMap.get("updatetip")
									.toString());
							builder.setPositiveButton("立即升级",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											DownAppFile mDownAppFile = new DownAppFile(
													MainActivity.this);
											mDownAppFile.downFile(dataMap.get(
													"packageurl").toString());
											createNotification();
										}
									});

							builder.setNegativeButton("以后再说",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

										}
									});

							builder.create().show();

						}

					}
				}
			} catch (Exception e) {
				L.e(e.toString());

			}

		}

	}

	/**
	 * 发送下载进度通知
	 * 
	 * @param progress
	 */
	private void publishProgress(int progress) {
		// Max is 100, so progress is taken as a percentage; builder and notificationManager are
		// set only in createNotification, which must have run first.
		builder.setProgress(100, progress, false);

		notificationManager.notify(DOWN_APK_NOTIFICATION_ID, builder.build());

	}

	/**
	 * 安装程序
	 */
	private void installApk(String filePath) {

		// Installs only when the file exists and sits directly in the app's external files
		// directory, or the internal one when external storage is unavailable; "/d/files/a.apk"
		// passes only if dir is "/d/files".
		File apkFile = new File(filePath);
		// 只安装本应用下载目录里的安装包 (DownAppFile 的保存位置)
		File dir = getExternalFilesDir(null);
		if (dir == null)
			dir = getFilesDir();
		if (apkFile.exists() && apkFile.equals(new File(dir, apkFile.getName()))) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Needed because the receiver's context may start the install outside the current task
			// stack.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A file URI with the APK MIME type lets the system package installer handle it.
			i.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
		}

	}

	private void createNotification() {

		// Sets the fields publishProgress depends on, so it must run before any progress broadcast
		// is handled.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker("开始下载安装文件.....");
		builder.setContentTitle("正在下载文件");
		builder.setProgress(100, 0, false);
		notificationManager.notify(DOWN_APK_NOTIFICATION_ID, builder.build());
	}

	// 广播的内部类
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The "com.dorrolor.action.key" extra selects the event: progress updates the
			// notification, finish starts installation.
			if ("com.dorrolor.action".equals(intent.getAction())) {
				String str = intent.getStringExtra("com.dorrolor.action.key");
				Log.e("tag", "str = " + str);
				if (intent.getStringExtra("com.dorrolor.action.key").equals(
						"com.dorrolor.action.progress")) {
					int progress = intent.getIntExtra(
							"progress_key", -1);
					Log.e("tag", "progress = " + progress);
					// -1 is the default when no progress extra was sent, so such broadcasts are
					// ignored.
					if (progress != -1) {
						publishProgress(progress);
					}

				} else if (intent.getStringExtra("com.dorrolor.action.key")
						.equals("com.dorrolor.action.finish")) {
					String filePath = intent
							.getStringExtra("finish_key");
					Log.e("tag", "finish = " + filePath);
					installApk(filePath);
				}
			}
		}

	}




	public void dataCallBack(Object tagObject, final Object result, boolean complete) {

		// 自动登录的返回结果
		if (complete) {
			// Only completed calls are handled, and only the login tag; the cast assumes tags are
			// Integers.
			switch ((Integer) tagObject) {
			case HttpTagConstantUtils.LOGIN_TAG:

				UserInfoRootEntity data = (UserInfoRootEntity) result;

					if (data.getErrorCode() == 0) {

						int pointId = AppHelper.getMessagePoints(mContext, "pointId");
						int payPoint = AppHelper.getMessagePoints(mContext, "payPoint");
						
						UserInfoEntity entity = data.getData();
						int currentPointId = entity.getPointId();
						// Compares the server's counter with the stored one, e.g. stored 5 and
						// server 7 sets hasNewMessage; the same rule applies to payPoint.
						if (currentPointId > pointId) {
							MyApplication.hasNewMessage = true;
						} else {
							MyApplication.hasNewMessage = false;
						}
						if (entity.getPayPoint() > payPoint) {
							MyApplication.hasNewPay = true;
						} else {
							MyApplication.hasNewPay = false;
						}
						// Unlike onResume, this ignores hasRead and shows the dot whenever either
						// flag is set.
						msgDot.setVisibility(View.GONE);
						if (MyApplication.hasNewMessage || MyApplication.hasNewPay) {
							msgDot.setVisibility(View.VISIBLE);
						}

						AppHelper.saveUserInfoObject(this, entity);
						// The server counters are kept in MyApplication, not written over the
						// stored ones, so the dot stays until they are saved elsewhere.
						MyApplication.newMessagePoint = entity.getPointId();
						MyApplication.newPayPoint = entity.getPayPoint();
						AppHelper.setLoginState(this, true);// 设置登录

						
					} else {
						ToastUtil.showNormalToast(this, "登录失败");
					}
				break;

			default:
				break;
			}

		}

	}

	private void getViewPagerItemImages(
			) {
		// Sends no parameters; any failure is ignored and the carousel stays empty.
		RequestParams httpParams = new RequestParams();
		AsyncHttpHelper.post(mContext, R.string.get_index_picture, httpParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] body) {
						try {
							JSONObject rootMap = new JSONObject(
									new String(body));

							// errorCode 0 and a data value other than an empty string mean items
							// exist; otherwise nothing is built.
							if ((Integer) rootMap.get("errorCode") == 0) {
								if (!"".equals(rootMap.get("data"))) {

									advList = new ArrayList<Map<String, Object>>();
									JSONArray dataArray = rootMap
											.getJSONArray("data");
									for (int i = 0; i < dataArray.length(); i++) {
										Map<String, Object> objMap = new HashMap<String, Object>();
										JSONObject dataObject = dataArray
												.getJSONObject(i);
										String picture = dataObject
												.getString("picture");
										String onclickTag = dataObject
												.getString("onclickTag");
										objMap.put("picture", picture);
										objMap.put("onclickTag", onclickTag);
										// Item 0 carries three plain strings, item 1 three lists
										// of user records, and item 2 a urlPath read from
										// authPassedThree; setItemView casts to match.
										if (i == 0) {
											String text1 = dataObject
													.getString("authPassedOne");
											String text2 = dataObject
													.getString("authPassedTwo");
											String text3 = dataObject
													.getString("authPassedThree");
											objMap.put("text1", text1);
											objMap.put("text2", text2);
											objMap.put("text3", text3);
										} else if (i == 1) {// 第二张图片接口
											// 审核通过用户1
											if (StringUtil
													.isNotNullString(dataObject.getString("authPassedOne"))) {
												JSONArray textArr1 = dataObject
														.getJSONArray("authPassedOne");

												// Only the first list is kept in a field, since page
												// 1's rotation uses that list alone.
												userObjList1 = new ArrayList<Map<String, String>>();
												for (int d = 0; d < textArr1
														.length(); d++) {
													Map<String, String> userObjMap1 = new HashMap<String, String>();
													JSONObject textObj1 = textArr1
															.getJSONObject(d);
													userObjMap1.put(
															"coachName",
															textObj1.getString("coachName"));
													userObjMap1.put(
															"coachPhone",
															textObj1.getString("coachPhone"));
													userObjMap1
															.put("studentName",
																	textObj1.getString("studentName"));
													userObjMap1
															.put("studentPhone",
																	textObj1.getString("studentPhone"));
													userObjList1
															.add(userObjMap1);
												}
												objMap.put("text1", userObjList1);
											}
											// 审核通过用户2
											if (StringUtil
													.isNotNullString(dataObject
															.getString("authPassedTwo"))) {
												JSONArray textArr2 = dataObject
														.getJSONArray("authPassedTwo");
												List<Map<String, String>> userObjList2 = new ArrayList<Map<String, String>>();
												for (int d = 0; d < textArr2
														.length(); d++) {
													Map<String, String> userObjMap2 = new HashMap<String, String>();
													JSONObject textObj2 = textArr2
															.getJSONObject(d);
													userObjMap2.put(
															"coachName",
															textObj2.getString("coachName"));
													userObjMap2.put(
															"coachPhone",
															textObj2.getString("coachPhone"));
													userObjMap2
															.put("studentName",
																	textObj2.getString("studentName"));
													userObjMap2
															.put("studentPhone",
																	textObj2.getString("studentPhone"));
													userObjList2
															.add(userObjMap2);
												}
												objMap.put("text2", userObjList2);
											}
											// 审核通过用户3
											if (StringUtil
													.isNotNullString(dataObject
															.getString("authPassedThree"))) {
												JSONArray textArr3 = dataObject
														.getJSONArray("authPassedThree");
												List<Map<String, String>> userObjList3 = new ArrayList<Map<String, String>>();
												for (int d = 0; d < textArr3
														.length(); d++) {
													Map<String, String> userObjMap3 = new HashMap<String, String>();
													JSONObject textObj3 = textArr3
															.getJSONObject(d);
													userObjMap3.put(
															"coachName",
															textObj3.getString("coachName"));
													userObjMap3.put(
															"coachPhone",
															textObj3.getString("coachPhone"));
													userObjMap3
															.put("studentName",
																	textObj3.getString("studentName"));
													userObjMap3
															.put("studentPhone",
																	textObj3.getString("studentPhone"));
													userObjList3
															.add(userObjMap3);
												}
												objMap.put("text3", userObjList3);
											}
										}else if (i == 2) {// 第三张图片接口
											String urlPath = dataObject.getString("authPassedThree");
											objMap.put("text1", "");
											objMap.put("text2", "");
											objMap.put("text3", "");
											objMap.put("urlPath", urlPath);
										}
										advList.add(objMap);
									}

									// 设置提示内容
									setItemView(advList);

									// The adapter is created only after setItemView has filled
									// advViews, because getCount reads its size.
									mPagerAdater = new MyAdapter();
									mViewPager.setAdapter(mPagerAdater);

									// 初始化滚动圆点
									initDots();
									// 跳到第3页
									mViewPager.setCurrentItem(2);

								}
							}
						} catch (JSONException e) {
							// A malformed reply leaves advList partly built with no adapter set.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
					}
				});
	}

	/**
	 * Scratch values reused on each loop pass of setItemView.
	 */
	int bgWidth = 0;
	int bgHeight = 0;
	int itemId = 0;
	/**
	 * Inflates one page per item and tags text4/text5 for later lookup; the layout is measured
	 * unspecified to get its natural height, while widths come from the screen, and text margins
	 * are fractions of these.
	 */
	private void setItemView(List<Map<String, Object>> list) {
		for (int i = 0; i < list.size(); i++) {
			itemId = i;
			Map<String, Object> advItem = list.get(i);
			
			View itemPagerView = LayoutInflater.from(mContext).inflate(R.layout.item_main_adv, null);
			
			ImageView bgImage = (ImageView) itemPagerView.findViewById(R.id.item_adv_bgimg);
			TextView text1 = (TextView) itemPagerView.findViewById(R.id.item_adv_text1);
			TextView text2 = (TextView) itemPagerView.findViewById(R.id.item_adv_text2);
			TextView text3 = (TextView) itemPagerView.findViewById(R.id.item_adv_text3);
			
			TextView text4 = (TextView) itemPagerView.findViewById(R.id.item_adv_text4);
			TextView text5 = (TextView) itemPagerView.findViewById(R.id.item_adv_text5);
			
			text4.setTag("text4");
			text5.setTag("text5");
			
			UrlImageViewHelper.setUrlDrawable(bgImage, advItem.get("picture")+"", R.drawable.page);
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			itemPagerView.measure(w, h);

			// Margins scale with these two values, e.g. a 1080 px width and 540 px height give
			// text1 left 493 and top 120, text2 left 524, and text3 left 648.
			bgHeight = itemPagerView.getMeasuredHeight();
			bgWidth = ScreenUtils.getScreenWidth(mContext);

			if (itemId == 0) { 
				text4.setVisibility(View.GONE);
				text5.setVisibility(View.GONE);
				text1.setVisibility(View.VISIBLE);
				text2.setVisibility(View.VISIBLE);
				text3.setVisibility(View.VISIBLE);
		
				text1.setText(advItem.get("text1") + "");
				text2.setText(advItem.get("text2") + "");
				text3.setText(advItem.get("text3") + "");
				

				//设置自适应margin
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param1.leftMargin = bgWidth * 16 / 35;
				param1.topMargin = bgHeight* 6 / 27;
				text1.setLayoutParams(param1);
				LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param2.leftMargin = bgWidth * 34 / 70;
				text2.setLayoutParams(param2);
				LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param3.leftMargin = bgWidth * 3 / 5;
				param3.topMargin = -3;
				text3.setLayoutParams(param3);
				
				
			} else if (itemId == 1) {
				text1.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				text3.setVisibility(View.GONE);
				text4.setVisibility(View.VISIBLE);
				text5.setVisibility(View.VISIBLE);
				List<Map<String, String>> objList = (List<Map<String, String>>)advItem.get("text1");
				// 设置item内容 (没有审核通过的用户时不设置)
				Map<String, String> objMap1 = objList == null || objList.isEmpty() ? null : objList.get(mIndex);
				if (objMap1 != null && !objMap1.isEmpty()) {
					text4.setText(objMap1.get("coachName"));
					if (StringUtil.isNullString(objMap1.get("studentName"))) {
						String maskedPhone = objMap1.get("studentPhone").substring(0, 3) + "****" + objMap1.get("studentPhone").substring(8, 10);
						text5.setText(maskedPhone);
					} else {
						text5.setText(objMap1.get("studentName"));
					}
				}

				//设置自适应margin
				LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// At 1080 px width this gives text4 a left margin of 240 and text5 one of 255.
				param4.leftMargin = bgWidth * 6 / 27;
				param4.topMargin = -6;
				text4.setLayoutParams(param4);
				
				LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param5.leftMargin = bgWidth * 13 / 55;
				param5.topMargin = -6;
				text5.setLayoutParams(param5);
				
			} else if (itemId == 2) {
				text1.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				text3.setVisibility(View.GONE);
				text4.setVisibility(View.GONE);
				text5.setVisibility(View.GONE);
			}

			// Appended in advList order, which the adapter and onPageSelected rely on.
			advViews.add(itemPagerView);
		}

	}
	
	
	/**
	 * Shows the center dot when the server's point is above the one stored in
	 * "intent_student_point", then stores the new value; stored 4 and server 6 show the dot once,
	 * and a later reply of 6 does not.
	 */
	private void getIntentionStudentPoint() {

		AsyncHttpHelper.post(mContext, R.string.get_intentstudent_point, AsyncHttpHelper.getRequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					
					JSONObject resultObject = new JSONObject(new String(responseBody));
					
						if (resultObject.getInt("errorCode") == 0) {
							if (!"".equals(resultObject.get("data"))) {
								 
								SharedPreferences sp = mContext.getSharedPreferences("intent_student_point", MODE_PRIVATE);
								int prePoint = sp.getInt("intentStudentPoint", 0);
								String currentPointStr = resultObject.getJSONObject("data").getString("point");
								if (StringUtil.isNotNullString(currentPointStr)) {
									int currentPoint = Integer.parseInt(currentPointStr);
									if (currentPoint > prePoint) {// 如果 点更新
										centerMsgDot.setVisibility(View.VISIBLE);
									}
									SharedPreferences.Editor edit = sp.edit();
									edit.putInt("intentStudentPoint", currentPoint);
									edit.commit();
								}
							}
						} else {
							// A nonzero errorCode shows the server's errorInfo text as a toast.
							T.showShort(mContext, resultObject.getString("errorInfo"));
						}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				T.showShort(mContext, "网络请求失败");
			}
		});
	}
	
}
