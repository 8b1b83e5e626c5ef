/*
 * Shows the coach's personal page with name, avatar, level badge, auto-reply switch and unread
 * dots, and sends taps on to other screens. Each onResume asks GetUserInfoService for the profile,
 * and dataCallBack saves it, fills the views and works out the level badge. Changing the avatar is
 * a chain of steps: popup choice, camera or gallery, the crop activity, a file upload, and then an
 * UpdateInfoService request whose answer also comes back to dataCallBack, told apart by its tag.
 * Flipping the switch posts the flag, and MyHttpListener recolors the open and closed labels when
 * the server accepts it.
 */
package com.zendabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.zendabex.utils.StringUtil;
import com.zendabex.widget.SelectImagePopupWindow;
import com.dorrolor.ddbb.entity.CoachEntity;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.GetUserInfoService;
import com.dorrolor.ddbb.services.UpdateInfoService;
import com.dorrolor.ddbb.view.ToggleButton;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.https.JSONParser;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the click listener for its views and the result callback for the user-info
 * and update services.
 */
public class MyRoomActivity extends MBaseActivity implements View.OnClickListener,HttpAysnResultInterface{
	
	private ImageView backBtn;
	private ImageView settingBtn;
	private ImageView headImage;
	private ImageView levelImage;
	private TextView nickName;
	private ToggleButton applyState;
	private TextView stateOpen;
	private TextView stateClose;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private RelativeLayout layout4;
	private Button messageBtn;
	private ImageView messageDot;
	private Button editBtn;
	private Button integralBtn;
	private Context context;
	/**
	 * Set to true when the wallet row is tapped; that same tap hides the pay dot directly.
	 */
	private boolean hasRead = false;
	private ImageView payMsgDot;

	/**
	 * The three request codes tell the camera, gallery and crop results apart in onActivityResult.
	 */
	private static final int CAMERA_REQUEST_CODE = 100;
	private static final int SYSTEM_REQUEST_CODE = 101;
	private static final int CLIP_REQUEST_CODE = 102;
	/**
	 * The camera writes its full-size photo to this name in the external storage root.
	 */
	private static final String IMAGE_FILE_NAME = "photo_temp.jpg";
	AlertDialog dialog;
    /**
     * Camera output URI, kept in a field because onActivityResult reads it back for the camera
     * case instead of the result Intent.
     */
    private Uri aUri;
    File fileTemp;
    private String picturePath;
    private Dialog progressDialog;
    /**
     * Holds the URL the upload server returned, which is then sent as the new profile picture.
     */
    static String photo_url="";
    
    /**
     * These values are sent as autoReplyFlag, used as the MyHttpListener index, and compared with
     * the coach's stored flag.
     */
    private final int zhaoSheng_state_on = 1;
	private final int zhaoSheng_state_off = 0;
	/**
	 * Last profile from a successful GET_USER_INFO answer; it is null until then and is handed to
	 * the invitation screen.
	 */
	private UserInfoEntity entity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_room);
		// Kept so the anonymous listeners and HTTP callbacks can reach the activity.
		context=this;
		initView();
		addListener();
	}
	private void initView(){
		backBtn=(ImageView)findViewById(R.id.myroom_back);
		settingBtn=(ImageView)findViewById(R.id.myroom_setting);
		headImage=(ImageView)findViewById(R.id.myroom_headimg);
		levelImage=(ImageView)findViewById(R.id.myroom_level);
		nickName=(TextView)findViewById(R.id.myroom_nickName);
		applyState=(ToggleButton)findViewById(R.id.myroom_applystate);
		stateOpen=(TextView)findViewById(R.id.myroom_state_open);
		stateClose=(TextView)findViewById(R.id.myroom_state_close);
		layout2=(RelativeLayout)findViewById(R.id.myroom_layout2);
		layout3=(RelativeLayout)findViewById(R.id.myroom_layout3);
		layout4=(RelativeLayout)findViewById(R.id.myroom_layout4);
		
		messageBtn=(Button)findViewById(R.id.myroom_message_btn);
		editBtn=(Button)findViewById(R.id.myroom_edit_btn);
		integralBtn=(Button)findViewById(R.id.myroom_integral_btn);
		messageDot=(ImageView)findViewById(R.id.myroom_message_dot);
		payMsgDot=(ImageView) findViewById(R.id.pay_msg_dot);
		// Shows the pay dot when the app-wide flag reports a new payment.
		if(MyApplication.hasNewPay && !hasRead) {
			payMsgDot.setVisibility(View.VISIBLE);
		}else {
			payMsgDot.setVisibility(View.GONE);
		}
	}
	
	private void addListener(){
		backBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		headImage.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		messageDot.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		integralBtn.setOnClickListener(this);
		findViewById(R.id.myroom_layout1).setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		applyState.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean ison) {
				// The coach id comes from the cached user info that AppHelper saved, not from a
				// new request.
				String coachId = AppHelper.getUserInfoObject(context)
						.getCoach().getId();
				RequestParams params = AsyncHttpHelper.getRequestParams();

				// The listener index (zhaoSheng_state_on / zhaoSheng_state_off) decides which label
				// turns green once the server accepts the change.
				if(ison){//打开
					params.put("autoReplyFlag", zhaoSheng_state_on);
					params.put("coachId",coachId);
					AsyncHttpHelper.post(MyRoomActivity.this, R.string.coach_autoreply, params, new MyHttpListener(zhaoSheng_state_on));	
				}else{
					params.put("autoReplyFlag", zhaoSheng_state_off);
					params.put("coachId", coachId);
					AsyncHttpHelper.post(MyRoomActivity.this, R.string.coach_autoreply, params, new MyHttpListener(zhaoSheng_state_off));	
				}
			}
		});
	}
	
	/**
	 * The answer comes back to dataCallBack of this activity, which is passed as the result
	 * interface.
	 */
	public void refresh(){
		// GET_USER_INFO is the tag dataCallBack uses to pick the user-info branch and must match it.
		GetUserInfoService service = new GetUserInfoService(MyRoomActivity.this, HttpTagConstantUtils.GET_USER_INFO, this);
		service.requestNet("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		//刷新消息小圆点
		if(MyApplication.hasNewMessage){
			messageDot.setVisibility(View.VISIBLE);
		}else{
			messageDot.setVisibility(View.GONE);
		}
		// Runs on every resume, so the profile is fetched again after returning from any screen
		// opened here.
		refresh();//刷新用户信息
		
	}
	
	/**
	 * Loads the avatar from a URL cached in the private preferences file, with the default head
	 * image as the placeholder.
	 */
	private void initData() {
		SharedPreferences sharedPrefs = getSharedPreferences("user_info_diba_coach", Activity.MODE_PRIVATE);
		String url = sharedPrefs.getString("picture_url", "");
		UrlImageViewHelper.setUrlDrawable(headImage, url, R.drawable.default_user_head_room);
	}
	
	/**
	 * Reads the cached entity rather than a response, so it depends on saveUserInfoObject having
	 * run first, as dataCallBack does just before calling it.
	 */
	public void refreshInfo(){
		UserInfoEntity info = AppHelper.getUserInfoObject(MyRoomActivity.this);
		if(info != null){
			String name = info.getRealName();
			// A blank real name is replaced by placeholder text saying the name has not been
			// filled in.
			if(StringUtil.isNullString(name)){
				name = "未填写真实姓名";
			}
			nickName.setText(name);		
			UrlImageViewHelper.setUrlDrawable(headImage, info.getPicture(), R.drawable.default_user_head_room);
			// This always switches the toggle on. The GET_USER_INFO branch of dataCallBack calls
			// this first and then applies the coach's autoReplyFlag, so the server value wins only
			// when it is 0 or 1.
			applyState.setToggleOn();
		
		}
	}
	


	@Override
	public void onClick(View v) {
		// Only the edit branch fills this bundle; the others pass nothing.
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.myroom_back:
			// Back goes to MainActivity explicitly and closes this screen, the same as the
			// hardware back key in onKeyDown.
			ActivityUtils.to(MyRoomActivity.this, MainActivity.class);
			finish();
			break;
		case R.id.myroom_setting:
			ActivityUtils.to(MyRoomActivity.this, SettingActivity.class);
			break;
		case R.id.myroom_headimg://选择头像
			showPopupWindow();
			break;
		case R.id.myroom_message_btn:
			// Stores the newest message point under "pointId" and clears the app-wide flag, so
			// onResume hides the dot on return.
			AppHelper.saveMessagePoints(context, "pointId", MyApplication.newMessagePoint);
			MyApplication.hasNewMessage = false;
			ActivityUtils.to(MyRoomActivity.this, MyMessageActivity.class);
			break;
		case R.id.myroom_edit_btn:
			bundle = new Bundle();
			bundle.putInt("flag_key", MyInfomationActivity.FLAG_MYINFO);
			ActivityUtils.to(MyRoomActivity.this, MyInfomationActivity.class, bundle);
			break;
		case R.id.myroom_integral_btn:
			ActivityUtils.to(MyRoomActivity.this, MyIntegralActivity.class);
			break;
		case R.id.myroom_layout1://我的邀请
			// If no refresh has succeeded yet, entity is still null and is put into the intent as
			// null.
			startMyCode(entity);
			break;
		case R.id.myroom_layout2://二维码
			ActivityUtils.to(MyRoomActivity.this, ErWeiMaActivity.class);
			break;
		case R.id.myroom_layout3://投诉与反馈
			ActivityUtils.to(MyRoomActivity.this, MyComplainActivity.class);
			break;
		case R.id.myroom_layout4://我的钱包
			ActivityUtils.to(MyRoomActivity.this, MyQianBaoActivity.class);
			hasRead = true;
			payMsgDot.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}
	/**
	 * Of the three choices, gallery and camera each start a picture flow that ends in the crop
	 * activity; the design choice only shows a toast.
	 */
	private void showPopupWindow(){
		SelectImagePopupWindow popupWindow = new SelectImagePopupWindow(
				MyRoomActivity.this, true,
				new SelectImagePopupWindow.MyItemClickListener() {
			
					@Override
					public void bySystem() {
						systemSelectPicture();
					}

					@Override
					public void byDesign() {
						T.showShort(context, "设计师作品");
					}

					@Override
					public void byCamera() {
						cameraSelectPicture();
					}
				});

		// Showing the popup at the bottom of the screen and centered
		popupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 居于底部中央
		// Dims the whole window while the popup is open; the dismiss listener sets it back to
		// fully opaque.
		backgroundAlpha(0.4f); // 设置屏幕透明度

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	/**
	 * Alpha applies to the whole activity window, from 0 (transparent) to 1 (opaque).
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	//启动我的邀请界面
	private void startMyCode(UserInfoEntity info){
		Intent i = new Intent(this, MyInvitationActivity.class);
		// putExtra accepts the entity only if it is Serializable or Parcelable.
		i.putExtra("info", info);
		startActivity(i);
	}
	
	//启动提现界面
	private void startQuXian(String availableMoney){
		Intent i = new Intent(this, TiXianActivity.class);
		// The amount goes as a string under the "com.MAX_MONEY_KEY" extra.
		i.putExtra("com.MAX_MONEY_KEY", availableMoney);
		startActivity(i);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Returns true for every key code, so no key event goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			ActivityUtils.to(MyRoomActivity.this, MainActivity.class);
			finish();
		}
		return true; 
	}

	
	private void cameraSelectPicture(){
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo file lives in the external storage root, and the camera is told to write there
		// through EXTRA_OUTPUT.
		fileTemp = new File(Environment.getExternalStorageDirectory() +"/"+IMAGE_FILE_NAME ); 
        aUri=Uri.fromFile( fileTemp); 
        
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, aUri);
        // The answer arrives in onActivityResult's camera branch, which crops the file at aUri.
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}
	private void systemSelectPicture(){
		try {
            // 进入系统相册
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The gallery answer's data URI is what onActivityResult passes on to cropping.
			startActivityForResult(intent, SYSTEM_REQUEST_CODE);
		} catch (Exception ex) {
		}
	}
	//获得照片返回的图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results fall through, so nothing is cropped or uploaded.
		if (resultCode == RESULT_OK){
			switch (requestCode){
			case CAMERA_REQUEST_CODE:
				// Because EXTRA_OUTPUT was given, the photo is read from the saved aUri and the
				// returned Intent is not used.
				cutPicture(aUri);
				break;
			case SYSTEM_REQUEST_CODE:
				cutPicture(data.getData());
				break;
			case CLIP_REQUEST_CODE:
				// The cropped image's path comes from AppHelper.getUserIconFilePath, not from the
				// crop activity's result Intent.
				picturePath = AppHelper.getUserIconFilePath(this);
			      if(picturePath!=null&&!picturePath.isEmpty()){
		        	  setPicToView(picturePath);
		          }else{
		        	  ToastUtil.showNormalToast(MyRoomActivity.this, "保存头像失败");
		          }
				break;
			default:
				break;
			}
		}
	}

	private void setPicToView(String filePath){
		
		// This dialog stays open through both the upload and the follow-up SEND_PICTURE update.
		// It is closed by onFailure, by the error branch of parseResult, by a failed upload start,
		// or by the SEND_PICTURE branch of dataCallBack.
		progressDialog=DialogUtil.showProgressDialog(MyRoomActivity.this, "头像上传中", true);
		RequestParams params = AsyncHttpHelper.getRequestParams();
		// The form field type "1" is sent along with the file to the set_picture endpoint.
		params.put("type", "1");
			try {
				AsyncHttpHelper.upLoadFile(MyRoomActivity.this, R.string.set_picture, filePath,params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			            	// The dialog stays open here; parseResult either starts the profile
			            	// update or closes it on a server error.
			            	parseResult(responseBody);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						T.showShort(context, "上传头像失败");
						
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				L.e(e.toString());			
				// progressDialog was created a few lines above, so it is not null at this point.
				progressDialog.dismiss();
				T.showShort(context, "上传头像失败");
			}
		
	}
	
	public void parseResult(byte[] responseBody) {
		JSONObject jsonobj;
		try {
			// A missing errorCode reads as 0 through optInt and counts as success; for example
			// {"errorCode":0,"data":"u"} sets photo_url to "u", and a missing data field gives an
			// empty string.
			jsonobj = new JSONObject(new String(responseBody));
			if(jsonobj.optInt("errorCode")==0){
				photo_url = jsonobj.optString("data");
			     // SEND_PICTURE is the tag dataCallBack uses to pick the avatar-update branch.
			     UpdateInfoService service = new UpdateInfoService(this, HttpTagConstantUtils.SEND_PICTURE, this);
				 // Only the picture argument, the tenth, carries a value. The upload result is
				 // saved to the profile through the SEND_PICTURE request handled in dataCallBack.
				 service.requestNet(null, null, null, null, null, null, null, null, null, photo_url, null, null, null, null, null, null, null,null);
			}else{
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// On a non-zero code the server's errorInfo text is shown as the toast.
				T.showShort(context, jsonobj.optString("errorInfo"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	//选择照片后的处理
    public void cutPicture(Intent data) {
         //将照片弹出，准备剪裁
        Bundle bd=data.getExtras();
     	// Flag 0 hands the crop screen an extras bundle, while the Uri overload below sends flag 1
     	// with the picture as the Intent data.
     	Intent i=new Intent(this,CutPicActivity.class);
     	i.putExtra("flag", 0);
    	i.putExtra("bd", bd);
    	startActivityForResult(i,CLIP_REQUEST_CODE);	
    }
    private void cutPicture(Uri uri){
    	//将照片弹出，准备剪裁
     	Intent intent=new Intent(this,CutPicActivity.class);
     	// Flag 1 tells CutPicActivity that the picture is the Intent's data URI.
     	intent.putExtra("flag", 1);
    	intent.setData(uri);
    	startActivityForResult(intent,CLIP_REQUEST_CODE);
    }
    
    @Override
    public void dataCallBack(Object tagObject, Object result, boolean iscomplete) {
    	
    	// The dialog is closed only by the SEND_PICTURE avatar update, not by the GET_USER_INFO
    	// refresh started from onResume, which can answer while the upload is still running.
    	if(progressDialog!=null&&progressDialog.isShowing()&&Integer.valueOf(HttpTagConstantUtils.SEND_PICTURE).equals(tagObject)){
    		progressDialog.dismiss();
    	}
		// An incomplete request closes nothing else and only shows a network-error toast.
		if(iscomplete){
			try {
				// The tag must be an Integer equal to the code passed to the service
				// (SEND_PICTURE or GET_USER_INFO). Any exception in this block is caught and dropped
				// without a message.
				if((Integer) tagObject == HttpTagConstantUtils.SEND_PICTURE){
					UserInfoRootEntity data = (UserInfoRootEntity) result;
					if(data.getErrorCode() == 0){
						// This local variable shadows the field, so the field entity keeps the
						// profile from the last GET_USER_INFO answer.
						UserInfoEntity entity = data.getData();
						AppHelper.saveUserInfoObject(this, entity);
						UrlImageViewHelper.setUrlDrawable(headImage, entity.getPicture(), R.drawable.default_user_head_room);
						ToastUtil.showNormalToast(this, "头像修改成功");
					}else
						ToastUtil.showNormalToast(this, data.getErrorInfo());
				}else if((Integer) tagObject == HttpTagConstantUtils.GET_USER_INFO){
					UserInfoRootEntity data = (UserInfoRootEntity) result;
					if(data.getErrorCode() == 0){
						entity = data.getData();
						AppHelper.saveUserInfoObject(context, entity);
						// refreshInfo reads the entity just saved on the line above.
						refreshInfo();
						int isAuth = entity.getIsAuth();//认证状态
						CoachEntity coach = entity.getCoach();
						// With no coach object, the switch and the level badge keep their current
						// state.
						if(coach != null){
							int autoReplyFlag = coach.getAutoReplyFlag();
							if(autoReplyFlag == zhaoSheng_state_off){
								applyState.setToggleOff();
							}else if(autoReplyFlag == zhaoSheng_state_on){
								applyState.setToggleOn();
							}
							
							String coachCertificatePic = coach.getCoachCertificatePicuture();//教练证照片
							String driverLicensePic = coach.getDriverLicensePicuture();//驾驶证照片
							String vehicleLicensePic = coach.getVehicleLicensePicuture();//行驶证照片
							String idPositive = coach.getIdPositive();//身份证照片
							// The badge counts non-empty certificate pictures only when isAuth is
							// 1: authenticated with three pictures gives level_three, with two
							// gives level_other, and isAuth 0 gives level_other even with all
							// four.
							int pic_count = 0;
							if(isAuth == 1){
								if(StringUtil.isNotNullString(coachCertificatePic)){
									pic_count++;
								}
								if(StringUtil.isNotNullString(driverLicensePic)){
									pic_count++;
								}
								if(StringUtil.isNotNullString(vehicleLicensePic)){
									pic_count++;
								}
								if(StringUtil.isNotNullString(idPositive)){
									pic_count++;
								}
								if(pic_count == 4)
									levelImage.setImageResource(R.drawable.level_four);
								else if(pic_count == 3)
									levelImage.setImageResource(R.drawable.level_three);
								else
									levelImage.setImageResource(R.drawable.level_other);
							}else
								levelImage.setImageResource(R.drawable.level_other);
						}
					}else
						ToastUtil.showNormalToast(this, data.getErrorInfo());
				}
			} catch (Exception e) {
			}
		}else
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
	}
	
	/**
	 * Handles the answer to the auto-reply post; index is the state that was requested, either 0
	 * or 1.
	 */
	class MyHttpListener extends AsyncHttpResponseHandler{
		
		int index ;
		
		public MyHttpListener(int index) {
			this.index = index;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				Map<String,Object> rootMap = JSONParser.parse(new String(responseBody));
				// The parser's errorCode is cast to Integer, and any exception in parsing or
				// casting is only logged.
				int code = (Integer) rootMap.get("errorCode");
				if(code == 0){
					// On success the requested state's label turns green and the other turns light
					// gray, followed by an "opened" or "closed" toast.
					switch (index) {
					case zhaoSheng_state_off:
						stateClose.setTextColor(getResources().getColor(R.color.textcolor_green));
						stateOpen.setTextColor(getResources().getColor(R.color.textcolor_gray_light));
						T.showShort(context, "已关闭");
						break;
					case zhaoSheng_state_on:
						stateOpen.setTextColor(getResources().getColor(R.color.textcolor_green));
						stateClose.setTextColor(getResources().getColor(R.color.textcolor_gray_light));
						T.showShort(context, "已开启");
						break;

					default:
						break;
					}
					
				}else {
					// A non-zero code shows the server's errorInfo, and both labels keep their
					// colors.
					T.showShort(context,(String) rootMap.get("errorInfo"));
				}

			} catch (Exception e) {
				L.e(e.toString());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			
		}
		
	}
}
