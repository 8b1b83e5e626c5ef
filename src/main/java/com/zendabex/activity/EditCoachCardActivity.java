/*
 * Lets a coach view and edit a business card: name, school, teaching years, area, introduction,
 * head image, up to four life photos, up to three class types and one coupon. Setup builds the
 * views and four popups, then fires two asynchronous posts; MyHttpResponseHandler fills
 * templateList and the form from their replies. Edits live in shared fields (classList,
 * pictureList, the coupon strings) until submit flattens them into numbered request parameters.
 * Pictures go from camera or gallery to CutPicActivity, then to upload. After upload, parseResult
 * either appends to pictureList or sends the head image through UpdateInfoService, whose reply
 * reaches dataCallBack.
 */
package com.zendabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.zendabex.app.AppHelper;
import com.zendabex.utils.DateUtil;
import com.zendabex.utils.EditTextLengthFilter;
import com.zendabex.utils.StringUtil;
import com.zendabex.widget.CustomEditTextShowNum;
import com.zendabex.widget.ListViewForScrollView;
import com.zendabex.widget.SelectImagePopupWindow;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.Template;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.ddbb.services.UpdateInfoService;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.https.JSONParser;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.DialogUtil.DialogListener;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the main form and the template popup buttons, and as the
 * HttpAysnResultInterface receiver for the head-image update; the class type and coupon popups use
 * their own inner listeners instead.
 */
public class EditCoachCardActivity extends MBaseActivity implements OnClickListener, HttpAysnResultInterface {
	private ImageView returnBtn;
	private TextView title;
	
	private TextView teachYear, addClassType, addPrivilege;//教龄，添加班型，添加优惠券
	private EditText name, jiaxiao, area;//姓名，驾校，地区
	private ImageView headImage;//头像
	private View chooseHeadLayout;//选择头像的布局
	private ImageView photo1, photo2, photo3, photo4;//生活照
	private CustomEditTextShowNum introduce;//教练介绍
	private Button btnSelectMuban, btnSubmit;//选择模板,提交
	
	/** 优惠券相关控件 */
	private Button btnPrivilegeUpdate;//更新优惠券
	private Button deletePrivilegeBtn;
	/**
	 * Always shown in opposite states: privilegeView1 when no coupon is stored, privilegeView2
	 * once coupon strings are filled and rendered by setPrivilegeDataToView.
	 */
	private View privilegeView1, privilegeView2;//显示空的Privilege控件和填充数据后的Privilege控件
	private TextView privilegeDeadline;//优惠券有效期
	private TextView privilegeMoney;//优惠券金额
	private TextView privilegeOther;//其他优惠
	
	/** 班型相关 */
	private ListViewForScrollView classTypeListView;//展示已经存在的班型
	private MyClassTypeAdapter classTypeAdapter;
	
	private Context context;
	
	/** 模板弹出框 */
	private PopupWindow popupWindowMuban;
	private TextView mubanTitle, mubanContent;//模板标题，模板内容
	private List<Template> templateList = new ArrayList<Template>();//模板数据
	/**
	 * Moved forward by the template popup's change button and reset to 0 by setTemplateData once
	 * it runs past the end of templateList.
	 */
	private int templateIndex = 0;//当前显示的模板数据的索引
	
	/** 选择年数组 */
	private String [] years = new String[]{""};
	/** 选择地区数组 */
	private String [] areas = new String[]{"不限", "闸北区", "杨浦区", "虹口区", "普陀区", "静安区", "长宁区", "徐汇区", "黄浦区", "闵行区", 
			"宝山区", "嘉定区", "浦东新区", "金山区", "松江区", "青浦区", "奉贤区", "崇明县"};//定义选择地区列表项
	
	/** 图片 */
	private SelectImagePopupWindow popupWindowSelectPhoto;//选择图片的弹出框
	/**
	 * Shared scratch file from creatFile. The camera writes into it, and showPic passes its path
	 * when it gets no URL.
	 */
	private File fileTemp;
	/**
	 * Kept in a field because the camera result is handled later in onActivityResult, which crops
	 * from this Uri rather than from the returned Intent.
	 */
	private Uri aUri;
	/**
	 * Only picks which pictureList entry showPic opens; new uploads are appended, and that matches
	 * the clicked slot because setPictures reveals just the next empty one.
	 */
	private int photoIndex;//照片在集合集合中的索引
	/**
	 * Holds picture paths in display order; position 0 to 3 becomes image1 to image4 on submit,
	 * and showPic reads the entry at photoIndex.
	 */
	private List<String> pictureList = new ArrayList<String>();
	/**
	 * Set only by setPictures; true means the slot shows a loaded picture, so a click opens the
	 * viewer instead of the picker.
	 */
	private boolean hasPhoto1, hasPhoto2, hasPhoto3, hasPhoto4;//是否设置了相应图片
	// 返回码
	private static final int CAMERA_REQUEST_CODE = 100;// 拍照
	/**
	 * These request codes feed onActivityResult; they share numbers with the HTTP tags below, but
	 * the two sets are dispatched separately and never compared.
	 */
	private static final int SYSTEM_REQUEST_CODE = 101;// 本地
	private static final int CLIP_REQUEST_CODE = 102;// 剪切图片
	private static final int SHOW_PICTURE_CODE = 103;// 展示图片
	/**
	 * Static, so the last uploaded relative path outlives the activity instance; parseResult
	 * overwrites it on every successful upload.
	 */
	static String photo_url = "";     //头像路径
	private String picturePath;
	private Dialog progressDialog;
	
	/** 教练优惠券 */
	private PopupWindow popupWindowAddPrivilege;
	private RadioGroup radioGroupPrivilege1, radioGroupPrivilege2;//单选择，一行放2个优惠券有效期选项
	private Button deleteClassBtn;
	private EditText money;//优惠券金额
	private EditText other;//其他优惠
	/**
	 * Empty strings mean no coupon. Submit sends all four as they stand, and the delete confirm
	 * resets them to empty.
	 */
	private String couponPrice="", couponRemark="", couponStartDate="", couponEndDate="";//保存数据
	
	
	
	
	/** 班型 */
	private PopupWindow popupWindowAddClassType;// 添加班型的弹框
	private RadioGroup radioGroup1, radioGroup2;//一行放2个班型的广告语
	private EditText className, classType;
	private EditText price;// 价钱
	
	/**
	 * Each map uses the keys className, classType, classPrice and remark. Submit sends only the
	 * first three entries, and the add link hides at three entries.
	 */
	private List<Map<String, Object>> classList = new ArrayList<Map<String, Object>>();//班型数据集合
	/**
	 * -1 marks add mode for the class type popup's save; an adapter row's update button sets it to
	 * that row's position so save replaces and delete removes it.
	 */
	private int classItemPosition = -1;
	
	private InputMethodManager imm;//输入法管理器
	
	/**
	 * Tags that MyHttpResponseHandler switches on to pick how a successful reply is parsed.
	 */
	private static final int GET_USER_INFO = 100;//获取用户信息
	private static final int GET_TEMPLATE = 101;//加载模板标志
	private static final int SUBMIT_USERINFO = 102;//保存用户信息
	private Dialog getUserInfoProgressDialog = null;//获取用户数据进度条
	/**
	 * Decides in parseResult whether an upload becomes the head image (true) or a new life photo
	 * (false); set by each picker click before the popup opens.
	 */
	private boolean isUpdateHeadimage;//是否更新头像
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because initData configures views it found, and initEvent
		// registers listeners on those views after the popups and their inner fields exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_coach_card);
		context = this;
		initView();
		initData();
		initEvent();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		returnBtn = (ImageView) findViewById(R.id.top_return_iv);
		title = (TextView) findViewById(R.id.top_title_tv);
		
		teachYear = (TextView) findViewById(R.id.edit_card_teachYear);
		addClassType = (TextView) findViewById(R.id.edit_card_add_classType);
		addPrivilege = (TextView) findViewById(R.id.edit_card_add_privilege);
		name = (EditText) findViewById(R.id.edit_card_name);
		jiaxiao = (EditText) findViewById(R.id.edit_card_jiaxiao);
		area = (EditText) findViewById(R.id.edit_card_area);
		headImage = (ImageView) findViewById(R.id.edit_card_headimg);
		chooseHeadLayout = findViewById(R.id.edit_card_headimg_layout);
		photo1 = (ImageView) findViewById(R.id.edit_card_photo1);
		photo2 = (ImageView) findViewById(R.id.edit_card_photo2);
		photo3 = (ImageView) findViewById(R.id.edit_card_photo3);
		photo4 = (ImageView) findViewById(R.id.edit_card_photo4);
		introduce = (CustomEditTextShowNum) findViewById(R.id.edit_card_introduce);
		btnSelectMuban = (Button) findViewById(R.id.edit_card_select_muban);
		btnSubmit = (Button) findViewById(R.id.edit_card_submit);
		
		/*******************************************
		 * 优惠券相关控件
		 *******************************************/
		privilegeView1 = findViewById(R.id.edit_card_privilege_layout1);
		privilegeView2 = findViewById(R.id.edit_card_privilege_layout2);
		privilegeDeadline = (TextView) findViewById(R.id.edit_card_add_privilege_deadline);
		privilegeMoney = (TextView) findViewById(R.id.edit_card_add_privilege_money);
		privilegeOther = (TextView) findViewById(R.id.edit_card_add_privilege_other);
		btnPrivilegeUpdate = (Button) findViewById(R.id.edit_card_add_privilege_update);
		
		/*******************************************
		 * 班型
		 *******************************************/
		classTypeListView = (ListViewForScrollView) findViewById(R.id.edit_card_classType_listview);
		classTypeAdapter = new MyClassTypeAdapter();
		classTypeListView.setAdapter(classTypeAdapter);
		
		title.setText("完善名片信息");
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Builds every popup before the two network replies can arrive, so the handlers and later
	 * clicks find their fields ready. The loading dialog created here is dismissed in the
	 * GET_USER_INFO success branch.
	 */
	private void initData() {
		introduce.setMaxNum(200);//设置教练介绍输入字数
		// Caps the name at 10 characters and shows the given message when input goes beyond that.
		EditTextLengthFilter.lengthFilter(context, name, 10, "已超出限制字数");//填写姓名最多10个字符
		
		initYear();//初始化教龄列表项
		requestTemplate();//获取模板数据
		initPopupWindowTemplate();
		initPopupWindowHeadimage();
		initPopupWindowAddClassType();
		initPopupWindowAddPrivilege();
		
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("userName", AppHelper.getUserInfoObject(context).getUsername());
		AsyncHttpHelper.post(context, R.string.edit_coach_card_getdata, params, new MyHttpResponseHandler(GET_USER_INFO));
		getUserInfoProgressDialog = DialogUtil.showProgressDialog(context, "正在加载...", true);
	}

	private void initEvent() {
		returnBtn.setOnClickListener(this);
		btnSelectMuban.setOnClickListener(this);
		chooseHeadLayout.setOnClickListener(this);
		teachYear.setOnClickListener(this);
		area.setOnClickListener(this);
		addClassType.setOnClickListener(this);
		addPrivilege.setOnClickListener(this);
		btnPrivilegeUpdate.setOnClickListener(this);
		photo1.setOnClickListener(this);
		photo2.setOnClickListener(this);
		photo3.setOnClickListener(this);
		photo4.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}
	
	/**
	 * 初始化教练年份列表项（默认是30年）
	 */
	private void initYear() {
		this.years = new String[30];
		for (int i = 1; i <= 30; i++) {
			this.years[i-1] = i + "年";
		}
	}
	
	/**
	 * 请求教练的首次模板消息
	 */
	private void requestTemplate(){
		// The reply arrives under GET_TEMPLATE and is appended to templateList; until then the
		// template popup has no content to show.
		AsyncHttpHelper.post(context, R.string.get_template, AsyncHttpHelper.getRequestParams(), new MyHttpResponseHandler(GET_TEMPLATE));
	}

	@Override
	public void onClick(View v) {
		// One switch handles the main form and the template popup, since initPopupWindowTemplate
		// registers this activity on the popup's buttons.
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		case R.id.edit_card_photo1:
			// Filled slot opens the viewer for that picture; an empty slot prepares the temp file,
			// marks the upload as a life photo and dims the window under the picker popup.
			photoIndex = 0;
			if (hasPhoto1) {
				showPic(pictureList.get(photoIndex),photoIndex);
			} else {
				creatFile();
				isUpdateHeadimage = false;
				// 设置透明度为0.4
				backgroundAlpha(0.4f);
				// 在底部显示popupwindow
				popupWindowSelectPhoto.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.edit_card_photo2:
			photoIndex = 1;
			if (hasPhoto2) {
				showPic(pictureList.get(photoIndex),photoIndex);
			} else {
				creatFile();
				isUpdateHeadimage = false;
				// 设置透明度为0.4
				backgroundAlpha(0.4f);
				// 在底部显示popupwindow
				popupWindowSelectPhoto.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.edit_card_photo3:
			photoIndex = 2;
			if (hasPhoto3) {
				showPic(pictureList.get(photoIndex),photoIndex);
			} else {
				creatFile();
				isUpdateHeadimage = false;
				// 设置透明度为0.4
				backgroundAlpha(0.4f);
				// 在底部显示popupwindow
				popupWindowSelectPhoto.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.edit_card_photo4:
			photoIndex = 3;
			if (hasPhoto4) {
				showPic(pictureList.get(photoIndex),photoIndex);
			} else {
				creatFile();
				isUpdateHeadimage = false;
				// 设置透明度为0.4
				backgroundAlpha(0.4f);
				// 在底部显示popupwindow
				popupWindowSelectPhoto.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.edit_card_select_muban:
			// Shows the template at the current index, or the first one if the index is past the
			// end; with no templates loaded the popup shows whatever text it held before.
			setTemplateData(templateIndex);
			popupWindowMuban.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			backgroundAlpha(0.4f);
			break;
		case R.id.pop_muban_close:
			popupWindowMuban.dismiss();
			break;
		case R.id.pop_muban_sure:
			//选择当前正在显示的模板的内容,并关闭弹出窗
			introduce.setContentText(mubanContent.getText().toString().trim());
			popupWindowMuban.dismiss();
			break;
		case R.id.pop_muban_change:
			//切换显示模板内容
			templateIndex ++;
			setTemplateData(templateIndex);
			break;
		case R.id.edit_card_headimg_layout: 
			// true routes the upload to UpdateInfoService with tag SEND_PICTURE rather than to the photo
			// list.
			isUpdateHeadimage = true;
			// A local lookup that hides the imm field for this case only; it closes the keyboard
			// before the picker appears over the form.
			InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
	        if (imm != null) {
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        }
			creatFile();
			// 设置透明度为0.4
			backgroundAlpha(0.4f);
			// 在底部显示popupwindow
			popupWindowSelectPhoto.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.edit_card_teachYear://选择教龄
			creatDialog("请选择教龄", years, teachYear);
			break;
		case R.id.edit_card_area://选择地区
			creatDialog("请选择招生范围", areas, area);
			break;
		case R.id.edit_card_add_classType://添加班型
			// Puts the popup in add mode and restores defaults; checking the first radio button
			// fires AddClassTypeOnCheckedLst, which sets remarkId to 0.
			classItemPosition = -1;
			deleteClassBtn.setVisibility(View.GONE);
			className.setText("日常班");//设置默认选项
			classType.setText("C1");
			price.setText("");
			radioGroup1.check(R.id.pop_add_classType_radiobutton1);
			
			// 设置透明度为0.4
			backgroundAlpha(0.4f);
			// 在底部显示popupwindow
			popupWindowAddClassType.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.edit_card_add_privilege://添加教练优惠券
			
			// Add mode hides the delete button and clears the inputs; checking the first option
			// fires AddPrivilegeOnCheckedLst, which sets deadlineId to 0.
			deletePrivilegeBtn.setVisibility(View.GONE);
			money.setText("");
			other.setText("");
			radioGroupPrivilege1.check(R.id.pop_add_privilege_radiobutton1);
			// 设置透明度为0.4
			backgroundAlpha(0.4f);
			// 在底部显示popupwindow
			popupWindowAddPrivilege.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.edit_card_add_privilege_update://更新教练优惠券
			// Update mode prefills the popup from the stored coupon strings and then maps the
			// stored date span back onto one of the four validity options.
			deletePrivilegeBtn.setVisibility(View.VISIBLE);
			money.setText(couponPrice);
			other.setText(couponRemark);
			
			// Skipped when either date is empty, for example after a delete, so the radio choice
			// stays as last left.
			if(StringUtil.isNotNullString(couponStartDate) && StringUtil.isNotNullString(couponEndDate)){
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date d1 = sdf.parse(couponStartDate);
					Date d2 = sdf.parse(couponEndDate);
					// Whole days between the stored dates, truncated by the integer division. For
					// example, a 6-day span checks option 1, 30 days option 2, 91 days option 3
					// and 182 days option 4. A span outside 1 to 184 days checks nothing here, so
					// the previous choice stays.
					long diff = (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24);//得到天数
					if(diff > 0 && diff <= 7){
						radioGroupPrivilege1.check(R.id.pop_add_privilege_radiobutton1);
					}
					else if(diff > 7 && diff <= 31){
						radioGroupPrivilege1.check(R.id.pop_add_privilege_radiobutton2);
					}
					else if(diff > 31 && diff <= 92){
						radioGroupPrivilege2.check(R.id.pop_add_privilege_radiobutton3);
					}
					else if(diff > 92 && diff <= 184){
						radioGroupPrivilege2.check(R.id.pop_add_privilege_radiobutton4);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// 设置透明度为0.4
			backgroundAlpha(0.4f);
			// 在底部显示popupwindow
			popupWindowAddPrivilege.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.edit_card_submit://提交名片信息
			// Name is the only required field; on empty input the method returns before anything
			// is sent.
			String nameStr = name.getText().toString().trim();
			if(StringUtil.isNullString(nameStr)){
				T.showShort(context, "请填写姓名");
				return;
			}
			RequestParams params = AsyncHttpHelper.getRequestParams();
			params.put("userName", AppHelper.getUserInfoObject(context).getUsername());
			params.put("realName", nameStr);
			params.put("schoolName", jiaxiao.getText().toString().trim());
			String teachYearStr = teachYear.getText().toString().trim();
			// Drops the last character, so "12年" is sent as "12"; the field text always comes from
			// the GET_USER_INFO fill or the years wheel, both of which end in that suffix.
			params.put("teachingYear", teachYearStr.substring(0, teachYearStr.length()-1));//去掉末尾的“年”
			params.put("introduction", introduce.getContentText().toString().trim());
			params.put("area", area.getText().toString().trim());
			
			// Flattens classList into numbered keys, index 0 to suffix 1 and so on; there are no
			// branches past index 2, so any entry beyond the third is never sent.
			for(int i=0;i<classList.size();i++){
				Map<String, Object> map = classList.get(i);
				if(i == 0){
					params.put("className1", map.get("className"));
					params.put("classType1", map.get("classType"));
					params.put("classPrice1", map.get("classPrice"));
					params.put("remark1", map.get("remark"));
				}
				else if(i == 1){
					params.put("className2", map.get("className"));
					params.put("classType2", map.get("classType"));
					params.put("classPrice2", map.get("classPrice"));
					params.put("remark2", map.get("remark"));
				}
				else if(i == 2){
					params.put("className3", map.get("className"));
					params.put("classType3", map.get("classType"));
					params.put("classPrice3", map.get("classPrice"));
					params.put("remark3", map.get("remark"));
				}
			}
			
			params.put("couponPrice", couponPrice);
			params.put("couponStartDate", couponStartDate);
			params.put("couponEndDate", couponEndDate);
			params.put("couponRemark", couponRemark);
			
			// Sends pictures in list order as image1 to image4; with two photos only image1 and
			// image2 are put into the request.
			for(int i=0;i<pictureList.size();i++){
				if(i == 0){
					params.put("image1", pictureList.get(i));
				}
				else if(i == 1){
					params.put("image2", pictureList.get(i));
				}
				else if(i == 2){
					params.put("image3", pictureList.get(i));
				}
				else if(i == 3){
					params.put("image4", pictureList.get(i));
				}
			}
			
			// A reply with errorCode 0 under SUBMIT_USERINFO shows a toast and finishes the
			// activity; other error codes show errorInfo and keep the form open.
			AsyncHttpHelper.post(context, R.string.save_coach_card, params, new MyHttpResponseHandler(SUBMIT_USERINFO));
			break;
		default:
			break;
		}
	}

	/**
	 * 显示已经存在的生活照
	 * @param list
	 */
	private void setPictures(List<String> list){
		hasPhoto1 = false;
		hasPhoto2 = false;
		hasPhoto3 = false;
		hasPhoto4 = false;
		
		photo1.setImageResource(R.drawable.add_photo);
		photo2.setVisibility(View.INVISIBLE);
		photo3.setVisibility(View.INVISIBLE);
		photo4.setVisibility(View.INVISIBLE);

		for(int i = 0;i < list.size(); i++){
			switch(i){
			case 0:
				UrlImageViewHelper.setUrlDrawable(photo1, list.get(i),R.drawable.default_image_failure);
				photo2.setVisibility(View.VISIBLE);
				photo2.setImageResource(R.drawable.add_photo);
				hasPhoto1 = true;
				break;
			case 1:
				UrlImageViewHelper.setUrlDrawable(photo2, list.get(i),R.drawable.default_image_failure);
				photo3.setVisibility(View.VISIBLE);
				photo3.setImageResource(R.drawable.add_photo);
				hasPhoto2 = true;
				break;
			case 2:
				UrlImageViewHelper.setUrlDrawable(photo3, list.get(i),R.drawable.default_image_failure);
				photo4.setVisibility(View.VISIBLE);
				photo4.setImageResource(R.drawable.add_photo);
				hasPhoto3 = true;
				break;
			case 3:
				UrlImageViewHelper.setUrlDrawable(photo4, list.get(i),R.drawable.default_image_failure);
				hasPhoto4 = true;
				break;
			}
		}
	}
	
	/**
	 * 创建对话框
	 * @param title
	 */
	private void creatDialog(String title, final String [] items, final TextView textView) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_list_select, null);// 获取自定义布局
		final AbstractWheel type = (AbstractWheel)view.findViewById(R.id.wheel_type);
		
		ArrayWheelAdapter<String> typeAdapter = new ArrayWheelAdapter<String>(context, items);
		typeAdapter.setItemResource(R.layout.wheel_text_centered);
		typeAdapter.setItemTextResource(R.id.text);
		type.setViewAdapter(typeAdapter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setView(view);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int position = type.getCurrentItem();
				textView.setText(items[position]);
			}
		});
		builder.show();
	}
	
	/**
	 * Inflates the template popup and routes its close, confirm and change buttons to the
	 * activity's onClick; dismissing it restores full window opacity.
	 */
	private void initPopupWindowTemplate() {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(R.layout.view_pop_introduce_muban, null);
		mubanTitle = (TextView) contentView.findViewById(R.id.pop_muban_title);
		mubanContent = (TextView) contentView.findViewById(R.id.pop_muban_content);
		Button closeBtn = (Button) contentView.findViewById(R.id.pop_muban_close);
		Button sureBtn = (Button) contentView.findViewById(R.id.pop_muban_sure);
		Button changeBtn = (Button) contentView.findViewById(R.id.pop_muban_change);
		closeBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		changeBtn.setOnClickListener(this);
		popupWindowMuban = new PopupWindow();
		popupWindowMuban.setContentView(contentView);
		popupWindowMuban.setWidth(LayoutParams.MATCH_PARENT);
		popupWindowMuban.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindowMuban.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x88000000);
		popupWindowMuban.setBackgroundDrawable(dw);
		popupWindowMuban.setAnimationStyle(R.style.popwindow);
		popupWindowMuban.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 设置透明度为1
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * Shows the entry at index when it exists; otherwise resets templateIndex to 0 and shows the
	 * first entry, or changes nothing when the list is empty.
	 */
	private void setTemplateData(int index){
		if(templateList.size() > index){
			mubanTitle.setText(templateList.get(index).getTitle());
			mubanContent.setText(templateList.get(index).getContent());
		}
		else{
			templateIndex = 0;//默认是0
			if(!templateList.isEmpty()){
				mubanTitle.setText(templateList.get(0).getTitle());
				mubanContent.setText(templateList.get(0).getContent());
			}
		}
	}
	
	/**
	 * 添加班型的弹框
	 */
	private void initPopupWindowAddClassType() {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(R.layout.popupwindow_add_classtype, null);
		TextView close = (TextView) contentView.findViewById(R.id.pop_add_classType_close);
		TextView save = (TextView) contentView.findViewById(R.id.pop_add_classType_save);
		className = (EditText)contentView.findViewById(R.id.pop_add_classType_className);
		classType = (EditText)contentView.findViewById(R.id.pop_add_classType_driveType);
		price = (EditText) contentView.findViewById(R.id.pop_add_classType_price);
		radioGroup1 = (RadioGroup) contentView.findViewById(R.id.pop_add_classType_radiogroup1);
		radioGroup2 = (RadioGroup) contentView.findViewById(R.id.pop_add_classType_radiogroup2);
		deleteClassBtn = (Button) contentView.findViewById(R.id.pop_add_classType_delete);
		
		close.setOnClickListener(new AddClassTypeOnClickLst());
		save.setOnClickListener(new AddClassTypeOnClickLst());
		className.setOnClickListener(new AddClassTypeOnClickLst());
		deleteClassBtn.setOnClickListener(new AddClassTypeOnClickLst());
		radioGroup1.setOnCheckedChangeListener(new AddClassTypeOnCheckedLst());
		radioGroup2.setOnCheckedChangeListener(new AddClassTypeOnCheckedLst());
		
		popupWindowAddClassType = new PopupWindow();
		popupWindowAddClassType.setContentView(contentView);
		popupWindowAddClassType.setWidth(LayoutParams.MATCH_PARENT);
		popupWindowAddClassType.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindowAddClassType.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x88000000);
		popupWindowAddClassType.setBackgroundDrawable(dw);
		popupWindowAddClassType.setAnimationStyle(R.style.popwindow);
		popupWindowAddClassType.setOutsideTouchable(false);
		//必须加下面2行，否则软键盘不会自动跳转到指定位置
		popupWindowAddClassType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindowAddClassType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindowAddClassType.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 设置透明度为1
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * 初始化教练优惠券
	 */
	private void initPopupWindowAddPrivilege() {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(R.layout.popupwindow_add_privilege, null);
		TextView close = (TextView) contentView.findViewById(R.id.pop_add_privilege_close);
		TextView save = (TextView) contentView.findViewById(R.id.pop_add_privilege_save);
		money = (EditText) contentView.findViewById(R.id.pop_add_privilege_money);
		other = (EditText) contentView.findViewById(R.id.pop_add_privilege_other);
		radioGroupPrivilege1 = (RadioGroup) contentView.findViewById(R.id.pop_add_privilege_radiogroup1);
		radioGroupPrivilege2 = (RadioGroup) contentView.findViewById(R.id.pop_add_privilege_radiogroup2);
		deletePrivilegeBtn = (Button) contentView.findViewById(R.id.pop_add_privilege_delete);
		
		close.setOnClickListener(new AddPrivilegeOnClickLst());
		save.setOnClickListener(new AddPrivilegeOnClickLst());
		deletePrivilegeBtn.setOnClickListener(new AddPrivilegeOnClickLst());
		radioGroupPrivilege1.setOnCheckedChangeListener(new AddPrivilegeOnCheckedLst());
		radioGroupPrivilege2.setOnCheckedChangeListener(new AddPrivilegeOnCheckedLst());
		
		popupWindowAddPrivilege = new PopupWindow();
		popupWindowAddPrivilege.setContentView(contentView);
		popupWindowAddPrivilege.setWidth(LayoutParams.MATCH_PARENT);
		popupWindowAddPrivilege.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindowAddPrivilege.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x88000000);
		popupWindowAddPrivilege.setBackgroundDrawable(dw);
		popupWindowAddPrivilege.setAnimationStyle(R.style.popwindow);
		popupWindowAddPrivilege.setOutsideTouchable(false);
		//必须加下面2行，否则软键盘不会自动跳转到指定位置
		popupWindowAddPrivilege.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindowAddPrivilege.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindowAddPrivilege.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 设置透明度为1
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * 设置教练优惠券数据到View
	 */
	private void setPrivilegeDataToView(){
		privilegeMoney.setText(couponPrice);
		privilegeDeadline.setText("有效期："+couponStartDate+" ~ "+couponEndDate);
		privilegeOther.setText(couponRemark);
	}
	
	/**
	 * 打开生活照展示页面
	 * @param pictureUrl
	 */
	public void showPic(String pictureUrl,int index){
		Intent i = new Intent(context, showPicActivity.class);
		if(pictureUrl == null){
			i.putExtra("pic_filepath",fileTemp.getAbsolutePath());
		}else{
			i.putExtra("pictrue_url",pictureUrl);
		}
		i.putExtra("pic_position",index);
		startActivityForResult(i, SHOW_PICTURE_CODE);
	}
	
	/**
	 * 初始化选择图片的弹出框
	 */
	private void initPopupWindowHeadimage() {
		popupWindowSelectPhoto = new SelectImagePopupWindow(context, false,  new SelectImagePopupWindow.MyItemClickListener() {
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
		popupWindowSelectPhoto.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 设置透明度为1
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * 选择图片用到这个函数来创建一个file
	 */
	private void creatFile() {
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + "/51diba/");//得到路径
			if (!dir.exists()) {//不存在就创建
				dir.mkdirs();
			}
			//这个文件夹下面寻找photo_temp.jpg文件
			fileTemp = new File(dir, "/photo_temp.jpg");
			if (!fileTemp.exists()){//如果不存在就创建
				fileTemp.createNewFile();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 直接拍照
	 */
	private void cameraSelectPicture() {
		// 启动照相程序
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		aUri = Uri.fromFile(fileTemp);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, aUri);
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}
	
	/**
	 * 本地选择图片
	 */
	private void systemSelectPicture() {
		try {
			// 直接调用系统图库
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, SYSTEM_REQUEST_CODE);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				cutPicture(aUri);
				break;
			case SYSTEM_REQUEST_CODE:
				cutPicture(data.getData());
				break;
			case CLIP_REQUEST_CODE:
				// The crop screen's output is read from the path AppHelper gives, not from the
				// result Intent.
				picturePath = AppHelper.getUserIconFilePath(this);
				// 获取到裁剪过的图片路径
				if (picturePath != "" && picturePath != null) {
					upLoadImageFile(picturePath);
				} else {
					ToastUtil.showNormalToast(this, "保存头像失败");
				}
				break;
			case SHOW_PICTURE_CODE:
				// Removes the entry the viewer reports and redraws, so later photos shift down one
				// slot.
				int index = data.getIntExtra("position", -1);
				pictureList.remove(index);
				setPictures(pictureList);
				break;
			}
		} else {
			return;
		}
	}
	
	/**
	 * Uploads the cropped file and shows a progress dialog that stays open until parseResult or
	 * dataCallBack closes it; a failure closes it right away and shows a toast.
	 */
	private void upLoadImageFile(String filePath) {
		progressDialog = DialogUtil.showProgressDialog(this, "照片上传中", true);
		RequestParams params = AsyncHttpHelper.getRequestParams();
		try {
			AsyncHttpHelper.upLoadFile(this, R.string.set_picture, filePath,
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							parseResult(responseBody);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
		}
	}

	/**
	 * On errorCode 0, the "data" field holds the stored picture path. A head image is passed on to
	 * UpdateInfoService and keeps the progress dialog open for dataCallBack. A life photo is
	 * appended to pictureList and redrawn right away. Any other code closes the dialog and shows
	 * errorInfo.
	 */
	public void parseResult(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data));
			if (json.optInt("errorCode") == 0) {
				photo_url = json.optString("data");// 图片相对路径
				if(isUpdateHeadimage){//更新头像
					// Tag SEND_PICTURE comes back as tagObject in dataCallBack, which closes progressDialog
					// for this path. The path must stay in the argument position shown.
					new UpdateInfoService(context, HttpTagConstantUtils.SEND_PICTURE,
              this).requestNet(null, null, null, null, null,
              null, null, null, null, photo_url, null,
              null, null, null, null, null, null, null);
				}
				else{//更新生活照
					pictureList.add(photo_url);
					setPictures(pictureList);
					
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				T.showShort(context, json.optString("errorInfo"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands the given Intent's extras bundle to the crop screen with flag 0, which that screen
	 * reads as a bundle source.
	 */
	public void cutPicture(Intent data) {
		// 通过getExtras()获取data里面的数据
		Bundle bd = data.getExtras();
		Intent i = new Intent(this, CutPicActivity.class);
		// 0 代表通过Bundle传入图片
		i.putExtra("flag", 0);
		i.putExtra("bd", bd);
		startActivityForResult(i, CLIP_REQUEST_CODE);// 裁剪后
	}

	/**
	 * Hands the image Uri to the crop screen as the Intent data with flag 1.
	 */
	private void cutPicture(Uri uri) {
		Intent i = new Intent(this, CutPicActivity.class);
		// 1 代表通过Uri传入图片
		i.putExtra("flag", 1);
		i.setData(uri);
		startActivityForResult(i, CLIP_REQUEST_CODE);// 裁剪后
	}
	
	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// complete false means the request did not finish. Tag SEND_PICTURE is the only one handled here.
		if (complete) {
			try {
				switch ((Integer) tagObject) {
				case HttpTagConstantUtils.SEND_PICTURE://修改头像返回
					UserInfoRootEntity data = (UserInfoRootEntity) result;
					if (data.getErrorCode() == 0) {
						UserInfoEntity entity = data.getData();
						AppHelper.saveUserInfoObject(EditCoachCardActivity.this, entity);
						UrlImageViewHelper.setUrlDrawable(headImage, entity.getPicture(),R.drawable.default_user_head_room);
						ToastUtil.showNormalToast(EditCoachCardActivity.this, "头像修改成功");
					} else {
						ToastUtil.showNormalToast(this, data.getErrorInfo());
					}
					break;
				}
			} catch (Exception e) {
			}
		} else {
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
		}
	}

	/**
	 * 添加班型点击事件监听器
	 */
	class AddClassTypeOnClickLst implements OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.pop_add_classType_close:
				if (imm != null) {
		            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        }
				popupWindowAddClassType.dismiss();
				break;
			case R.id.pop_add_classType_save:
				if (imm != null) {
		            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        }
				String priceStr = price.getText().toString().trim();
				if(StringUtil.isNullString(priceStr)){
					T.showShort(context, "请填写价格");
					return;
				}
				String classTypeStr = classType.getText().toString().trim();
				if(StringUtil.isNullString(classTypeStr)){
					T.showShort(context, "请填写车型");
					return;
				}
				Map<String, Object> mp = new HashMap<String, Object>();
				mp.put("className", className.getText().toString());
				mp.put("classType", classTypeStr);
				mp.put("classPrice", priceStr);
				// The remark is stored as the string form of remarkId, "0" to "3", which the
				// adapter parses back to pick the label.
				mp.put("remark", remarkId+"");
				if(classItemPosition >= 0){//当前是更新操作
					classList.set(classItemPosition, mp);
				}
				else{
					classList.add(mp);
				}
				
				classTypeAdapter.notifyDataSetChanged();
				// Keeps the add link hidden once three classes exist; for example, saving a third
				// entry hides it, and deleting one shows it again.
				if(classList.size() >= 3){
					addClassType.setVisibility(View.INVISIBLE);
				}
				else{
					addClassType.setVisibility(View.VISIBLE);
				}
				popupWindowAddClassType.dismiss();
				break;
			case R.id.pop_add_classType_delete:
				if (imm != null) {
		            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        }
				DialogUtil.showDialogCallback(context, "提示", "是否确定删除？", new DialogListener() {
					
					@Override
					public void onClickPositive() {
						// Uses the classItemPosition set by the row's update button; delete is
						// only visible in that mode, since the add click hides it.
						classList.remove(classItemPosition);
						classTypeAdapter.notifyDataSetChanged();
						if(classList.size() >= 3){
							addClassType.setVisibility(View.INVISIBLE);
						}
						else{
							addClassType.setVisibility(View.VISIBLE);
						}
						popupWindowAddClassType.dismiss();
					}
				});
				break;
			case R.id.pop_add_classType_className:
				// Class names are chosen from a fixed wheel of three rather than typed; the
				// EditText only opens the dialog when clicked.
				String [] classNames = new String []{"日常班", "周末班", "VIP班"};
				creatDialog("请选择班型名称", classNames, className);
				break;
			}
		}
	}
	
	/**
	 * 教练班型编辑 ： 广告语，单选
	 */
	int remarkId;//广告语id
	/**
	 * Two radio groups with two buttons each act as a single four-way choice: checking in one
	 * group clears the other, and the button gives remarkId 0 to 3 in the same order as the
	 * adapter's labels. clearCheck reports -1, which matches no case.
	 */
	class AddClassTypeOnCheckedLst implements OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.pop_add_classType_radiobutton1:
				radioGroup2.clearCheck();
				radioGroup1.check(R.id.pop_add_classType_radiobutton1);
				remarkId = 0;
				break;
			case R.id.pop_add_classType_radiobutton2:
				radioGroup2.clearCheck();
				radioGroup1.check(R.id.pop_add_classType_radiobutton2);
				remarkId = 1;
				break;
			case R.id.pop_add_classType_radiobutton3:
				radioGroup1.clearCheck();
				radioGroup2.check(R.id.pop_add_classType_radiobutton3);
				remarkId = 2;
				break;
			case R.id.pop_add_classType_radiobutton4:
				radioGroup1.clearCheck();
				radioGroup2.check(R.id.pop_add_classType_radiobutton4);
				remarkId = 3;
				break;
			}
		}
	}
	
	/**
	 * 添加优惠券点击事件监听器
	 */
	class AddPrivilegeOnClickLst implements OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.pop_add_privilege_close:
				if (imm != null) {
		            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        }
				popupWindowAddPrivilege.dismiss();
				break;
			case R.id.pop_add_privilege_save://保存优惠劵数据
				if (imm != null) {
		            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        }
				couponPrice = money.getText().toString().trim();
				couponRemark = other.getText().toString().trim();
				
				if(StringUtil.isNullString(couponPrice)){
					T.showShort(context, "请填写金额");
					return;
				}
				// The amount is parsed as a whole number, so "500" passes and "501" shows the
				// limit toast and keeps the popup open.
				if(Integer.parseInt(couponPrice) > 500){
					T.showShort(context, "金额不能超过500元");
					return;
				}
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				couponStartDate = sdf.format(new Date());
				
				// Option 0 passes 6 in the last addDate position, and options 1 to 3 pass 1, 3 and
				// 6 in the middle one; the update click turns the resulting span back into the
				// matching option.
				if(deadlineId == 0){
					couponEndDate = DateUtil.addDate("yyyy-MM-dd", couponStartDate, 0, 0, 6);
				}
				else if (deadlineId == 1) {
					couponEndDate = DateUtil.addDate("yyyy-MM-dd", couponStartDate, 0, 1, 0);
				}
				else if (deadlineId == 2) {
					couponEndDate = DateUtil.addDate("yyyy-MM-dd", couponStartDate, 0, 3, 0);
				}
				else if (deadlineId == 3) {
					couponEndDate = DateUtil.addDate("yyyy-MM-dd", couponStartDate, 0, 6, 0);
				}
				popupWindowAddPrivilege.dismiss();
				
				privilegeView1.setVisibility(View.GONE);
				privilegeView2.setVisibility(View.VISIBLE);
				
				setPrivilegeDataToView();
				break;
			case R.id.pop_add_privilege_delete://删除教练优惠券
				if (imm != null) {
		            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        }
				DialogUtil.showDialogCallback(context, "提示", "是否确定删除？", new DialogListener() {
					
					@Override
					public void onClickPositive() {
						// Clearing all four strings makes submit send empty coupon fields and
						// sends the update click's date mapping down its skip path.
						couponPrice = "";
						couponRemark = "";
						couponStartDate = "";
						couponEndDate = "";
						popupWindowAddPrivilege.dismiss();
						privilegeView1.setVisibility(View.VISIBLE);
						privilegeView2.setVisibility(View.GONE);
					}
				});
				break;
			}
		}
	}
	
	/**
	 * 教练优惠券编辑 ： 有效期，单选
	 */
	int deadlineId;//有效期id
	/**
	 * The same two-group, four-way pattern as the class type listener, giving deadlineId 0 to 3 in
	 * the order the save branch reads them.
	 */
	class AddPrivilegeOnCheckedLst implements OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.pop_add_privilege_radiobutton1:
				radioGroupPrivilege2.clearCheck();
				radioGroupPrivilege1.check(R.id.pop_add_privilege_radiobutton1);
				deadlineId = 0;
				break;
			case R.id.pop_add_privilege_radiobutton2:
				radioGroupPrivilege2.clearCheck();
				radioGroupPrivilege1.check(R.id.pop_add_privilege_radiobutton2);
				deadlineId = 1;
				break;
			case R.id.pop_add_privilege_radiobutton3:
				radioGroupPrivilege1.clearCheck();
				radioGroupPrivilege2.check(R.id.pop_add_privilege_radiobutton3);
				deadlineId = 2;
				break;
			case R.id.pop_add_privilege_radiobutton4:
				radioGroupPrivilege1.clearCheck();
				radioGroupPrivilege2.check(R.id.pop_add_privilege_radiobutton4);
				deadlineId = 3;
				break;
			}
		}
	}
	
	/**
	 * 设置背景透明度
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha){
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 网络请求回调，按tag区分请求
	 */
	class MyHttpResponseHandler extends AsyncHttpResponseHandler {
		int tag;

		public MyHttpResponseHandler(int tag) {
			this.tag = tag;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			ToastUtil.showNormalToast(context, "网络请求失败");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(new String(responseBody));
				// getInt throws when errorCode is missing, and the JSONException catch then ends
				// handling without any toast.
				if (jsonObject.getInt("errorCode") == 0) {
					Gson gson = new Gson();
					switch (tag) {
					case GET_USER_INFO:
						if (getUserInfoProgressDialog != null && getUserInfoProgressDialog.isShowing()) {
							getUserInfoProgressDialog.dismiss();
						}
						
						JSONObject jsonObj = jsonObject.getJSONObject("data");
						UrlImageViewHelper.setUrlDrawable(headImage, jsonObj.getString("picture"),R.drawable.default_user_head_room);
						
						if(StringUtil.isNotNullString(jsonObj.getString("realName"))){//姓名
							name.setText(jsonObj.getString("realName"));
						}
						else{
							name.setText("");
						}
						
						// An empty or "0" teaching year is shown as "1年", so the field always
						// holds a valid wheel entry with the suffix submit strips.
						if (StringUtil.isNullString(jsonObj.getString("teachingYear")) || "0".equals(jsonObj.getString("teachingYear"))) {//教龄
							teachYear.setText("1年");
						}
						else {
							teachYear.setText(jsonObj.getString("teachingYear")+"年");
						}
						
						if(StringUtil.isNotNullString(jsonObj.getString("introduction"))){//教练简介
							introduce.setContentText(jsonObj.getString("introduction"));
						}
						else{
							introduce.setContentText("");
						}
						
						JSONObject businessCard = jsonObj.getJSONObject("businessCard");
						if(businessCard != null && StringUtil.isNotNullString(businessCard.toString())){
							
							if(StringUtil.isNotNullString(businessCard.getString("schoolName"))){//驾校
								jiaxiao.setText(businessCard.getString("schoolName"));
							}
							else{
								jiaxiao.setText("");
							}
							if(StringUtil.isNotNullString(businessCard.getString("area"))){//地区
								area.setText(businessCard.getString("area"));
							}
							else{
								area.setText("");
							}
							
							// Each array element is a JSON string turned into a map by JSONParser
							// and appended to classList, giving the same keys that save and submit
							// use.
							JSONArray array = businessCard.getJSONArray("classNameTag");
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = JSONParser.parse(array.getString(i));
								classList.add(map);
							}
							if(classList.size() >= 3){
								addClassType.setVisibility(View.INVISIBLE);
							}
							else{
								addClassType.setVisibility(View.VISIBLE);
							}
							
							// The adapter is set in initView, so the class type popup's save and
							// delete can call notifyDataSetChanged on it before this response.
							classTypeAdapter.notifyDataSetChanged();
							// The coupon is shown as filled only when expireFlag is 0 and a price
							// is present; otherwise the empty view is shown and the dates and
							// remark keep their current values.
							int expireFlag = jsonObj.getInt("expireFlag");
							couponPrice = businessCard.getString("couponPrice");
							if(StringUtil.isNullString(couponPrice)){
								couponPrice = "";
							}
							if(expireFlag == 0 && StringUtil.isNotNullString(couponPrice)){
								privilegeView1.setVisibility(View.GONE);
								privilegeView2.setVisibility(View.VISIBLE);
								
								couponStartDate = businessCard.getString("couponStartDate");
								couponEndDate = businessCard.getString("couponEndDate");
								couponRemark = businessCard.getString("couponRemark");
								setPrivilegeDataToView();
							}
							else{
								privilegeView1.setVisibility(View.VISIBLE);
								privilegeView2.setVisibility(View.GONE);
							}
							
							// Only non-empty images are appended, so gaps close up; if only image1
							// and image3 are set, they fill slots 1 and 2.
							String pictureOne = businessCard.getString("image1");
							String pictureTwo = businessCard.getString("image2");
							String pictureThree = businessCard.getString("image3");
							String pictureFour = businessCard.getString("image4");
							if(StringUtil.isNotNullString(pictureOne)){
								pictureList.add(pictureOne);
							}
							if(StringUtil.isNotNullString(pictureTwo)){
								pictureList.add(pictureTwo);
							}
							if(StringUtil.isNotNullString(pictureThree)){
								pictureList.add(pictureThree);
							}
							if(StringUtil.isNotNullString(pictureFour)){
								pictureList.add(pictureFour);
							}
							setPictures(pictureList);
						}
						
						break;
					case GET_TEMPLATE: 
						JSONArray jsonArr = jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArr.length();i++){
							// Each array element is a JSON string that Gson maps onto Template;
							// entries are appended, so the template list keeps the server's order.
							Template tp = gson.fromJson(jsonArr.getString(i), Template.class);
							templateList.add(tp);
						}
						break;
					case SUBMIT_USERINFO://保存名片信息
						ToastUtil.showNormalToast(context, "保存成功");
						finish();
						break;
					}
				} else {
					ToastUtil.showNormalToast(context, jsonObject.getString("errorInfo"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * 班型
	 */
	class MyClassTypeAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return classList.size();
		}
		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_card_classtype_listview, null);
				viewHolder = new ViewHolder();
				viewHolder.className = (TextView) convertView.findViewById(R.id.item_card_classtype_className);
				viewHolder.classType = (TextView) convertView.findViewById(R.id.item_card_classtype_classType);
				viewHolder.classPrice = (TextView) convertView.findViewById(R.id.item_card_classtype_classPrice);
				viewHolder.classRemark = (TextView) convertView.findViewById(R.id.item_card_classtype_classRemark);
				viewHolder.classUpdate = (Button) convertView.findViewById(R.id.item_card_classtype_classUpdate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)getItem(position);
			viewHolder.className.setText(map.get("className")+"");
			viewHolder.classType.setText(map.get("classType")+"");
			viewHolder.classPrice.setText(map.get("classPrice")+"");
			
			// An empty remark counts as 0; a value outside 0 to 3 matches no case, so a reused row
			// keeps its previous label.
			int remark = 0;
			if(StringUtil.isNotNullString(map.get("remark")+"")){
				remark = Integer.parseInt(map.get("remark")+"");
			}
			switch (remark) {
			case 0:
				viewHolder.classRemark.setText("周一至周五");
				break;
			case 1:
				viewHolder.classRemark.setText("周一至周日");
				break;
			case 2:
				viewHolder.classRemark.setText("周六至周日");
				break;
			case 3:
				viewHolder.classRemark.setText("晚上");
				break;
			}
			
			viewHolder.classUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The bound position is final per getView call, so each row's button always
					// edits its own entry after the list is refreshed.
					classItemPosition = position;
					backgroundAlpha(0.4f);
		        	popupWindowAddClassType.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		        	if(classItemPosition != -1){
		        		deleteClassBtn.setVisibility(View.VISIBLE);
		        		className.setText(classList.get(classItemPosition).get("className")+"");
		        		classType.setText(classList.get(classItemPosition).get("classType")+"");
		        		price.setText(classList.get(classItemPosition).get("classPrice")+"");
		        		
		        		// Checks the radio button matching the stored remark, which fires the
		        		// checked listener and sets remarkId so a save without changes keeps the
		        		// same value.
		        		int remark = 0;
		    			if(StringUtil.isNotNullString(classList.get(classItemPosition).get("remark")+"")){
		    				remark = Integer.parseInt(classList.get(classItemPosition).get("remark")+"");
		    			}
		    			switch (remark) {
		    			case 0:
		    				radioGroup1.check(R.id.pop_add_classType_radiobutton1);
		    				break;
		    			case 1:
		    				radioGroup1.check(R.id.pop_add_classType_radiobutton2);
		    				break;
		    			case 2:
		    				radioGroup2.check(R.id.pop_add_classType_radiobutton3);
		    				break;
		    			case 3:
		    				radioGroup2.check(R.id.pop_add_classType_radiobutton4);
		    				break;
		    			}
		        	}
		        	else{
		        		deleteClassBtn.setVisibility(View.GONE);
		        	}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag so reused rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		private TextView className;
		private TextView classType;
		private TextView classPrice;
		private TextView classRemark;
		private Button classUpdate;
	}
}
