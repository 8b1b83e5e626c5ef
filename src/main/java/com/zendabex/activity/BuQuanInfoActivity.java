/*
 * Lets the user supply five document pictures (two identity-card faces and three certificates),
 * upload each one and then submit the resulting URLs. onCreate binds the views, and initData seeds
 * per-slot URLs and upload-button visibility from an optional UserInfoEntity extra. An upload
 * button records the slot in current_pic and opens a camera/gallery popup. onActivityResult
 * re-encodes the chosen image into that slot's file and upLoadImageFile posts it, then parseResult
 * stores the returned URL in url_str. Submit sends url_str through UpdateInfoService, whose reply
 * arrives in dataCallBack.
 */
package com.zendabex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.zendabex.widget.SelectImagePopupWindow;
import com.dorrolor.ddbb.entity.CoachEntity;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.UpdateInfoService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.BitmapUtil;
import com.dorrolor.utils.L;
import com.dorrolor.utils.PictureUtil;
import com.dorrolor.utils.SDCardUtils;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BuQuanInfoActivity extends MBaseActivity implements
		View.OnClickListener, HttpAysnResultInterface {
	private ImageView back;
	private TextView title;
	private TextView submit;
	/**
	 * Slot indices 0..4, shared by pictures, upLoad_bts, filePath and url_str, and sent as the
	 * position to the picture viewer.
	 */
	public static final int ID_ZHENG_PIC = 0;
	public static final int ID_BEI_PIC = 1;
	public static final int JIA_SHI_PIC = 2;
	public static final int XING_SHI_PIC = 3;
	public static final int ZI_GE_PIC = 4;
	private ImageView[] pictures = new ImageView[5];
	private Button[] upLoad_bts = new Button[5];
	private Context context;
	private Dialog progressDialog;
	TextView msg;

	/**
	 * Request codes that onActivityResult switches on to tell camera, gallery and viewer results
	 * apart.
	 */
	private static final int CAMERA_REQUEST_CODE = 100;
	private static final int SYSTEM_REQUEST_CODE = 101;
	private static final int SHOW_PICTURE_CODE = 102;

	// 身份证正反面
	private String id_number_zheng_picture_url;
	/**
	 * These slot URLs and the three below are what a picture tap opens; initData seeds them from
	 * the coach record and parseResult overwrites them after an upload.
	 */
	private String id_number_fan_picture_url;
	// 三证
	private String jia_shi_zheng_pic_url;
	private String xing_shi_zheng_pic_url;
	private String zi_ge_zheng_pic_url;

	/**
	 * Entries 0..4 are per-slot JPEGs that hold the re-encoded upload copy, and entry 5 is the
	 * camera's raw output; all stay null when initFilePath finds no SD card.
	 */
	private String[] filePath = new String[6];
	/**
	 * Stays -1 until an upload button is tapped. onActivityResult and upLoadImageFile index arrays
	 * with it; it is kept across a recreation (onSaveInstanceState).
	 */
	private int current_pic = -1;
	private UserInfoEntity info;
	private TextView camera_select_picture;
	private TextView cancel;
	private TextView system_select_picture;
	/**
	 * Only parseResult or a viewer reset writes here, so initData never fills it; it is exactly
	 * what submit sends, one entry per slot.
	 */
	private String[] url_str = new String[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bu_quan_info);
		context = this;
		// 相机或相册打开期间界面被回收重建时, 恢复正在上传的位置
		if (savedInstanceState != null) {
			current_pic = savedInstanceState.getInt("current_pic", -1);
		}
		// initView must come first because addListener and initData dereference the views;
		// initData ends by building the progress dialog.
		initView();
		addListener();
		initData();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("current_pic", current_pic);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_return_iv);
		title = (TextView) findViewById(R.id.complain_title_tv);
		submit = (TextView) findViewById(R.id.submit_tv);

		pictures[ID_ZHENG_PIC] = (ImageView) findViewById(R.id.ic_picture0);
		pictures[ID_BEI_PIC] = (ImageView) findViewById(R.id.ic_picture1);
		pictures[JIA_SHI_PIC] = (ImageView) findViewById(R.id.ic_picture2);
		pictures[XING_SHI_PIC] = (ImageView) findViewById(R.id.ic_picture3);
		pictures[ZI_GE_PIC] = (ImageView) findViewById(R.id.ic_picture4);

		upLoad_bts[ID_ZHENG_PIC] = (Button) findViewById(R.id.bt_upLoad_picture0);
		upLoad_bts[ID_BEI_PIC] = (Button) findViewById(R.id.bt_upLoad_picture1);
		upLoad_bts[JIA_SHI_PIC] = (Button) findViewById(R.id.bt_upLoad_picture2);
		upLoad_bts[XING_SHI_PIC] = (Button) findViewById(R.id.bt_upLoad_picture3);
		upLoad_bts[ZI_GE_PIC] = (Button) findViewById(R.id.bt_upLoad_picture4);

	}

	private void addListener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		for (int i = 0; i < pictures.length; i++) {
			pictures[i].setOnClickListener(this);
			upLoad_bts[i].setOnClickListener(this);
			// Every button starts visible; initData then hides the ones whose picture already
			// exists.
			upLoad_bts[i].setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		initFilePath();
		Intent i = getIntent();
		// Without this extra, all buttons stay visible and the URL fields stay null, so picture
		// taps open nothing.
		if (i.hasExtra("entity_key")) {
			info = (UserInfoEntity) i.getSerializableExtra("entity_key");
			CoachEntity coach = info.getCoach();
			L.e(info.toString());
			if (coach != null) {
				// 初始化数据
				id_number_zheng_picture_url = coach.getIdPositive();
				id_number_fan_picture_url = coach.getIdNegative();
				jia_shi_zheng_pic_url = coach.getDriverLicensePicuture();
				xing_shi_zheng_pic_url = coach.getVehicleLicensePicuture();
				zi_ge_zheng_pic_url = coach.getCoachCertificatePicuture();
				// 隐藏上传按钮
				if (!TextUtils.isEmpty(coach.getIdPositive())) {
					upLoad_bts[ID_ZHENG_PIC].setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(coach.getIdNegative())) {
					upLoad_bts[ID_BEI_PIC].setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(coach.getDriverLicensePicuture())) {
					upLoad_bts[JIA_SHI_PIC].setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(coach.getVehicleLicensePicuture())) {
					upLoad_bts[XING_SHI_PIC].setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(coach.getCoachCertificatePicuture())) {
					upLoad_bts[ZI_GE_PIC].setVisibility(View.GONE);
				}

				// 设置图片背景
				UrlImageViewHelper
						.setUrlDrawable(
								pictures[ID_ZHENG_PIC],
								coach.getIdPositive(),
								R.drawable.skin_public_account_bar_button_pressed);
				UrlImageViewHelper
						.setUrlDrawable(
								pictures[ID_BEI_PIC],
								coach.getIdNegative(),
								R.drawable.skin_public_account_bar_button_pressed);
				UrlImageViewHelper
						.setUrlDrawable(
								pictures[JIA_SHI_PIC],
								coach.getDriverLicensePicuture(),
								R.drawable.skin_public_account_bar_button_pressed);
				UrlImageViewHelper
						.setUrlDrawable(
								pictures[XING_SHI_PIC],
								coach.getVehicleLicensePicuture(),
								R.drawable.skin_public_account_bar_button_pressed);
				UrlImageViewHelper
						.setUrlDrawable(
								pictures[ZI_GE_PIC],
								coach.getCoachCertificatePicuture(),
								R.drawable.skin_public_account_bar_button_pressed);

			}
		}
		initDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick returns here and leaves every slot unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			try {
				// The camera wrote to filePath[5] through EXTRA_OUTPUT; the bitmap is re-encoded
				// into the slot's own file with arguments 800, 800, 30 before upload. current_pic
				// is correct here even after a recreation because onCreate restores it.
				Bitmap cameraBitmap = BitmapFactory.decodeFile(filePath[5]);
				PictureUtil.transImage(cameraBitmap, filePath[current_pic], 800,
						800, 30);
				upLoadImageFile(filePath[current_pic], current_pic);
				BitmapUtil.recycle(cameraBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case SYSTEM_REQUEST_CODE:
			// The gallery returns a content Uri rather than a file path, so the bitmap is read
			// through BitmapUtil.
			Uri uri = data.getData();
			Bitmap bitmap = null;
			try {
				bitmap = BitmapUtil.readBitMap(this, uri);
				PictureUtil.transImage(bitmap, filePath[current_pic], 800, 800,
						30);
				// 读图或重新编码失败时不上传旧文件
				upLoadImageFile(filePath[current_pic], current_pic);
			} catch (IOException er) {
				er.printStackTrace();
				Log.e("tag", er.toString());
			}
			// Placed after the try so the bitmap is recycled on failure too.
			BitmapUtil.recycle(bitmap);
			break;
		case SHOW_PICTURE_CODE:
			// The viewer returns the slot to reset. For example, position 2 gets the placeholder
			// image, a visible button and an empty URL, so submit then sends "" for that slot.
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				pictures[position]
						.setImageResource(R.drawable.skin_public_account_bar_button_pressed);
				upLoad_bts[position].setVisibility(View.VISIBLE);

				url_str[position] = "";
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.submit_tv:
			msg.setText("正在提交");
			progressDialog.show();
			// Tag EDIT_INFO is the value dataCallBack checks to recognise this request's reply.
			UpdateInfoService service = new UpdateInfoService(this, HttpTagConstantUtils.EDIT_INFO, this);
			// Only the five picture arguments are filled, in slot order 0..4; every other field is
			// passed as null.
			service.requestNet(null, null, null, null, null, null, null, null,
					null, null, url_str[ID_ZHENG_PIC], url_str[ID_BEI_PIC], url_str[JIA_SHI_PIC],
					url_str[XING_SHI_PIC], url_str[ZI_GE_PIC], null, null, null);
			break;
		case R.id.ic_picture0:
			// 展示图片
			showPicture(ID_ZHENG_PIC, id_number_zheng_picture_url);
			break;
		case R.id.bt_upLoad_picture0:
			// 上传图片
			current_pic = ID_ZHENG_PIC;
			showPop();
			break;
		case R.id.ic_picture1:
			// 展示图片
			showPicture(ID_BEI_PIC, id_number_fan_picture_url);
			break;
		case R.id.bt_upLoad_picture1:
			// 上传图片
			current_pic = ID_BEI_PIC;
			showPop();
			break;
		case R.id.ic_picture2:
			// 展示图片
			showPicture(JIA_SHI_PIC, jia_shi_zheng_pic_url);
			break;
		case R.id.bt_upLoad_picture2:
			// 上传图片
			current_pic = JIA_SHI_PIC;
			showPop();
			break;
		case R.id.ic_picture3:
			// 展示图片
			showPicture(XING_SHI_PIC, xing_shi_zheng_pic_url);
			break;
		case R.id.bt_upLoad_picture3:
			// 上传图片
			current_pic = XING_SHI_PIC;
			showPop();
			break;
		case R.id.ic_picture4:
			// 展示图片
			showPicture(ZI_GE_PIC, zi_ge_zheng_pic_url);
			break;
		case R.id.bt_upLoad_picture4:
			// 上传图片
			current_pic = ZI_GE_PIC;
			showPop();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the viewer only for slots whose upload button is GONE, meaning a picture is known;
	 * other taps are ignored.
	 */
	private void showPicture(int index, String url) {
		if (upLoad_bts[index].getVisibility() == View.GONE) {
			startShowPic(url, index);
		}
	}

	/**
	 * Sends the URL and slot as "pictrue_url" and "pic_position", and the reply comes back under
	 * SHOW_PICTURE_CODE.
	 */
	public void startShowPic(String url, int position) {
		Intent i = new Intent(this, showPicActivity.class);
		i.putExtra("pictrue_url", url);
		i.putExtra("pic_position", position);
		startActivityForResult(i, SHOW_PICTURE_CODE);
	}

	/**
	 * 上传图片
	 * 
	 * @param filePath
	 * @param pic_type
	 */
	private void upLoadImageFile(String filePath, int pic_type) {

		// The local file is shown as a preview immediately, before the server answers.
		Bitmap bt = BitmapUtil.getImg(filePath);
		if (bt != null) {
			pictures[current_pic].setImageBitmap(bt);
		}
		msg.setText("上传中...");
		progressDialog.show();
		RequestParams params = AsyncHttpHelper.getRequestParams();
		// Maps slot to the server's type value: 0→"3", 2→"4", 3→"5", 4→"6"; slot 1 adds no type.
		switch (pic_type) {
		case ID_ZHENG_PIC:
			params.put("type", "3");
			break;
		case JIA_SHI_PIC:
			params.put("type", "4");
			break;
		case XING_SHI_PIC:
			params.put("type", "5");
			break;
		case ZI_GE_PIC:
			params.put("type", "6");
			break;

		default:
			break;
		}

		try {
			AsyncHttpHelper.upLoadFile(BuQuanInfoActivity.this,
					R.string.set_picture, filePath, params, new myListener());
		} catch (IOException e) {
			L.e(e.toString());
		}
	}

	/**
	 * Routes the upload reply. Success hands the body and the slot captured at construction to
	 * parseResult, and failure shows the status code and error.
	 */
	class myListener extends AsyncHttpResponseHandler {
		// 发出这次上传时的位置
		private int pic = current_pic;

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Both callbacks guard the dismiss because the cancelable dialog may already be
			// closed.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			T.showShort(BuQuanInfoActivity.this, "上传失败:错误码:" + statusCode
					+ "\n错误信息:" + error.toString());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			parseResult(responseBody, pic);
		}

	}

	/**
	 * The returned URL is stored in slot pic, the slot the upload was sent for.
	 * optInt yields 0 when errorCode is absent, which counts as success. Unparseable JSON is only
	 * printed, so the slot keeps its upload button.
	 */
	public void parseResult(byte[] responseBody, int pic) {
		String str = new String(responseBody);
		JSONObject json;
		try {
			json = new JSONObject(str);
			if (json.optInt("errorCode") == 0) {
				url_str[pic] = json.optString("data");
				upLoad_bts[pic].setVisibility(View.GONE);
				/* 设置url值方便后期选取回传值 */
				switch (pic) {
				case ID_ZHENG_PIC:
					id_number_zheng_picture_url = json.optString("data");
					break;
				case ID_BEI_PIC:
					id_number_fan_picture_url = json.optString("data");
					break;
				case JIA_SHI_PIC:
					jia_shi_zheng_pic_url = json.optString("data");
					break;
				case XING_SHI_PIC:
					xing_shi_zheng_pic_url = json.optString("data");
					break;
				case ZI_GE_PIC:
					zi_ge_zheng_pic_url = json.optString("data");
					break;

				default:
					break;
				}
				ToastUtil.showNormalToast(this, "上传成功");
			} else {
				// A non-zero errorCode shows errorInfo and leaves the slot's button visible so the
				// user can pick again.
				T.showShort(BuQuanInfoActivity.this, json.optString("errorInfo"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化Dialog
	 */
	private void initDialog() {
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		// Back dismisses the dialog but does not stop the request; the callbacks check isShowing
		// for that reason.
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The one label that submit and upload each rewrite before showing the dialog.
		msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在上传....");
	}

	/**
	 * Shows the chooser at the bottom of the screen and dims this window to 0.4 alpha; the dismiss
	 * listener restores alpha 1. The design option does nothing.
	 */
	public void showPop() {
		SelectImagePopupWindow popupWindow = new SelectImagePopupWindow(
				context, false, new SelectImagePopupWindow.MyItemClickListener() {

					@Override
					public void bySystem() {
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, SYSTEM_REQUEST_CODE);
					}

					@Override
					public void byDesign() {
					}

					@Override
					public void byCamera() {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its full image into the shared scratch file, which
						// onActivityResult then re-encodes.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(filePath[5])));
						startActivityForResult(intent, CAMERA_REQUEST_CODE);
					}
				});
		popupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		backgroundAlpha(0.4f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

	}

	/**
	 * Changes the alpha of the whole activity window, not just a single view.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void initFilePath() {
		// Paths are built only when the SD card is available; otherwise filePath keeps its null
		// entries.
		if (SDCardUtils.isSDCardEnable()) {
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/image/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			filePath[ID_ZHENG_PIC] = SDCardUtils.getSDCardPath()
					+ "/image/coach_picture0.jpg";
			filePath[ID_BEI_PIC] = SDCardUtils.getSDCardPath()
					+ "/image/coach_picture1.jpg";
			filePath[JIA_SHI_PIC] = SDCardUtils.getSDCardPath()
					+ "/image/coach_picture2.jpg";
			filePath[XING_SHI_PIC] = SDCardUtils.getSDCardPath()
					+ "/image/coach_picture3.jpg";
			filePath[ZI_GE_PIC] = SDCardUtils.getSDCardPath()
					+ "/image/coach_picture4.jpg";
			// Index 5 is a single scratch file that every camera capture reuses, whatever the
			// slot.
			filePath[5] = SDCardUtils.getSDCardPath()
					+ "/image/coach_picture5.jpg";
		}
	}

	/**
	 * Handles the submit reply. complete=false means the request failed and triggers a network
	 * toast; errorCode 0 saves the returned user entity, goes home and finishes. Any exception
	 * thrown inside the try is caught with no message.
	 */
	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (complete) {
			try {
				if ((Integer) tagObject == HttpTagConstantUtils.EDIT_INFO) {
					UserInfoRootEntity data = (UserInfoRootEntity) result;
					if (data.getErrorCode() == 0) {
						// save info
						UserInfoEntity entity = data.getData();
						AppHelper.saveUserInfoObject(this, entity);
						ToastUtil.showNormalToast(this, "图片提交成功");
						ActivityUtils.toHomeAct(this);
						finish();
					} else {
						ToastUtil.showNormalToast(this, data.getErrorInfo());
					}
				}
			} catch (Exception e) {
			}
		} else {
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
		}

	}

}
