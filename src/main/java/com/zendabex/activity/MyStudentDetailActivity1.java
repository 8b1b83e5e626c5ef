/*
 * Shows one driving student's details from the StudentBean passed in the "studentBean" intent
 * extra: avatar, name, phone, join date, payment and study status. For each of the four subjects
 * it shows a finished or unfinished panel with rate or progress text. onCreate runs initView,
 * addListener and initData in that order, because the last two use the views the first binds. A
 * popup menu built from the app config's study_status list posts a new status to the server, and a
 * successful reply redraws the panels through setStudyStateView. Taps on finished panels open
 * ExamGradeActivity, and the phone and message controls start call and SMS intents.
 */
package com.zendabex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.app.MyApplication;
import com.zendabex.utils.StringUtil;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.StudentBean;
import com.dorrolor.ddbb.entity.StudentDetailRoot;
import com.dorrolor.ddbb.entity.UserInfoBean;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.TimeUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

@SuppressLint({ "SimpleDateFormat", "CutPasteId" })
public class MyStudentDetailActivity1 extends MBaseActivity implements View.OnClickListener{
	
	private ImageButton back_iv;
	private ImageButton menu;//菜单按钮
	private ImageView pic;//头像
	private TextView name_tv;
	private TextView passingRate1, passingRate4, passingRate2, passingRate3;//理论通过率，实操
	private TextView time_tv;//添加时间
	private TextView studyState_tv;//培训类型 这里显示学习状态
	private TextView phone_tv;//学员手机号码
	PopupMenu pop_menu;//菜单
	private TextView state_tv;//学习状态
	private TextView payState_tv;//交钱状态
	Button sendMsg; //发送信息
	
	StudentBean student;
	UserInfoBean info;
	
	private Dialog progressDialog;
	
	// Server status codes, which do not follow subject order: subject 4 passed is 2, and subjects
	// 2 and 3 passed are 4 and 5. onClick sends ExamGradeActivity's keMu1 to keMu4 codes as
	// keMu_key; they have the same values as these studyState codes.
	public static final int studyState_default = 0;//默认状态
	public static final int studyState_kemu1 = 1; //科一通过
	public static final int studyState_kemu4 = 2; //科四通过
	public static final int studyState_complete = 3;//全部完成
	public static final int studyState_kemu2 = 4; //科二通过
	public static final int studyState_kemu3 = 5; //科三通过
	
	//各科目完成与未完成布局
	private RelativeLayout keMu1_finish, keMu1_unfinish;
	private RelativeLayout keMu4_finish, keMu4_unfinish;
	private RelativeLayout keMu2_finish, keMu2_unfinish;
	private RelativeLayout keMu3_finish, keMu3_unfinish;
	
	// Config entries of study_status, each a map with label and value keys. getMenuStr fills it
	// and setStudyState indexes it by menu item id, so both rely on the same order. It stays null
	// when the config map is absent.
	private List<Object> listObj;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student_detail1);
		initView();
		addListener();
		initData();
	}

	private void initView() {
		back_iv = (ImageButton) findViewById(R.id.top_return_iv);
		menu =  (ImageButton) findViewById(R.id.menu_icon);
		pic = (ImageView) findViewById(R.id.coach_picture);
		name_tv = (TextView) findViewById(R.id.coach_name_tv);
		studyState_tv = (TextView) findViewById(R.id.type_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		phone_tv = (TextView) findViewById(R.id.call_phone);
		state_tv = (TextView) findViewById(R.id.state_tv);
		payState_tv = (TextView) findViewById(R.id.jiaoQianState_tv);
		passingRate1 = (TextView) findViewById(R.id.passRate1_tv);
		passingRate4 = (TextView) findViewById(R.id.passRate4_tv);
		passingRate2 = (TextView) findViewById(R.id.passRate2_tv);
		passingRate3 = (TextView) findViewById(R.id.passRate3_tv);
		
		keMu1_finish = (RelativeLayout) findViewById(R.id.kemu1_finish);
		keMu1_unfinish = (RelativeLayout) findViewById(R.id.kemu1_unfinish);
		keMu4_finish = (RelativeLayout) findViewById(R.id.kemu4_finish);
		keMu4_unfinish = (RelativeLayout) findViewById(R.id.kemu4_unfinish);
		keMu2_finish = (RelativeLayout) findViewById(R.id.kemu2_finish);
		keMu2_unfinish = (RelativeLayout) findViewById(R.id.kemu2_unfinish);
		keMu3_finish = (RelativeLayout) findViewById(R.id.kemu3_finish);
		keMu3_unfinish = (RelativeLayout) findViewById(R.id.kemu3_unfinish);
		
		sendMsg = (Button) findViewById(R.id.send_msg_btn);
	}

	private void addListener() {
		back_iv.setOnClickListener(this);
		menu.setOnClickListener(this);
		phone_tv.setOnClickListener(this);
		pic.setOnClickListener(this);
		keMu1_finish.setOnClickListener(this);
		keMu4_finish.setOnClickListener(this);
		keMu2_finish.setOnClickListener(this);
		keMu3_finish.setOnClickListener(this);
		sendMsg.setOnClickListener(this);
	}
	
	private void initData() {
		// The caller must put a StudentBean under "studentBean"; without one, student is null and
		// the next line throws.
		student= (StudentBean) getIntent().getSerializableExtra("studentBean");
		L.e("id = " + student.getId());
		info = student.getDriverUser();
		
		UrlImageViewHelper.setUrlDrawable(pic, info.getPicture(),
				R.drawable.user_icon_default);
		if(StringUtil.isNotNullString(info.getRealName())){
			name_tv.setText(info.getRealName());
		}else {
			name_tv.setText("匿名用户");
		}
		// createDate is turned into a Long and formatted as yyyy/MM/dd.
		time_tv.setText(TimeUtil.getDateFormatStr(Long.valueOf(student.getCreateDate()), "yyyy/MM/dd"));
		// The account username serves as the phone number; onClick dials and texts this same
		// value.
		phone_tv.setText(info.getUsername());
		
		if(StringUtil.isNotNullString(student.getPaymentStatusDesc())){
			payState_tv.setText(student.getPaymentStatusDesc());
		}
		
		// Subjects 1 and 4 show the predicted rate by default. setStudyStateView overwrites these
		// texts for codes 1 to 5, so they stay only for code 0 or an unknown code.
		passingRate1.setText("预计通过率" + student.getPassingRate1() + "%");
		passingRate4.setText("预计通过率" + student.getPassingRate4() + "%");
		
		if(student.getStudyStatus() == studyState_kemu2){
			passingRate2.setText("已开始");
			passingRate3.setText("未开始");
		}
		if(student.getStudyStatus() == studyState_kemu3){
			passingRate3.setText("已开始");
			passingRate2.setText("已完成");
		}
		
		setStudyStateView(student);
		initPopupMenu();
	}
	
	/**
	 * 显示每科学习状态
	 * @param stu
	 */
	private void setStudyStateView(StudentBean stu) {
		// Falls back to fixed text when StringUtil.isNotNullString rejects the description.
		if(StringUtil.isNotNullString(stu.getStudyStatusDesc())){
			studyState_tv.setText(stu.getStudyStatusDesc());
		}else {
			studyState_tv.setText("未开始");
		}
		if(StringUtil.isNotNullString(stu.getStuStatusDesc())){
			state_tv.setText(stu.getStuStatusDesc());
		}else {
			state_tv.setText("待开班");
		}
		
		// Each case sets both layouts of every subject, so the screen is right when this runs
		// again after a status change from setStudyState. An unknown code leaves the previous
		// layouts and texts as they were.
		switch (stu.getStudyStatus()) {
		case studyState_default:
			keMu1_unfinish.setVisibility(View.VISIBLE);
			keMu1_finish.setVisibility(View.GONE);
			keMu4_unfinish.setVisibility(View.VISIBLE);
			keMu4_finish.setVisibility(View.GONE);
			keMu2_unfinish.setVisibility(View.VISIBLE);
			keMu2_finish.setVisibility(View.GONE);
			keMu3_unfinish.setVisibility(View.VISIBLE);
			keMu3_finish.setVisibility(View.GONE);
			break;
		// Code 1 shows subject 1 finished with its rate kept; the other three are unfinished and
		// read 未开始.
		case studyState_kemu1:
			keMu1_unfinish.setVisibility(View.GONE);
			keMu1_finish.setVisibility(View.VISIBLE);
			keMu4_unfinish.setVisibility(View.VISIBLE);
			keMu4_finish.setVisibility(View.GONE);
			keMu2_unfinish.setVisibility(View.VISIBLE);
			keMu2_finish.setVisibility(View.GONE);
			keMu3_unfinish.setVisibility(View.VISIBLE);
			keMu3_finish.setVisibility(View.GONE);
			
			passingRate1.setText("预计通过率" + stu.getPassingRate1() + "%");
			passingRate2.setText("未开始");
			passingRate3.setText("未开始");
			passingRate4.setText("未开始");
			break;
			
		// Code 2 marks all four subjects finished, but subject 4 keeps its predicted rate instead
		// of the 已完成 that code 3 shows.
		case studyState_kemu4:
			keMu1_unfinish.setVisibility(View.GONE);
			keMu1_finish.setVisibility(View.VISIBLE);
			keMu4_unfinish.setVisibility(View.GONE);
			keMu4_finish.setVisibility(View.VISIBLE);
			keMu2_unfinish.setVisibility(View.GONE);
			keMu2_finish.setVisibility(View.VISIBLE);
			keMu3_unfinish.setVisibility(View.GONE);
			keMu3_finish.setVisibility(View.VISIBLE);
			
			passingRate1.setText("已完成");
			passingRate2.setText("已完成");
			passingRate3.setText("已完成");
			passingRate4.setText("预计通过率" + stu.getPassingRate4() + "%");
			break;
		case studyState_complete:
			keMu1_unfinish.setVisibility(View.GONE);
			keMu1_finish.setVisibility(View.VISIBLE);
			keMu4_unfinish.setVisibility(View.GONE);
			keMu4_finish.setVisibility(View.VISIBLE);
			keMu2_unfinish.setVisibility(View.GONE);
			keMu2_finish.setVisibility(View.VISIBLE);
			keMu3_unfinish.setVisibility(View.GONE);
			keMu3_finish.setVisibility(View.VISIBLE);
			
			passingRate1.setText("已完成");
			passingRate2.setText("已完成");
			passingRate3.setText("已完成");
			passingRate4.setText("已完成");
			break;
		// Code 4 shows subjects 1 and 2 finished, with subject 2 labelled started; subjects 3 and
		// 4 are unfinished.
		case studyState_kemu2:
			keMu1_unfinish.setVisibility(View.GONE);
			keMu1_finish.setVisibility(View.VISIBLE);
			keMu4_unfinish.setVisibility(View.VISIBLE);
			keMu4_finish.setVisibility(View.GONE);
			keMu2_unfinish.setVisibility(View.GONE);
			keMu2_finish.setVisibility(View.VISIBLE);
			keMu3_unfinish.setVisibility(View.VISIBLE);
			keMu3_finish.setVisibility(View.GONE);
			
			passingRate1.setText("已完成");
			passingRate2.setText("已开始");
			passingRate3.setText("未开始");
			passingRate4.setText("未开始");
			break;
		// Code 5 shows subjects 1 to 3 finished, with subject 3 labelled started; subject 4 is
		// still unfinished.
		case studyState_kemu3:
			keMu1_unfinish.setVisibility(View.GONE);
			keMu1_finish.setVisibility(View.VISIBLE);
			keMu4_unfinish.setVisibility(View.VISIBLE);
			keMu4_finish.setVisibility(View.GONE);
			keMu2_unfinish.setVisibility(View.GONE);
			keMu2_finish.setVisibility(View.VISIBLE);
			keMu3_unfinish.setVisibility(View.GONE);
			keMu3_finish.setVisibility(View.VISIBLE);
			
			passingRate1.setText("已完成");
			passingRate2.setText("已完成");
			passingRate3.setText("已开始");
			passingRate4.setText("未开始");
			break;
		default:
			break;
		}
	}
	
	private void initPopupMenu(){
		// Anchors the popup to the menu button; the local variable menu on the next line shadows
		// that field.
		pop_menu = new PopupMenu(this, menu);
		Menu menu = pop_menu.getMenu();
		List<String> menuStr = getMenuStr();
		for(int i = 0; i < menuStr.size(); i++){
			// The item id is the index into listObj, so setStudyState can map a tap back to its
			// config entry; order i+1 keeps the config order.
			menu.add(0, i, i+1, menuStr.get(i));
		}
		// Items inflated from R.menu.pop_menu carry their own ids. setStudyState ignores any id
		// outside 0 to listObj.size() - 1, so only config items send a request.
		pop_menu.getMenuInflater().inflate(R.menu.pop_menu, menu);
		pop_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				setStudyState(item.getItemId());
				return true;
			}
		});
	}
	
	private List<String> getMenuStr(){
		List<String> list = new ArrayList<String>();
		
		// Expects data.study_status to be a list of maps with label and value keys; a missing key
		// or a different shape throws here.
		Map<String, Object> map = MyApplication.getInstance().getConfigMap();
		if(map != null){
			listObj = (List<Object>) ((Map<String, Object>)map.get("data")).get("study_status");
			for(int i = 0; i < listObj.size(); i++){
				list.add(((Map<String, Object>)listObj.get(i)).get("label").toString());
			}
			
			return list;
		}else {
			return list;
		}
	}
	
	private void setStudyState(final int position) {
		// Taps on non-config items, or a missing config, send nothing.
		if(listObj != null && (position >= 0 && position < listObj.size())){
			// The server receives value, not label; for example, a tap on item 2 sends the value
			// of the third study_status entry.
			String value =  ((Map<String, Object>)listObj.get(position)).get("value").toString();
			// Cancelable progress dialog; both callbacks dismiss it and clear the field.
			progressDialog = DialogUtil.showProgressDialog(this, "请稍后", true);
			RequestParams params = AsyncHttpHelper.getRequestParams();
			// driverUserId is the id of the nested driver user, not student.getId().
			params.put("driverUserId", student.getDriverUser().getId());
			params.put("studyStatus", value);
			
			AsyncHttpHelper.post(this, 
					R.string.set_study_state, params, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							try {
								Gson gson = new Gson();
								 // The reply JSON is mapped onto StudentDetailRoot, and errorCode
								 // 0 means data holds the updated student. Malformed JSON is only
								 // logged and leaves the screen unchanged.
								 StudentDetailRoot sr = gson.fromJson(new String(responseBody), StudentDetailRoot.class);
								 if(sr.getErrorCode() == 0){
									// Only the views are redrawn; the student field keeps the
									// intent's values, so later subject taps still pass those
									// passing rates.
									setStudyStateView(sr.getData());
								 }else {
									T.showShort(MyStudentDetailActivity1.this, sr.getErrorInfo());
								}
							} catch (Exception e) {
								L.e(e.toString());
							}
						}
						
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							T.showShort(MyStudentDetailActivity1.this, "网络请求失败");
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
			
		case R.id.menu_icon:
			// pop_menu exists because initData built it during onCreate.
			pop_menu.show();
			break;
			
		case R.id.coach_picture:
			// Opens the full-size photo only when a picture URL is set.
			if(info.getPicture() != null && (!"".equals(info.getPicture()))){
				Intent i = new Intent(this, ShowPhotoViewActivity.class);
				i.putExtra("path", info.getPicture());
				startActivity(i);
			}
			break;
		
		case R.id.call_phone:
			String mobile = info.getUsername();
			if(mobile != null && !"".equals(mobile)){
				// ACTION_CALL dials at once without the dialer's confirm step, and it needs the
				// CALL_PHONE permission.
				Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + mobile));
				startActivity(phoneIntent);
			}
			break;
			
		case R.id.send_msg_btn:
			String mobile1 = info.getUsername();
			if(mobile1 != null && !"".equals(mobile1)){
				sendSmsWithMobile(this, mobile1);
			}
			break;
			
		// Only finished panels have listeners, so a subject's grades open only once it shows as
		// finished. The cases differ only in the passing rate and the keMu_key code they pass.
		case R.id.kemu1_finish:
			Intent keMu1Intent = new Intent(this, ExamGradeActivity.class);
			keMu1Intent.putExtra("id_key", student.getDriverUser().getId());
			keMu1Intent.putExtra("passRate_key", student.getPassingRate1());
			keMu1Intent.putExtra("phone_key", info.getUsername());
			keMu1Intent.putExtra("keMu_key", ExamGradeActivity.keMu1);
			startActivity(keMu1Intent);
			break;
			
		case R.id.kemu2_finish:
			Intent keMu2Intent = new Intent(this, ExamGradeActivity.class);
			keMu2Intent.putExtra("id_key", student.getDriverUser().getId());
			keMu2Intent.putExtra("passRate_key", student.getPassingRate2());
			keMu2Intent.putExtra("phone_key", info.getUsername());
			keMu2Intent.putExtra("keMu_key", ExamGradeActivity.keMu2);
			startActivity(keMu2Intent);
			break;
			
		case R.id.kemu3_finish:
			Intent keMu3Intent = new Intent(this, ExamGradeActivity.class);
			keMu3Intent.putExtra("id_key", student.getDriverUser().getId());
			keMu3Intent.putExtra("passRate_key", student.getPassingRate3());
			keMu3Intent.putExtra("phone_key", info.getUsername());
			keMu3Intent.putExtra("keMu_key", ExamGradeActivity.keMu3);
			startActivity(keMu3Intent);
			break;
			
		case R.id.kemu4_finish:
			Intent keMu4Intent = new Intent(this, ExamGradeActivity.class);
			keMu4Intent.putExtra("id_key", student.getDriverUser().getId());
			keMu4Intent.putExtra("passRate_key", student.getPassingRate4());
			keMu4Intent.putExtra("phone_key", info.getUsername());
			keMu4Intent.putExtra("keMu_key", ExamGradeActivity.keMu4);
			startActivity(keMu4Intent);
			break;
			
		default:
			break;
		}
	}
	
	private void sendSmsWithMobile(Context context, String mobile){
		// SENDTO with an smsto: URI opens a messaging app addressed to the number, with no body
		// set.
		Intent smsIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + mobile));
		context.startActivity(smsIntent);
	}
}
