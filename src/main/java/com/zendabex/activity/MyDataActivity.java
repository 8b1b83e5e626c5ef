/*
 * Shows and edits a coach's profile. On creation it fetches the user's record from the server
 * using the locally saved user id and fills the form. The user can then change fields through text
 * inputs, a teaching-years list dialog, a licence-type wheel dialog, and two child screens for the
 * introduction and the driving school. Submitting checks the ID number, turns blank optional
 * values into null and sends the form through UpdateInfoService. dataCallBack then saves the
 * returned user locally and closes the screen on success. One TextWatcher per field keeps the
 * submit button disabled until four watched inputs are all non-empty.
 */
package com.zendabex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.google.gson.Gson;
import com.dorrolor.ddbb.adapter.MyAdapter;
import com.dorrolor.ddbb.entity.DriveSchoolEntity;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.UpdateInfoService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.L;
import com.dorrolor.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Acts as the click listener for every tappable view and as the result callback of the update
 * request. onClick routes events by view id and dataCallBack routes them by request tag.
 */
public class MyDataActivity extends MBaseActivity implements View.OnClickListener,
		HttpAysnResultInterface {

	public static final int NICKNAME_CODE = 100;
	public static final int REALNAME_CODE = 101;
	public static final int ID_NUMBER_CODE = 102;
	public static final int AGE_CODE = 105;
	/**
	 * onActivityResult handles these two codes, routing back either the edited introduction text
	 * or the chosen driving school.
	 */
	public static final int REQUEST_CODE_JIE_SHAO = 103;
	public static final int REQUEST_CODE_JIA_XIAO = 104;

	private static final String TAG = "MyDataActivity";

	/**
	 * Extra key under which the fetched profile is handed to BuQuanInfoActivity.
	 */
	public static final String entity_key = "entity_key";

	private ImageView return_iv;
	private TextView title_tv;
	/**
	 * Indices as filled in initData: 0 real name, 1 coach certificate, 2 ID number, 3 plate
	 * number, 4 price, 5 training base.
	 */
	private EditText[] editItems = new EditText[6];
	/**
	 * Index 0 opens AddAddressActivity and index 1 opens BuQuanInfoActivity.
	 */
	private RelativeLayout[] layouts = new RelativeLayout[2];
	private TextView nianXian_tv, tv_jiaXiao;
	public Button top_tijiao;
	private RadioGroup mRgSex;
	private RadioButton mRbMale, mRbFemale;
	private TextView JianJie_tv;
	private TextView tv_type;
	private int sex = 1;// 1为男,0为女

	/**
	 * Holds the year labels built by creatDiolg; the list's item click reads the chosen label back
	 * by position.
	 */
	List<String> list = new ArrayList<String>();
	ListView mListView;
	MyAdapter adapter;
	AlertDialog dialog;
	/**
	 * Set at submit and read by getNianXianParam, which strips the trailing year character.
	 */
	String nianXianStr;

	String type = "";

	private boolean input_finish_et0 = true, input_finish_et1 = true,
			input_finish_et2 = true, input_finish_et3 = true;
	/**
	 * The array receives copies of the four boolean values, so MyTextWatcher updates only the
	 * array. Every entry starts true, so submit stays disabled until each watched field has
	 * received non-empty text.
	 */
	private boolean flags[] = { input_finish_et0, input_finish_et1,
			input_finish_et2, input_finish_et3 };
	/**
	 * Set either from the fetched driving school or from the picker result, then sent with the
	 * update; it stays null if neither arrives.
	 */
	private String jiaXiao_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the window feature cannot be requested after content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_data);
		initView();
		addListener();
		// Runs after addListener, so the setText calls from the server fill pass through the
		// watchers and can enable submit.
		initData();
	}

	private void initView() {
		return_iv = (ImageView) findViewById(R.id.top_return_iv);
		title_tv = (TextView) findViewById(R.id.top_title_tv);
		editItems[0] = (EditText) findViewById(R.id.realName_et);
		editItems[1] = (EditText) findViewById(R.id.jiaoLianZheng_et);
		editItems[2] = (EditText) findViewById(R.id.user_id_et);
		editItems[3] = (EditText) findViewById(R.id.jiaoLianChePai_et);
		editItems[4] = (EditText) findViewById(R.id.xueFei_et);
		editItems[5] = (EditText) findViewById(R.id.xunLianJiDi_et);
		nianXian_tv = (TextView) findViewById(R.id.nianXian_tv);
		top_tijiao = (Button) findViewById(R.id.top_tijiao);
		layouts[0] = (RelativeLayout) findViewById(R.id.zengjia_jiechedizhi_layout);
		layouts[1] = (RelativeLayout) findViewById(R.id.zhengjianxinxi_layout);
		mRgSex = (RadioGroup) findViewById(R.id.mydata_rgroup_sex);
		mRbMale = (RadioButton) findViewById(R.id.mydata_rbutton_male);
		mRbFemale = (RadioButton) findViewById(R.id.mydata_rbutton_female);
		JianJie_tv = (TextView) findViewById(R.id.tv_JieShao);
		tv_jiaXiao = (TextView) findViewById(R.id.tv_jiaXiao);
		tv_type = (TextView) findViewById(R.id.tv_jiaZhaoType);

	}

	private void addListener() {
		return_iv.setOnClickListener(this);
		nianXian_tv.setOnClickListener(this);
		top_tijiao.setOnClickListener(this);

		layouts[0].setOnClickListener(this);
		layouts[1].setOnClickListener(this);
		JianJie_tv.setOnClickListener(this);

		tv_type.setOnClickListener(this);
		tv_jiaXiao.setOnClickListener(this);
		// 注册
		editItems[0].addTextChangedListener(new MyTextWatcher(0));
		editItems[1].addTextChangedListener(new MyTextWatcher(1));
		editItems[2].addTextChangedListener(new MyTextWatcher(2));
		// Watcher index 3 tracks the price field, editItems[4]. The plate and training-base fields
		// have no watcher, so submit does not depend on them.
		editItems[4].addTextChangedListener(new MyTextWatcher(3));

		mRgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mydata_rbutton_male:
					sex = 1;
					break;
				case R.id.mydata_rbutton_female:
					sex = 0;
					break;
				default:
					break;
				}
			}
		});
	}

	private Dialog progressDialog;
	private UserInfoEntity userInfo;
	/**
	 * Server copy of the profile; it stays null until the fetch succeeds and is what
	 * BuQuanInfoActivity receives.
	 */
	private UserInfoEntity infoEntity;

	private void initData() {
		title_tv.setText("我的资料");
		// Builds the years dialog up front so a tap on nianXian_tv can simply show it.
		creatDiolg();
		userInfo = AppHelper.getUserInfoObject(this);
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("id", AppHelper.getUserInfoObject(this).getId());
		AsyncHttpHelper.post(this, R.string.get_user_info, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							Gson gson = new Gson();
							UserInfoRootEntity data = gson.fromJson(new String(
									responseBody), UserInfoRootEntity.class);
							if (data.getErrorCode() == 0) {
								// 为我们需要的对象赋值
								infoEntity = data.getData();
								if (infoEntity != null) {
									// Appending an empty string turns any value, null included,
									// into text. Only a sex of 1 selects male; anything else
									// selects female.
									if ("1".equals(infoEntity.getSex() + "")) {
										mRbMale.setChecked(true);
										sex = 1;
									} else {
										mRbFemale.setChecked(true);
										sex = 0;
									}
									editItems[0]
											.setText(vaString(infoEntity
													.getRealName()));
									editItems[2]
											.setText(vaString(infoEntity
													.getIdNumber()));
									JianJie_tv.setText(infoEntity
											.getIntroduction());
									// Coach fields are filled only when a coach sub-object exists;
									// otherwise they stay blank and jiaXiao_id stays unset.
									if (infoEntity.getCoach() != null) {
										editItems[1]
												.setText(vaString(infoEntity
														.getCoach()
														.getCoachCertificate()));
										// A teaching year of 5 shows as "5年"; getNianXianParam
										// later removes the suffix.
										nianXian_tv.setText(vaString(infoEntity
												.getCoach()
												.getTeachingYear() + "")
												+ "年");
										editItems[3]
												.setText(vaString(infoEntity
														.getCoach()
														.getLicensePlateNumber()));
										editItems[4].setText(vaString(infoEntity
												.getCoach().getPrice()));
										editItems[5]
												.setText(infoEntity.getCoach()
														.getTrainingBase());
										tv_type.setText(infoEntity.getCoach()
												.getDrivingLicenseType());
										DriveSchoolEntity drivingSchool = infoEntity
												.getCoach().getDrivingSchool();
										if (drivingSchool != null) {
											tv_jiaXiao
													.setText(drivingSchool
															.getName());
											// The view shows only the school's name, so the id is
											// kept apart to be sent at submit.
											jiaXiao_id = drivingSchool.getId();
										}
									}

								}

							} else {
								ToastUtil.showNormalToast(MyDataActivity.this,
										data.getErrorInfo());
							}

						} catch (Exception e) {
							L.e(e.toString());
						}

					}

					// Network failure leaves the form empty without any message to the user.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});

	}

	/**
	 * Maps null to an empty string so setText never shows the text "null" for a missing value.
	 */
	private String vaString(Object object) {
		if (object == null) {
			return "";
		} else {
			return String.valueOf(object);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.nianXian_tv:
			dialog.show();
			break;
		case R.id.top_tijiao:

			completeEditInfo();
			break;
		case R.id.zengjia_jiechedizhi_layout:// 跳转到添加界面的地址
			ActivityUtils.to(this, AddAddressActivity.class);
			break;
		case R.id.tv_jiaZhaoType:
			creatDialog();
			break;
		case R.id.tv_JieShao:
			// Passes the current introduction so the editor opens with it; an empty introduction
			// sends no extra.
			String content = JianJie_tv.getText().toString().trim();
			Intent i = new Intent(this, JianJieInputActivity.class);
			if (!TextUtils.isEmpty(content)) {
				i.putExtra("activity_jieshao_input", content);
			}
			startActivityForResult(i, REQUEST_CODE_JIE_SHAO);
			break;

		case R.id.tv_jiaXiao:// 所属驾校
			String jiaXiao = tv_jiaXiao.getText().toString().trim();
			Intent intent = new Intent(MyDataActivity.this,
					SuoSuJiaXiaoActivity.class);
			if (!TextUtils.isEmpty(jiaXiao)) {
				intent.putExtra("activity_jiaXiao_input", jiaXiao);
			}
			startActivityForResult(intent, REQUEST_CODE_JIA_XIAO);
			break;
		case R.id.zhengjianxinxi_layout:

			// infoEntity is still null if the profile fetch has not succeeded.
			ActivityUtils.to(this, BuQuanInfoActivity.class, infoEntity,
					entity_key);
			break;
		default:
			break;
		}
	}

	/**
	 * Each tap inflates and shows a new wheel dialog listing the licence types from the app
	 * config.
	 */
	private void creatDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_list_select, null);
		final AbstractWheel typeWheel = (AbstractWheel) view
				.findViewById(R.id.wheel_type);
		// Kept final so the confirm listener can index it with the wheel's current position.
		final String[] typeConfig = getTypeConfig();
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				getTypeConfig());
		adapter.setItemResource(R.layout.wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		typeWheel.setViewAdapter(adapter);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				this);
		alertBuilder.setTitle("选择驾照类型");
		alertBuilder.setCancelable(true);
		alertBuilder.setView(view);

		alertBuilder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int position = typeWheel.getCurrentItem();
						tv_type.setText(typeConfig[position]);

					}
				});
		alertBuilder.show();

	}

	/**
	 * Walks the config map into data, then driving_license_type, and takes each entry's "value" in
	 * list order. A differently shaped map makes the casts or lookups throw.
	 */
	private String[] getTypeConfig() {
		Map<String, Object> map = MyApplication.getInstance().getConfigMap();
		if (map != null) {
			List<Object> list = (List) ((Map) map.get("data"))
					.get("driving_license_type");
			String[] labels = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				Map driving_license_type = (Map) list.get(i);
				labels[i] = driving_license_type.get("value").toString();
			}
			return labels;
		}
		// Without config the wheel still gets a single blank label.
		return new String[] { "" };
	}

	/** 点击修改跳转回调方法 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled child screens leave the fields unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_JIE_SHAO:
				String content = data.getStringExtra("activity_jieshao_input");
				JianJie_tv.setText(content);
				break;
			case REQUEST_CODE_JIA_XIAO:
				String name = data.getStringExtra("jiaXiao_Name");
				// Replaces any id from the server fetch, so the submit sends the newly picked
				// school.
				jiaXiao_id = data.getStringExtra("jiaXiao_Id");
				L.e("jiaXiao_id = " + jiaXiao_id);
				tv_jiaXiao.setText(name);
				break;
			default:
				break;
			}

		}
	}

	private void startJianJieActivity() {
		Intent i = new Intent(this, JianJieInputActivity.class);
		startActivityForResult(i, NICKNAME_CODE);
	}

	/**
	 * Called once from initData; calling it again would append a second run of labels to the same
	 * list.
	 */
	private void creatDiolg() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_select_nian_xian, null);
		mListView = (ListView) view.findViewById(R.id.dialog_listview);
		// Builds 99 labels, "1年" through "99年", so list position 0 maps to one year.
		for (int i = 1; i < 100; i++) {
			list.add(i + "年");
		}
		adapter = new MyAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The list position indexes the same list the adapter shows.
				dialog.dismiss();
				nianXian_tv.setText(list.get(position));
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择教学年限");
		builder.setCancelable(true);
		builder.setView(view);
		dialog = builder.create();
	}

	private void completeEditInfo() {
		String[] infos = new String[editItems.length];
		infos[0] = editItems[0].getText().toString();
		infos[1] = editItems[1].getText().toString();
		infos[2] = editItems[2].getText().toString();
		infos[3] = editItems[3].getText().toString();
		infos[4] = editItems[4].getText().toString();
		infos[5] = editItems[5].getText().toString();

		// An empty plate number is sent as null rather than as an empty string.
		if ("".equals(infos[3]) || infos[3] == null) {
			infos[3] = null;
		}
		// Accepts 15 characters (14 digits plus one letter or digit) or 18 characters (17 digits
		// plus one letter or digit). An ID ending in X passes, while a 16-character input fails
		// and stops the submit.
		if (!infos[2].matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")) {
			DialogUtil.showNormalDialog(this, "提示", "请输入正确身份证号");
			return;
		}

		nianXianStr = nianXian_tv.getText().toString().trim();
		// A blank year or licence type is sent as null.
		if (TextUtils.isEmpty(nianXianStr)) {
			nianXianStr = null;
		}

		String introduction = JianJie_tv.getText().toString().trim();
		type = tv_type.getText().toString().trim();
		if (TextUtils.isEmpty(type)) {
			type = null;
		}
		L.e("jiaXiao_id = " + jiaXiao_id);
		// Dismissed in dataCallBack, which runs for both success and failure.
		progressDialog = DialogUtil.showProgressDialog(this, "正在更新信息..", true);

		// EDIT_INFO is the request tag that dataCallBack matches to recognise this update.
		UpdateInfoService service = new UpdateInfoService(this, HttpTagConstantUtils.EDIT_INFO, this);
		// Arguments are positional, so their order must match UpdateInfoService.requestNet. Sex
		// comes from the radio group, the year from getNianXianParam and the school from
		// jiaXiao_id.
		service.requestNet(sex, infos[0], null, infos[1],  infos[2], 
				null, getNianXianParam(), infos[3], infos[4], type, null, null, null, null, null, null, jiaXiao_id, introduction, infos[5]);
		
	}

	private String getNianXianParam() {
		// Drops the last character, so "12年" becomes "12"; null passes through unchanged.
		return nianXianStr==null? nianXianStr : nianXianStr.substring(0,nianXianStr.length()-1);
	}

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		// Relies on completeEditInfo having created the dialog before sending the request.
		progressDialog.dismiss();
		if(complete){
			try {
				// A tag or result of another type throws here and is only logged.
				int methodId = (Integer)tagObject;
				if(methodId == HttpTagConstantUtils.EDIT_INFO){
					
					UserInfoRootEntity data = (UserInfoRootEntity)result;

					if (data.getErrorCode() == 0) {
						UserInfoEntity entity = data.getData();
						// Overwrites the locally saved user that AppHelper.getUserInfoObject
						// returns elsewhere.
						AppHelper.saveUserInfoObject(this, entity);
						ToastUtil.showNormalToast(this, "信息更新成功");
						finish();
					} else {
						ToastUtil.showNormalToast(this, data.getErrorInfo());
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}else{
			// complete is false when the request itself failed, so no server error info is
			// available.
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
		}
	}

	/**
	 * Each instance writes one slot of flags; after every edit it re-checks all four slots to
	 * decide the submit button's state.
	 */
	public class MyTextWatcher implements TextWatcher {
		int index = 0;

		public MyTextWatcher(int index) {
			this.index = index;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// afterTextChanged表示内容改变后的动作调用
			if (TextUtils.isEmpty(s)) {
				// Emptying any watched field disables submit at once and greys its text.
				flags[index] = true;
				top_tijiao.setEnabled(false);
				top_tijiao.setTextColor(getResources().getColor(R.color.gray));
			} else {
				flags[index] = false;
			}

			// Any slot still marked empty keeps submit disabled. Only when all four are filled
			// does it turn enabled and white.
			for (int i = 0; i < flags.length; i++) {
				if (flags[i]) {
					return;
				}
			}
			top_tijiao.setEnabled(true);
			top_tijiao
					.setTextColor(getResources().getColor(R.color.white));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

}
