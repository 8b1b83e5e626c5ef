/*
 * Collects a coach's profile details and submits them in one update request. Four of the text
 * fields are watched and the complete button is enabled only once all four hold text; the plate
 * number is optional. Choices made in dialogs (licence type, teaching years) and in child screens
 * (introduction, driving school) are copied into views or fields and read back in
 * completeEditInfo. That method validates the ID number, normalises empty optional values to null
 * and calls UpdateInfoService, whose reply arrives in dataCallBack and, on success, is saved
 * locally before moving to BuQuanInfoActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.dorrolor.ddbb.adapter.MyAdapter;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.UpdateInfoService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.L;
import com.dorrolor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditInfoActivity extends MBaseActivity implements View.OnClickListener, HttpAysnResultInterface{
	private ImageView return_iv ;	
	private TextView title_tv,tv_type,JianJie_tv;
	private Button	complete_btn;
	/**
	 * Only indices 0 to 4 are bound to views in initView; completeEditInfo reads those five and
	 * leaves the sixth slot unused.
	 */
	private EditText[]  editItems = new EditText[6];
	private UserInfoEntity userInfo;
	AlertDialog dialog; 
	public static final int NICKNAME_CODE = 100;
	public static final int REALNAME_CODE = 101;
	public static final int ID_NUMBER_CODE = 102;
	public static final int AGE_CODE = 103;
	/**
	 * This request code has the same value, 103, as AGE_CODE; onActivityResult only checks it by
	 * this name.
	 */
	public static final int REQUEST_CODE_JIE_SHAO = 103;
	public static final int REQUEST_CODE_JIA_XIAO = 104;
	ListView mListView;
	private Dialog progressDialog;
	List<String> list = new ArrayList<String>();
	MyAdapter adapter;
	private TextView nianXian_tv,jiaoXiao_tv;
	private RelativeLayout address_layout;
	private static final String TAG = "EditInfoActivity";
	
	/**
	 * Holds the licence type text from tv_type, or null when none was picked, at the time of the
	 * last submission.
	 */
	String type = "";
	// 是否输入完成标识
	private boolean input_finish_et0 = true;
	private boolean input_finish_et1 = true;
	private boolean input_finish_et2 = true;
	private boolean input_finish_et3 = true;
	/**
	 * The array copies the four initial values, so the watchers update only flags and never the
	 * separate booleans; a true entry means that field is still empty.
	 */
	private boolean[] flags = {input_finish_et0,input_finish_et1,input_finish_et2,input_finish_et3};
	
	/**
	 * Raw teaching-years text such as "12年", or null when nothing was chosen; getNianXianParam
	 * derives the request value from it.
	 */
	String nianXianStr;
	//驾校Id
	private String jiaXiao_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_info);
		initView();
		addListener();
		initData();
	}

	private void initView() {
		return_iv = (ImageView) findViewById(R.id.top_return_iv);
		title_tv = (TextView) findViewById(R.id.top_title_tv);
		tv_type = (TextView) findViewById(R.id.tv_jiaZhaoType);
		JianJie_tv = (TextView) findViewById(R.id.tv_JieShao);
		jiaoXiao_tv = (TextView) findViewById(R.id.id_tv_JiaXiao);
		complete_btn = (Button) findViewById(R.id.complete_btn);
		editItems[0] = (EditText)findViewById(R.id.realName_et);
		editItems[1] = (EditText)findViewById(R.id.jiaoLianZheng_et);
		editItems[2] = (EditText)findViewById(R.id.user_id_et);
		editItems[3] = (EditText)findViewById(R.id.jiaoLianChePai_et);
		editItems[4] = (EditText)findViewById(R.id.xueFei_et);
		nianXian_tv = (TextView) findViewById(R.id.nianXian_tv);
		address_layout = (RelativeLayout) findViewById(R.id.zengjia_jiechedizhi_layout);
	}
	
	private void addListener(){
		return_iv.setOnClickListener(this);
		complete_btn.setOnClickListener(this);
		tv_type.setOnClickListener(this);
		address_layout.setOnClickListener(this);
		jiaoXiao_tv.setOnClickListener(this);
		editItems[0].addTextChangedListener(new MyTextWatcher(0));
		editItems[1].addTextChangedListener(new MyTextWatcher(1));
		editItems[2].addTextChangedListener(new MyTextWatcher(2));
		// The fee field at editItems[4] uses flag slot 3, while the plate field at editItems[3]
		// has no watcher and so never blocks the button.
		editItems[4].addTextChangedListener(new MyTextWatcher(3));
		JianJie_tv.setOnClickListener(this);
		nianXian_tv.setOnClickListener(this);
	}
	
	private void initData() {
		title_tv.setText("完善信息");
		userInfo = AppHelper.getUserInfoObject(this);
		// The years dialog is built once here and kept in the dialog field, so the nianXian_tv
		// click only shows it again.
		creatDiolg();
	}
	
	/**
	 * Each instance owns one slot in flags, chosen by the index given at construction.
	 */
	public class MyTextWatcher implements TextWatcher {
        int index = 0;
        public MyTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void afterTextChanged(Editable et) {
        	// Emptying any watched field disables the button at once, whatever the other flags
        	// say.
        	if (TextUtils.isEmpty(et)) {
        		flags[index] = true;
        		complete_btn.setEnabled(false);	
        		complete_btn.setBackgroundResource(R.drawable.btn_enable_false_bg);
			}else {
				flags[index] = false;
			}       	
        	// The button is enabled only when no slot is still true; for example with name,
        	// certificate and ID filled but fee empty, slot 3 is true and the loop returns first.
        	for (int i = 0; i < flags.length; i++) {
				if (flags[i]) {
					return;
				}
			}
        	complete_btn.setEnabled(true);
			complete_btn.setBackgroundResource(R.drawable.login_button_bg);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv :
			// The screen closes only when the user confirms the dialog; cancelling keeps the
			// entered data.
			DialogUtil.showDialogCallback(this, "您还没有完善信息，不能发起招生,确定要退出吗？", new DialogUtil.DialogListener() {
				@Override
				public void onClickPositive() {
					finish();
				}
			});
			break;
		case R.id.id_tv_JiaXiao:
			ActivityUtils.toForResult(this, SuoSuJiaXiaoActivity.class, REQUEST_CODE_JIA_XIAO);
			break;
		case R.id.nianXian_tv:
			dialog.show();
			break;
		case R.id.zengjia_jiechedizhi_layout:
			ActivityUtils.to(this, AddAddressActivity.class);
			break;
		case R.id.tv_jiaZhaoType:
			// A new wheel dialog is built from the current config each time the licence type is
			// tapped.
			creatDialog();
			break;
		case R.id.tv_JieShao:
			String content = JianJie_tv.getText().toString().trim();
			Intent i = new Intent(this, JianJieInputActivity.class);
			if (!TextUtils.isEmpty(content)) {
				i.putExtra("activity_jieshao_input", content);
			}
			startActivityForResult(i, REQUEST_CODE_JIE_SHAO);
			break;
		case R.id.complete_btn:
			completeEditInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改驾照类型
	 */
	private void creatDialog(){
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_list_select, null);
		final AbstractWheel typeWheel = (AbstractWheel) view.findViewById(R.id.wheel_type);
		final String[] typeConfig = getTypeConfig();
		if (typeConfig == null) {
			L.e("获取驾照类型不成功");
		}else {
			ArrayWheelAdapter<String> typeAdapter = new ArrayWheelAdapter<String>(this, typeConfig);
			typeAdapter.setItemResource(R.layout.wheel_text_centered);
			typeAdapter.setItemTextResource(R.id.text);
			typeWheel.setViewAdapter(typeAdapter);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择驾照类型");
			builder.setCancelable(true);
			builder.setView(view);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int position = typeWheel.getCurrentItem();
					// The wheel position indexes typeConfig directly, so the wheel and array share
					// the same order.
					tv_type.setText(typeConfig[position]);
				}
			});
			builder.show();
		}
	}
	
	/**
	 * 获取驾照类型
	 * @return 驾照类型集合
	 */
	private String[]  getTypeConfig(){
		Map<String, Object> map = MyApplication.getInstance().getConfigMap();
		if (map != null) {
			// Expects the config map to hold "data", a map whose "driving_license_type" entry is a
			// list of maps, each with a "value" used as the wheel label.
			List<Object> list = (List<Object>) ((Map<String, Object>)map.get("data")).get("driving_license_type");
			String[] s = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				s[i] = ((Map<String, Object>)list.get(i)).get("value").toString();
			}
			return s;
		}
		// With no config loaded a one-element array holding an empty string is returned, so the
		// wheel shows a single blank entry.
		return new String[]{""};
	}
	
	private void creatDiolg(){
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_nian_xian, null);
		mListView = (ListView) view.findViewById(R.id.dialog_listview);
		// Adds 99 labels, "1年" through "99年"; since this runs once per activity the list does not
		// grow on later opens.
		for (int i = 1; i < 100; i++) {
			list.add(i+"年");
		}
		adapter = new MyAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// Shows the label text itself, which getNianXianParam later strips back to the
				// number.
				nianXian_tv.setText(list.get(position));
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择教学年限");
		builder.setCancelable(true);
		builder.setView(view);
		dialog = builder.create();
	}
	
	private void completeEditInfo(){
		String [] infos = new String[editItems.length];
		infos[0] = editItems[0].getText().toString();//姓名
		infos[1] = editItems[1].getText().toString();//教练证号
		infos[2] = editItems[2].getText().toString();//身份证号
		infos[3] = editItems[3].getText().toString();//教练车牌
		infos[4] = editItems[4].getText().toString();//学费
		
		// The plate is optional, so an empty entry is sent as null instead of an empty string.
		if ("".equals(infos[3]) || infos[3]==null) {
			infos[3] = null;
		}
		// Accepts 15 characters (14 digits then a letter or digit) or 18 characters (17 digits
		// then a letter or digit), for example seventeen digits followed by "X".
		if (!infos[2].matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")) {   //校验身份证格式
			DialogUtil.showNormalDialog(this, "提示", "请输入正确身份证号");
			return;
		}
		//判断教学年限是否输入
		nianXianStr = nianXian_tv.getText().toString().trim();
		// An empty years choice is turned into null so getNianXianParam passes null through.
		if (TextUtils.isEmpty(nianXianStr)) {
			nianXianStr = null;
		}
		//简介
		String introduction = JianJie_tv.getText().toString().trim();
		//判断驾照类型输入
		type = tv_type.getText().toString().trim();
		// As with the years, an unset licence type is sent as null.
		if (TextUtils.isEmpty(type)) {
			type = null;
		}
		L.e("id = " + jiaXiao_id);
		progressDialog = DialogUtil.showProgressDialog(this, "正在更新信息..", true);
		// Tag EDIT_INFO is the value dataCallBack checks to recognise this request's response.
		UpdateInfoService service = new UpdateInfoService(this, HttpTagConstantUtils.EDIT_INFO, this);
		// Arguments are positional, so their order must match the requestNet signature; name,
		// certificate, ID, years, plate, fee, type, school id and introduction fill the slots used
		// here and the rest get null.
		service.requestNet(infos[0], null, infos[1], infos[2], null, getNianXianParam(), infos[3], infos[4], type, 
				null, null, null, null, null, null,jiaXiao_id, introduction, null);
	}
	
	// 去掉“年”，只保留年限数字
	private String getNianXianParam(){
		// Removes every "年", so "12年" becomes "12"; null stays null.
		return nianXianStr == null ? nianXianStr : nianXianStr.replace("年", "");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_JIE_SHAO:
				// The child screen returns the text under the same key used to pass the current
				// introduction to it.
				String content = data.getStringExtra("activity_jieshao_input");
				JianJie_tv.setText(content);
				break;
			case REQUEST_CODE_JIA_XIAO:
				String name = data.getStringExtra("jiaXiao_Name");
				// The id is kept for the request while only the name is shown.
				jiaXiao_id = data.getStringExtra("jiaXiao_Id");
				jiaoXiao_tv.setText(name);
				break;
			default:
				break;
			}
		}
	}

	// 通讯回调
	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		// The progress dialog opened in completeEditInfo is dismissed before the outcome is
		// checked, on success and failure alike.
		progressDialog.dismiss();
		if (complete) {
			try {
				if (((Integer) tagObject).intValue() == HttpTagConstantUtils.EDIT_INFO){
					UserInfoRootEntity data = (UserInfoRootEntity) result;
					// An error code of 0 means success; any other code shows the server's error
					// text and leaves the form as it is.
					if (data.getErrorCode() == 0) {
						UserInfoEntity entity = data.getData();
						AppHelper.saveUserInfoObject(this, entity);
						ToastUtil.showNormalToast(this, "信息更新成功");
						// This screen is not finished here, so it stays beneath the next one.
						ActivityUtils.to(this, BuQuanInfoActivity.class);
					} else {
						ToastUtil.showNormalToast(this, data.getErrorInfo());
					}
				}
			} catch (Exception e) {
				// A wrong tag or result type causes a ClassCastException that is only logged, with
				// no message shown to the user.
				Log.e(TAG, e.toString());
			}
		}else {
			// complete being false is treated as a network failure.
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
		}
	}
}
