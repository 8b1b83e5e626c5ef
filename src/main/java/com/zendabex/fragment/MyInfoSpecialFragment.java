/*
 * Edits a coach's profile: driving school, training base, licence type, years of teaching, price,
 * introduction, service features and up to three photos. initData builds the wheel choices and
 * both popups, then posts requests for features and templates, plus the saved profile when the
 * host's flag asks for it. Each reply goes to a MyHttpResponseHandler whose tag picks how it is
 * parsed. A photo from camera or gallery is rotated by its EXIF orientation, written into one
 * shared temp file and uploaded; the returned URL joins pictureList, which setPictures redraws.
 * Submit sends the field texts, pictureList and the checked feature ids.
 */
package com.zendabex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.zendabex.activity.AddAddressActivity;
import com.zendabex.activity.MyInfomationActivity;
import com.zendabex.activity.SuoSuJiaXiaoActivity;
import com.zendabex.activity.TrainingBaseActivity;
import com.zendabex.activity.showPicActivity;
import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.zendabex.base.BaseFragment;
import com.zendabex.utils.StringUtil;
import com.zendabex.widget.CustomEditTextShowNum;
import com.zendabex.widget.SelectImagePopupWindow;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.CoachEntity;
import com.dorrolor.ddbb.entity.Feature;
import com.dorrolor.ddbb.entity.Template;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.BitmapUtil;
import com.dorrolor.utils.PictureUtil;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick handles every tap, including the three buttons
 * inside the template popup, whose listener is set in initPopupWindowTemplate.
 */
public class MyInfoSpecialFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Set to the hosting activity in initFragmentView; every request, dialog, toast and adapter
	 * inflation here uses it.
	 */
	private Context context;
	private EditText mCost;

	private GridView serviceGridView;
	/**
	 * Reads serviceList and serviceSelIdList directly, so any change to either needs
	 * notifyDataSetChanged to show.
	 */
	private MyServiceGridViewAdapter mGridViewAdapter;

	// 教练类型的选择
	private String[] types = new String[] { "" };
	/**
	 * Placeholder until initYear replaces it with thirty entries.
	 */
	private String[] years = new String[] { "" };
	private TextView mJiaxiao;
	private TextView mJidi;
	private TextView mYear;

	private TextView mType;

	private TextView mZhaoshengAddress;

	/**
	 * Server URLs of the coach's photos in slot order; index 0, 1 and 2 go to photo1, photo2 and
	 * photo3 on screen and to pictureOne, pictureTwo and pictureThree on submit.
	 */
	private List<String> pictureList = new ArrayList<String>();
	private ImageView photo1;
	private ImageView photo2;
	private ImageView photo3;
	private Button btnSubmit;
	/**
	 * Set only by setPictures; a tap on a slot with its flag true opens the picture viewer, and
	 * otherwise opens the photo source popup.
	 */
	private boolean hasPhoto1, hasPhoto2, hasPhoto3;
	// 表明是哪个图片要上传的
	private int photoIndex;
	// 模板内容替换上去
	private CustomEditTextShowNum mIntroduce;
	/**
	 * Built once in initPopupWindowSelectPhoto and reused for all three slots; photoIndex tells
	 * which slot opened it.
	 */
	private PopupWindow popupWindowSelectPhoto;
	private PopupWindow popupWindowMuban;
	private TextView mubanTitle;
	private TextView mubanContent;

	/** 拍照临时存储路径 */
	private File fileTemp;

	private Button btnSelectMuban;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult together with
	 * REQUEST_CODE_JIA_XIAO and REQUEST_CODE_JIDI; all five values differ.
	 */
	private static final int SYSTEM_REQUEST_CODE = 101;
	private static final int CAMERA_REQUEST_CODE = 100;
	private static final int SHOW_PICTURE_CODE = 102;

	/**
	 * Tags for MyHttpResponseHandler, one per request method below.
	 */
	private static final int GET_USER_INFO = 100;
	private static final int GET_FEARTURES = 101;
	private static final int GET_TEMPLATE = 102;
	private static final int SUBMIT_USERINFO = 103;

	/**
	 * serviceList holds every feature from the GET_FEARTURES reply; serviceSelIdList holds the ids
	 * of checked features, filled from the saved profile and toggled by the grid checkboxes.
	 */
	private List<Feature> serviceList = new ArrayList<Feature>();
	private List<String> serviceSelIdList = new ArrayList<String>();
	/**
	 * Empty until the GET_TEMPLATE reply arrives; setTemplateData copes with that.
	 */
	private List<Template> templateList = new ArrayList<Template>();

	// 模板切换
	private int templateIndex = 0;

	// 所选的教育学校的Id
	private String jiaxiaoId;

	// jidi Id
	private String jidiId;
	public static final int REQUEST_CODE_JIA_XIAO = 104;

	// 基地
	public static final int REQUEST_CODE_JIDI = 105;
	// 来自 Activity 的标识，为 102 时加载已有的资料
	private int flag;

	/**
	 * Only inflates the layout and looks up views; listeners are attached in initEvent and data is
	 * loaded in initData.
	 */
	@Override
	protected View initFragmentView() {
		View view = getInflater().inflate(R.layout.fragment_myinfo_special,
				null);
		context = getActivity();
		mJiaxiao = (TextView) view.findViewById(R.id.info_special_jiaxiao);
		mJidi = (TextView) view.findViewById(R.id.info_special_jidi);
		mCost = (EditText) view.findViewById(R.id.info_special_cost);
		mType = (TextView) view.findViewById(R.id.info_special_type);
		mYear = (TextView) view.findViewById(R.id.info_special_year);
		mZhaoshengAddress = (TextView) view
				.findViewById(R.id.info_special_zhaosheng_address);

		mIntroduce = (CustomEditTextShowNum) view
				.findViewById(R.id.info_special_introduce);

		btnSelectMuban = (Button) view.findViewById(R.id.info_special_select_muban);
		photo1 = (ImageView) view.findViewById(R.id.info_special_photo1);
		photo2 = (ImageView) view.findViewById(R.id.info_special_photo2);
		photo3 = (ImageView) view.findViewById(R.id.info_special_photo3);

		serviceGridView = (GridView) view
				.findViewById(R.id.info_special_service_gridview);
		btnSubmit = (Button) view.findViewById(R.id.info_special_submit);
		return view;
	}

	@Override
	public void initData() {
		super.initData();

		// The hosting activity must be a MyInfomationActivity. flag is FLAG_MYINFO (102) when
		// existing info is to be loaded.
		flag = ((MyInfomationActivity) getActivity()).flag;
		mIntroduce.setMaxNum(200);// 设置富文本的字数
		// The adapter is attached before any request is posted, so each reply only has to call
		// notifyDataSetChanged.
		mGridViewAdapter = new MyServiceGridViewAdapter();
		serviceGridView.setAdapter(mGridViewAdapter);
		// The wheel arrays and both popups must exist before taps reach onClick, which shows them
		// without checking.
		initYear();
		initDrivingTypes();
		initPopupWindowTemplate();
		initPopupWindowSelectPhoto();
		// The saved profile, the features and the templates are fetched by three independent
		// requests with no order between their replies. The saved checked ids may arrive before
		// the feature list; the grid still shows them because getView checks serviceSelIdList on
		// every bind.
		if (flag == MyInfomationActivity.FLAG_MYINFO) {
			requestUserInfo();
		}
		requestFeatures();
		requestTemplate();
	}

	private void requestUserInfo() {
		RequestParams params = AsyncHttpHelper.getRequestParams();
		// coachId is sent only when the stored user info holds a coach; otherwise the request goes
		// out without it.
		if (AppHelper.getUserInfoObject(context).getCoach() != null) {
			params.put("coachId",
					AppHelper.getUserInfoObject(context).getCoach().getId());
		}
		AsyncHttpHelper.post(context, R.string.get_userinfo_special, params,
				new MyHttpResponseHandler(GET_USER_INFO));
	}

	private void requestFeatures() {
		AsyncHttpHelper.post(context, R.string.get_features,
				AsyncHttpHelper.getRequestParams(), new MyHttpResponseHandler(
						GET_FEARTURES));
	}

	private void requestTemplate() {
		AsyncHttpHelper.post(context, R.string.get_template,
				AsyncHttpHelper.getRequestParams(), new MyHttpResponseHandler(
						GET_TEMPLATE));
	}

	/**
	 * Reads the current field values as they stand; no field is checked here before posting.
	 */
	private void submitUserInfo() {
		RequestParams params = AsyncHttpHelper.getRequestParams();

		params.put("drivingLicenseType", mType.getText().toString().trim());
		params.put("introduction", mIntroduce.getContentText().trim());
		// jidiId and jiaxiaoId stay null unless a picker result or the saved profile set them.
		params.put("baseId", jidiId);

		params.put("drivingSchoolId", jiaxiaoId);

		// 要去掉 教练教龄后面的“年 ”字
		String yearStr = mYear.getText().toString();
		// Drops the last character, so "12年" is sent as "12". mYear text comes from the years
		// array or from the saved profile, and both end in 年.
		params.put("teachingYear",
				yearStr.substring(0, yearStr.length() - 1));

		params.put("price", mCost.getText().toString().trim());

		// Maps list position to parameter name; entries past the third would be ignored.
		for (int i = 0; i < pictureList.size(); i++) {
			if (i == 0) {
				params.put("pictureOne", pictureList.get(i));
			} else if (i == 1) {
				params.put("pictureTwo", pictureList.get(i));
			} else if (i == 2) {
				params.put("pictureThree", pictureList.get(i));
			}
		}
		// Ids are joined with a comma after each one: ids "3" and "7" become "3,7,", and an empty
		// list sends an empty string.
		StringBuffer sb = new StringBuffer();
		for (String id : serviceSelIdList) {
			sb.append(id);
			sb.append(",");
		}
		params.put("feature", sb.toString());
		AsyncHttpHelper.post(context, R.string.submit_userinfo_special, params,
				new MyHttpResponseHandler(SUBMIT_USERINFO));
	}

	// 按图片数量显示照片：已有的图片后面显示一个添加按钮，其余隐藏
	private void setPictures(List<String> pictureList) {
		// Starts from the no-photo layout: photo1 shows the add icon and the other two slots are
		// hidden.
		hasPhoto1 = false;
		hasPhoto2 = false;
		hasPhoto3 = false;
		photo1.setImageResource(R.drawable.add_photo);
		photo2.setVisibility(View.INVISIBLE);
		photo3.setVisibility(View.INVISIBLE);
		// 加载网络图片
		for (int i = 0; i < pictureList.size(); i++) {
			switch (i) {
			case 0:
				UrlImageViewHelper.setUrlDrawable(photo1,
						pictureList.get(i), R.drawable.default_image_failure);
				photo2.setVisibility(View.VISIBLE);
				photo3.setVisibility(View.INVISIBLE);
				photo2.setImageResource(R.drawable.add_photo);
				hasPhoto1 = true;
				hasPhoto2 = false;
				hasPhoto3 = false;
				break;
			case 1:
				UrlImageViewHelper.setUrlDrawable(photo2,
						pictureList.get(i), R.drawable.default_image_failure);
				photo2.setVisibility(View.VISIBLE);
				photo3.setVisibility(View.VISIBLE);
				photo3.setImageResource(R.drawable.add_photo);
				hasPhoto2 = true;
				hasPhoto3 = false;
				break;
			case 2:
				UrlImageViewHelper.setUrlDrawable(photo3,
						pictureList.get(i), R.drawable.default_image_failure);
				photo2.setVisibility(View.VISIBLE);
				photo3.setVisibility(View.VISIBLE);
				hasPhoto3 = true;
				break;
			// Entries after the third have no slot and are skipped.
			default:
				break;
			}
		}
	}

	@Override
	public void initEvent() {
		super.initEvent();
		// The popup's close, sure and change buttons also route to onClick, but their listeners
		// are set in initPopupWindowTemplate.
		mJiaxiao.setOnClickListener(this);
		mYear.setOnClickListener(this);
		mType.setOnClickListener(this);
		btnSelectMuban.setOnClickListener(this);
		photo1.setOnClickListener(this);
		photo2.setOnClickListener(this);
		photo3.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		mZhaoshengAddress.setOnClickListener(this);
		mJidi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches taps from the fragment layout and from the template popup through one switch
		// on view id.
		switch (v.getId()) {
		case R.id.info_special_jiaxiao:
			// 所选教练的学校的
			String jiaXiao = mJiaxiao.getText().toString().trim();
			// Passes the shown school name so the picker can start from it; the chosen name and id
			// come back under REQUEST_CODE_JIA_XIAO.
			Intent intent = new Intent(context, SuoSuJiaXiaoActivity.class);
			if (!TextUtils.isEmpty(jiaXiao)) {
				// 显示的字符串
				intent.putExtra("activity_jiaXiao_input", jiaXiao);
			}
			startActivityForResult(intent, REQUEST_CODE_JIA_XIAO);
			break;
		case R.id.info_special_jidi:
			// 所选的基地
			String jidi = mJidi.getText().toString().trim();
			Intent it = new Intent(context, TrainingBaseActivity.class);
			if (!TextUtils.isEmpty(jidi)) {
				// 显示的字符串
				it.putExtra("activity_jidi_input", jidi);
			}
			startActivityForResult(it, REQUEST_CODE_JIDI);
			break;

		case R.id.info_special_type:
			// creatDialog writes the chosen entry straight into the TextView passed in; mType is
			// then sent as drivingLicenseType.
			creatDialog("请选择培训车型", types, mType);
			break;
		case R.id.info_special_year:
			creatDialog("请选择教龄", years, mYear);
			break;
		case R.id.info_special_photo1:
			// Only the slot right after the last picture shows the add icon, and later slots are
			// invisible and take no taps. An upload is therefore appended to pictureList at the
			// same index as the tapped slot.
			photoIndex = 0;
			if (hasPhoto1) {
				// The viewer reports back under SHOW_PICTURE_CODE with the position to remove.
				showPic(pictureList.get(photoIndex), photoIndex);
			} else {
				// The temp file must exist before the camera or gallery result is written into it.
				creatFile();
				// Dims the window while the popup is open; the popup's dismiss listener restores
				// full alpha.
				backgroundAlpha(0.4f);
				popupWindowSelectPhoto.showAtLocation(getActivity().getWindow()
						.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.info_special_photo2:
			photoIndex = 1;
			if (hasPhoto2) {
				showPic(pictureList.get(photoIndex), photoIndex);
			} else {
				creatFile();
				backgroundAlpha(0.4f);
				popupWindowSelectPhoto.showAtLocation(getActivity().getWindow()
						.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;
		case R.id.info_special_photo3:
			photoIndex = 2;
			if (hasPhoto3) {
				showPic(pictureList.get(photoIndex), photoIndex);
			} else {
				creatFile();
				backgroundAlpha(0.4f);
				popupWindowSelectPhoto.showAtLocation(getActivity().getWindow()
						.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.info_special_zhaosheng_address:
			// Started without a result; mZhaoshengAddress is only filled from the saved profile.
			ActivityUtils.to(context, AddAddressActivity.class);
			break;
		case R.id.info_special_select_muban:
			// Fills the popup before showing it. If no templates have arrived yet, title and
			// content keep their previous text.
			setTemplateData(templateIndex);
			popupWindowMuban.showAtLocation(getActivity().getWindow()
					.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			backgroundAlpha(0.4f);
			break;
		case R.id.info_special_submit:
			submitUserInfo();
			break;
		case R.id.pop_muban_close:
			popupWindowMuban.dismiss();
			break;
		case R.id.pop_muban_sure:
			// Copies the shown template into the introduction, replacing what was typed.
			mIntroduce.setContentText(mubanContent.getText().toString().trim());
			popupWindowMuban.dismiss();
			break;
		case R.id.pop_muban_change:
			// setTemplateData wraps past the end. With three templates, index 2 becomes 3, which
			// is out of range, so templateIndex resets to 0 and the first template shows.
			templateIndex++;
			setTemplateData(templateIndex);
			break;
		default:
			break;
		}
	}

	/**
	 * Produces "1年" through "30年"; entry i is stored at position i - 1.
	 */
	private void initYear() {
		years = new String[30];
		for (int i = 1; i <= 30; i++) {
			years[i - 1] = i + "年";
		}
	}

	/**
	 * Reads data.driving_license_type from the app's config map and keeps each item's value. When
	 * the map is null, types keeps its single placeholder entry.
	 */
	private void initDrivingTypes() {
		Map<String, Object> map = MyApplication.getInstance().getConfigMap();
		if (map != null) {
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) ((Map<String, Object>) map
					.get("data")).get("driving_license_type");
			types = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				@SuppressWarnings("unchecked")
				Map<String, Object> type = (Map<String, Object>) list.get(i);
				types[i] = type.get("value").toString();
			}
		}
	}

	/**
	 * Shows a wheel of items inside an AlertDialog. Only the confirm button writes
	 * items[currentItem] into textView; cancelling leaves the text as it was. The wheel is not
	 * moved to match the current text.
	 */
	private void creatDialog(String title, final String[] items,
			final TextView textView) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_list_select, null);
		final AbstractWheel wheel = (AbstractWheel) contentView.findViewById(R.id.wheel_type);
		ArrayWheelAdapter<String> typeAdapter = new ArrayWheelAdapter<String>(
				context, items);
		// 添加指定Item的布局样式
		typeAdapter.setItemResource(R.layout.wheel_text_centered);
		typeAdapter.setItemTextResource(R.id.text);
		wheel.setViewAdapter(typeAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setView(contentView);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int position = wheel.getCurrentItem();
				textView.setText(items[position]);
			}
		});

		builder.show();
	}

	/**
	 * The popup is focusable and has a background drawable, so it can be dismissed from outside
	 * its content; each dismissal restores the window alpha.
	 */
	private void initPopupWindowTemplate() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.view_pop_introduce_muban,
				null);
		mubanTitle = (TextView) contentView.findViewById(R.id.pop_muban_title);
		mubanContent = (TextView) contentView
				.findViewById(R.id.pop_muban_content);
		Button closeBtn = (Button) contentView
				.findViewById(R.id.pop_muban_close);
		Button sureBtn = (Button) contentView.findViewById(R.id.pop_muban_sure);
		Button changeBtn = (Button) contentView
				.findViewById(R.id.pop_muban_change);
		closeBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		changeBtn.setOnClickListener(this);
		popupWindowMuban = new PopupWindow();
		popupWindowMuban.setContentView(contentView);
		popupWindowMuban.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindowMuban.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindowMuban.setFocusable(true);
		// ARGB value: half-opaque black behind the popup content.
		ColorDrawable dw = new ColorDrawable(0x88000000);
		popupWindowMuban.setBackgroundDrawable(dw);
		popupWindowMuban.setAnimationStyle(R.style.popwindow);

		popupWindowMuban.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MyInfoSpecialFragment.this.backgroundAlpha(1f);
			}
		});
	}

	private void setTemplateData(int index) {
		// The else branch covers both an index past the end and an empty list; with no templates
		// it only resets templateIndex.
		if (templateList.size() > index) {
			mubanTitle.setText(templateList.get(index).getTitle());
			mubanContent.setText(templateList.get(index).getContent());
		} else {
			templateIndex = 0;
			if (!templateList.isEmpty()) {
				mubanTitle.setText(templateList.get(0).getTitle());
				mubanContent.setText(templateList.get(0).getContent());
			}
		}

	}

	/**
	 * bySystem opens the gallery and byCamera opens the camera; byDesign does nothing here.
	 */
	private void initPopupWindowSelectPhoto() {
		popupWindowSelectPhoto = new SelectImagePopupWindow(context, false,
				new SelectImagePopupWindow.MyItemClickListener() {
					@Override
					public void bySystem() {
						systemSelectPicture();
					}

					@Override
					public void byDesign() {

					}

					@Override
					public void byCamera() {
						cameraSelectPicture();
					}
				});
		popupWindowSelectPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MyInfoSpecialFragment.this.backgroundAlpha(1f);
			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Window alpha is 0.4 while a popup or the template popup is open and 1 after it closes.
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	// 显示一张公共的展示图片的界面
	public void showPic(String pictureUrl, int index) {
		Intent i = new Intent(context, showPicActivity.class);
		if (pictureUrl == null) {
			// 本地文件
			i.putExtra("pic_filepath", fileTemp.getAbsolutePath());
		} else {
			i.putExtra("pictrue_url", pictureUrl);
		}
		i.putExtra("pic_position", index);
		startActivityForResult(i, SHOW_PICTURE_CODE);
	}

	/**
	 * 设置图片保存路径 /51diba/photo_temp_jiaolianzheng.jpg
	 */
	private void creatFile() {
		try {
			File fileParent = new File(Environment.getExternalStorageDirectory()
					+ "/51diba");
			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}
			fileTemp = new File(fileParent, "/photo_temp_jiaolianzheng.jpg");
			if (!fileTemp.exists()) {
				fileTemp.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Uri photoUri;

	/**
	 * With EXTRA_OUTPUT the camera writes the full image into fileTemp, and the result intent may
	 * carry no data. photoUri is therefore kept in a field and read back in onActivityResult.
	 */
	private void cameraSelectPicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Uri.fromFile 一个路径的Uri
		photoUri = Uri.fromFile(fileTemp);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	/**
	 * If starting the picker throws, the exception is swallowed and nothing happens.
	 */
	private void systemSelectPicture() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, SYSTEM_REQUEST_CODE);
		} catch (Exception e) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled picker, camera or viewer changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SYSTEM_REQUEST_CODE:
				// 调用系统图库 是这么处理图片的 就是拿到data下的getData
				try {
					// The picked image is rotated by getBitmap, written into fileTemp by
					// PictureUtil.transImage with the given limits, and that file is uploaded.
					PictureUtil.transImage(
							getBitmap(data.getData()), fileTemp
									.getAbsolutePath(), 800, 800, 30);
					upLoadImageFile(fileTemp.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case CAMERA_REQUEST_CODE:
				try {
					// Reads from photoUri because the camera saved into fileTemp.
					PictureUtil.transImage(
							getBitmap(photoUri), fileTemp.getAbsolutePath(),
							800, 800, 30);
					upLoadImageFile(fileTemp.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PICTURE_CODE:
				// Removing shifts later pictures down one slot; setPictures then redraws all
				// three.
				int position = data.getIntExtra("position", -1);
				pictureList.remove(position);
				setPictures(pictureList);
				break;
			case REQUEST_CODE_JIA_XIAO:
				// Name and id come back separately: the name is shown and the id is sent on
				// submit.
				String jiaxiaoName = data
						.getStringExtra("jiaXiao_Name");
				jiaxiaoId = data.getStringExtra("jiaXiao_Id");
				mJiaxiao.setText(jiaxiaoName);
				break;
			case REQUEST_CODE_JIDI:
				String jidiName = data
						.getStringExtra("jidi_name");
				jidiId = data.getStringExtra("jidi_id");
				mJidi.setText(jidiName);
				break;

			default:
				break;
			}
		}

	}

	// 上传文件
	private void upLoadImageFile(String filePath) {
		RequestParams params = AsyncHttpHelper.getRequestParams();
		try {
			AsyncHttpHelper.upLoadFile(context, R.string.set_picture, filePath,
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject json = new JSONObject(new String(
										responseBody));
								if (json.optInt("errorCode") == 0) {
									pictureList.add(json.optString("data"));
									setPictures(pictureList);
									ToastUtil.showNormalToast(context, "上传成功");
								} else {
									T.showShort(context,
											json.optString("errorInfo"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Shows the HTTP status and the error text.
							T.showShort(context, "上传失败:错误码:" + statusCode
									+ "\n错误信息:" + error.toString());
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kept as fields so the next getBitmap call and onDestroy can recycle them.
	 */
	Bitmap rotateBitmap;
	Bitmap bmTemp;

	// 上传图片要经过的旋转角度
	private Bitmap getBitmap(Uri uri) {

		try {
			if (rotateBitmap != null) {
				rotateBitmap.recycle();
				rotateBitmap = null;
			}
			bmTemp = BitmapUtil.readBitMap(context, uri);
			// 相册给的 content Uri 的路径不是文件: EXIF 也经 ContentResolver 读
			InputStream in = context.getContentResolver().openInputStream(uri);
			// ExifInterface(InputStream) needs API 24 or later; older versions read the URI's path
			// instead.
			ExifInterface exif = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ExifInterface(in)
					: new ExifInterface(uri.getPath());
			in.close();
			// 给出旋转的角度
			int rot = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int degree = 0;
			// Only the four listed orientations set a degree; any other value, such as a flip,
			// leaves 0.
			switch (rot) {
			case ExifInterface.ORIENTATION_NORMAL:
				degree = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
			Matrix mtx = new Matrix();
			// Example: ORIENTATION_ROTATE_90 gives 90 degrees, so a 4000x3000 image becomes
			// 3000x4000.
			mtx.postRotate(degree);
			rotateBitmap = Bitmap.createBitmap(bmTemp, 0, 0,
					bmTemp.getWidth(), bmTemp.getHeight(), mtx, true);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rotateBitmap;

	}

	// 服务适配器
	class MyServiceGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return serviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return serviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_gridview_service, null);
				viewHolder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.item_service_cbx);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Feature feature = serviceList.get(position);
			viewHolder.mCheckBox.setText(feature.getDescription());
			// Cleared first because a recycled view may still be checked from the feature it
			// showed before.
			viewHolder.mCheckBox.setChecked(false);
			for (int i = 0; i < serviceSelIdList.size(); i++) {
				if (feature.getId().equals(serviceSelIdList.get(i))) {
					viewHolder.mCheckBox.setChecked(true);
				}
			}
			// A new listener is set on every bind, so each one captures the feature for this
			// position and not for the view's previous one.
			viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String serviceId = feature.getId();
					if (((CheckBox) v).isChecked()) {
						serviceSelIdList.add(serviceId);
					} else {
						// remove(Object) drops only the first matching id.
						serviceSelIdList.remove(serviceId);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			private CheckBox mCheckBox;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the last decoded and rotated bitmaps with the fragment.
		BitmapUtil.recycle(rotateBitmap);
		BitmapUtil.recycle(bmTemp);
	}

	/**
	 * tag chooses which branch parses the response. It shares numeric values with the activity
	 * request codes, but it is only compared inside this handler.
	 */
	class MyHttpResponseHandler extends AsyncHttpResponseHandler {
		/**
		 * Fixed at construction; onSuccess switches on it.
		 */
		int tag;

		public MyHttpResponseHandler(int tag) {
			super();
			this.tag = tag;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Every request shows the same message on failure, whatever its tag.
			ToastUtil.showNormalToast(context, "网络请求失败");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				JSONObject jsonObject = new JSONObject(new String(responseBody));
				// getInt throws JSONException if errorCode is missing; it is caught below and only
				// printed.
				if (jsonObject.getInt("errorCode") == 0) {
					Gson gson = new Gson();
					switch (tag) {
					case GET_USER_INFO:
						//成功返回
						UserInfoEntity userEntity = gson.fromJson(
								jsonObject.getString("data"),
								UserInfoEntity.class);
						if (userEntity != null) {
							mIntroduce.setContentText(userEntity.getIntroduction());
							CoachEntity coachEntity = userEntity.getCoach();
							if (coachEntity != null) {
								//驾校
								if (coachEntity.getDrivingSchool() != null) {
									jiaxiaoId = coachEntity.getDrivingSchool().getId();
									mJiaxiao.setText(coachEntity.getDrivingSchool().getName());
								}
								//价格
								mCost.setText(coachEntity.getPrice()+"");
								//培训车型
								if (StringUtil.isNullString(coachEntity.getDrivingLicenseType())) {
									mType.setText("C1");
								} else {
									mType.setText(coachEntity.getDrivingLicenseType());
								}
								//教龄
								if (coachEntity.getTeachingYear() > 0) {
									mYear.setText(coachEntity.getTeachingYear()+"年");
								} else {
									mYear.setText("1年");
								}
								//驾校基地
								if (StringUtil.isNotNullString(coachEntity.getTrainingBaseId())) {
									jidiId = coachEntity.getTrainingBaseId();
								}
								// Base names and address are set even when the id above was empty.
								mJidi.setText(coachEntity.getTrainingBaseNames());
								mZhaoshengAddress.setText(coachEntity.getAddress());
								//服务
								for (Feature f : coachEntity.getFeatureDictList()) {
									serviceSelIdList.add(f.getId());
								}
								mGridViewAdapter.notifyDataSetChanged();
								// 教练 图像
								String pictureOne = coachEntity.getPictureOne();
								String pictureTwo = coachEntity.getPictureTwo();
								String pictureThree = coachEntity
										.getPictureThree();
								// Empty URLs are skipped, so pictures move up. If only the second
								// and third are set, they fill slots 1 and 2.
								if (StringUtil.isNotNullString(pictureOne)) {
									pictureList.add(pictureOne);
								}
								if (StringUtil.isNotNullString(pictureTwo)) {
									pictureList.add(pictureTwo);
								}
								if (StringUtil.isNotNullString(pictureThree)) {
									pictureList.add(pictureThree);
								}
								setPictures(pictureList);
							}
						}
						break;
					
					case GET_FEARTURES:
						// Each feature is built from its id and description fields; a missing
						// field throws and stops the loop.
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int j = 0; j < jsonArray.length(); j++) {
							Feature feature = new Feature();
							feature.setId(jsonArray.getJSONObject(j).getString(
									"id"));
							feature.setDescription(jsonArray.getJSONObject(j)
									.getString("description"));
							serviceList.add(feature);
						}
						mGridViewAdapter.notifyDataSetChanged();
						break;
					case GET_TEMPLATE:
						JSONArray jsonArr = jsonObject.getJSONArray("data");
						for (int j = 0; j < jsonArr.length(); j++) {
							// Each element is turned back into JSON text and parsed by Gson into a
							// Template.
							templateList.add(gson.fromJson(jsonArr.getString(j),
									Template.class));
						}
						break;
					case SUBMIT_USERINFO:
						ToastUtil.showNormalToast(context, "提交成功");
						// Closes the host activity once the server accepts the submission.
						getActivity().finish();
						break;

					default:
						break;
					}
				} else {
					ToastUtil.showNormalToast(context,
							jsonObject.getString("errorInfo"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
