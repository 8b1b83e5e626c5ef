/*
 * Collects a coach's name, sex, certificate number and certificate photo and posts them to the
 * server. On start it reads the flag from the hosting MyInfomationActivity, which must be that
 * class because it is cast. With FLAG_MYINFO the fragment first loads the saved values into the
 * form. Tapping the photo either opens the full-size viewer or offers camera or gallery;
 * onActivityResult then turns the image upright through getBitmap, writes it into the temp file
 * with PictureUtil.transImage and uploads it, storing the returned URL in jiaolianzhengPicUrl and
 * setting hasPhoto. Submit sends that URL, not the file.
 */
package com.zendabex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.zendabex.activity.MyInfomationActivity;
import com.zendabex.activity.showPicActivity;
import com.zendabex.app.AppHelper;
import com.zendabex.base.BaseFragment;
import com.zendabex.utils.EditTextLengthFilter;
import com.zendabex.utils.StringUtil;
import com.zendabex.widget.SelectImagePopupWindow;
import com.google.gson.Gson;
import com.dorrolor.ddbb.entity.CoachEntity;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.entity.UserInfoRootEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.BitmapUtil;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.PictureUtil;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoBaseFragment extends BaseFragment{

	/**
	 * Copied from the activity in initData. It decides whether saved data is loaded and what
	 * happens after a successful submit.
	 */
	private int flag;
	private EditText mName;
	private EditText jiaolianzhengNo;
	private RadioGroup sexRadioGroup;
	private Button submitBtn;
	private Context context;
	private ImageView jiaolianzhengPhoto;
	/**
	 * Defaults to "1", the value the man radio sets. It is sent unchanged by submitUserInfo and is
	 * only changed by the radio listener.
	 */
	private String sex = "1";
	/**
	 * Gates submission and switches a photo tap between the viewer and the picker. It is set true
	 * only where jiaolianzhengPicUrl is set, and false when the viewer reports a removal.
	 */
	private boolean hasPhoto = false;
	/**
	 * Request codes that onActivityResult uses to route each returning result.
	 */
	private static final int CAMERA_REQUEST_CODE = 100;
	 private static final int SYSTEM_REQUEST_CODE = 101; 
	 private static final int SHOW_PICTURE_CODE = 102; 
	 /**
	  * Made by creatFile before any picker opens. The camera writes into it, transImage overwrites
	  * it with the processed image, and that path is uploaded; showPic also falls back to it.
	  */
	 private File fileTemp;
	 /**
	  * Kept as a field because the camera result is read back from this Uri, not from the returned
	  * intent.
	  */
	 private Uri aUri;
	 /**
	  * Decoded source and its rotated copy from getBitmap. Both are recycled in onDestroy.
	  */
	 Bitmap bmTemp,rotateBitmap;
	 /**
	  * Server URL of the certificate photo, filled by requestUserInfo or by a successful upload,
	  * and sent as the picture in submitUserInfo.
	  */
	 private String jiaolianzhengPicUrl;
	 private PopupWindow popWindow;
	 /**
	  * Shown while an upload runs; each upload callback dismisses it and sets it back to null.
	  */
	 private Dialog progressDialog = null;
	
	 private View parent;
	 
	@Override
	protected View initFragmentView() {
		View view = getInflater().inflate(R.layout.fragment_myinfo_base, null);
		// The network callbacks and toasts below all use this activity context.
		context = getActivity();
		mName = (EditText) view.findViewById(R.id.info_base_name);
		jiaolianzhengNo = (EditText) view.findViewById(R.id.info_base_jiaolianzheng_no);
		sexRadioGroup = (RadioGroup) view.findViewById(R.id.info_base_sex_rg);
		jiaolianzhengPhoto = (ImageView) view.findViewById(R.id.info_base_jiaolianzheng_photo);
		submitBtn = (Button) view.findViewById(R.id.info_base_submit);
		parent = view.findViewById(R.id.parent);
		return view;
	}

	
	@Override
	public void initData() {
		super.initData();
		//flag 101为个人信息统计第一次进入时,102为个人信息服务端返回回来
		flag = ((MyInfomationActivity)getActivity()).flag;
		if(flag==MyInfomationActivity.FLAG_MYINFO){
			// 只有是服务器端返回的才需要自动获取信息
			requestUserInfo();
		}else{
			
			// Outside FLAG_MYINFO the button reads "next step", which fits submit moving the
			// registration flow on to the second page.
			submitBtn.setText("下一步");
		}
		
        // Passes the name field to EditTextLengthFilter with a limit of 10 and the message to show
        // when it is exceeded.
        EditTextLengthFilter.lengthFilter(context, mName, 10, "已超出限制字数");
	}


	@Override
	public void initEvent() {
		super.initEvent();
		submitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order, and the first empty field shows its own toast and
				// stops. submitUserInfo runs only when the name, the number and hasPhoto all pass.
				if(StringUtil.isNullString(mName.getText().toString())){
					T.showShort(context, "请填写姓名");
				}else if(StringUtil.isNullString(jiaolianzhengNo.getText().toString())){
					T.showShort(context, "请填写教练证号");
				}else if(!hasPhoto){
					T.showShort(context, "请上传教练证照片");
				}else{
					submitUserInfo();
				}
				
			}
		});
		
		sexRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the two known radio ids change sex; any other id keeps the previous value.
				switch (checkedId) {
				case R.id.info_base_man_radio:
					sex = "1";
					break;
				case R.id.info_base_woman_radio:
					sex = "0";
					break;
				}
			}
		});
	
		
		jiaolianzhengPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a photo is held, a tap opens the viewer, which can report that the photo
				// was removed.
				if(hasPhoto){
					showPic();
				}else {
					
				
				 // The temp file must exist before either choice, because the camera writes to it
				 // and gallery images are also converted into it.
				 creatFile(); // 创建临时文件，用户存储拍照后的图片
				
                //隐藏掉输入法
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the popup appears; the manager may be null, hence
                // the check.
                if(imm!= null){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                
				SelectImagePopupWindow popupWindow = new SelectImagePopupWindow(
						context, false, new SelectImagePopupWindow.MyItemClickListener() {
					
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
				//设置popupwindow的消失时的监听
				popupWindow.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						// Restores full opacity on dismiss, pairing with the 0.4 dimming below;
						// without it the window would stay dimmed.
						backgroundAlpha(1f);
					}
				});
				//设置半透明
				backgroundAlpha(0.4f);
				// The popup is anchored to the window's decor view at the bottom centre.
				popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}}
		});
	}
	
	
	/**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // Sets alpha for the whole activity window, from 0.0 transparent to 1.0 opaque. Writing
        // the params back with setAttributes is what applies the change.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
    
	
	/**
	 * 		请求教练基本信息
	 */
	private void requestUserInfo(){
		// getCoach is called on the result directly. When it gives no coach, the request is sent
		// without coachId.
		CoachEntity coach = AppHelper.getUserInfoObject(context).getCoach();
		RequestParams params = AsyncHttpHelper.getRequestParams();
		if(coach!=null){
			params.put("coachId", coach.getId());
		}
		AsyncHttpHelper.post(context, R.string.get_userinfo_base, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson = new Gson();
				UserInfoRootEntity	data = gson.fromJson(new String(responseBody), UserInfoRootEntity.class);
				// An errorCode of 0 means success; any other code shows the server's errorInfo.
				if(data.getErrorCode() == 0){
					UserInfoEntity userEntity = data.getData();
					if(userEntity!=null){
						CoachEntity coachEntity = userEntity.getCoach();
						
						mName.setText(userEntity.getRealName());
						// Concatenation turns whatever getSex returns into text. A null becomes
						// "null", which matches neither branch and leaves the radio unchanged.
						String sexString = userEntity.getSex()+"";
						if("1".equals(sexString)){
							sexRadioGroup.check(R.id.info_base_man_radio);
						}else if("0".equals(sexString)){
							sexRadioGroup.check(R.id.info_base_woman_radio);
						}
						if(coachEntity!=null){
							jiaolianzhengNo.setText(coachEntity.getCoachCertificate());
							jiaolianzhengPicUrl = coachEntity.getCoachCertificatePicuture();
							// Only a non-empty URL loads the image, falling back to the failure
							// drawable, and marks the photo as present.
							if(StringUtil.isNotNullString(jiaolianzhengPicUrl)){
								UrlImageViewHelper.setUrlDrawable(jiaolianzhengPhoto, jiaolianzhengPicUrl, R.drawable.default_image_failure);
								hasPhoto = true;
							}
						}
					}
				}else{
					ToastUtil.showNormalToast(context, data.getErrorInfo());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the form stays as it was and only a toast is shown.
				ToastUtil.showNormalToast(context, "网络请求失败");
			}
		});
	}
	
	
	/**
	 * 提交教练基本信息
	 */
	private void submitUserInfo(){
		RequestParams params = AsyncHttpHelper.getRequestParams();
		// The name and number are trimmed before they are sent.
		params.put("realName", mName.getText().toString().trim());
		params.put("sex", sex);
		params.put("coachCertificate", jiaolianzhengNo.getText().toString().trim());
		// The photo goes as the URL from the upload or the loaded data, never as file bytes.
		params.put("coachCertificatePicuture", jiaolianzhengPicUrl);
		AsyncHttpHelper.post(context, R.string.submit_userinfo_base, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson = new Gson();
				UserInfoRootEntity	data = gson.fromJson(new String(responseBody), UserInfoRootEntity.class);
				// The reply is parsed the same way as in requestUserInfo.
				if(data.getErrorCode() == 0){
					ToastUtil.showNormalToast(context, "提交成功");
					// With FLAG_MYINFO the activity closes after saving. With FLAG_REGIST the radio
					// button and the pager are both moved to the second page so they stay in step.
					// Any other value only shows the toast.
					if(flag==MyInfomationActivity.FLAG_MYINFO){
						getActivity().finish();
					}else if(flag==MyInfomationActivity.FLAG_REGIST){
						((MyInfomationActivity)getActivity()).radioGroup.check(R.id.my_infomation_radiobtn2);
						((MyInfomationActivity)getActivity()).viewPager.setCurrentItem(1);
					}
				}else{
					ToastUtil.showNormalToast(context, data.getErrorInfo());
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showNormalToast(context, "网络请求失败");
				
			}
			
		});
		
		
	}
	
	
	
	
	
	//大图浏览
	public void showPic() {
		Intent i = new Intent(context,
				showPicActivity.class);
		// The local file is used only when there is no server URL and a temp file exists. In every
		// other case the URL is passed, even when it is null.
		if(jiaolianzhengPicUrl ==null && fileTemp!=null){
			i.putExtra("pic_filepath", fileTemp.getAbsolutePath());
			
		}else{
			i.putExtra("pictrue_url", jiaolianzhengPicUrl);
		}
		// The viewer gets 1 as pic_position. On return, any position other than -1 is treated as a
		// removal.
		i.putExtra("pic_position", 1);
		startActivityForResult(i, SHOW_PICTURE_CODE);

	}
	
	private void creatFile() {
		try {
			// 保存图片，存放在路径/mnt/sdcard/51diba/下 name:photo_temp_jiaolianzheng.jpg
			File vDirPath = new File(Environment
					.getExternalStorageDirectory()
					+ "/51diba");
			if (!vDirPath.exists()) {
				vDirPath.mkdirs();
			}
			// The name is fixed, so each new pick overwrites the previous temp image.
			fileTemp = new File(vDirPath, "/photo_temp_jiaolianzheng.jpg");
			if (!fileTemp.exists()) // 临时文件不存在，则创建
			{
				fileTemp.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	/**
	 * 照相获取图片
	 */
	private void cameraSelectPicture() {
		// 调用照相机
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定存储路径，这样就可以保存原图了
		 aUri = Uri.fromFile(fileTemp); 
		intent.putExtra("orientation", 0);
		// EXTRA_OUTPUT makes the camera write the full image into fileTemp, which is why the
		// camera branch of onActivityResult reads aUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				aUri);
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	/**
	 * 读取系统相册
	 */
	private void systemSelectPicture() {
		// Any exception while starting the gallery is caught and nothing else is done, so the
		// choice then has no visible effect.
		try {
			Intent intent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, SYSTEM_REQUEST_CODE);
		} catch (Exception e) {

		}
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled. A cancelled camera or gallery leaves hasPhoto and
		// jiaolianzhengPicUrl unchanged.
		if (resultCode == Activity.RESULT_OK) {

			// Both image branches share the same steps: upright bitmap, transImage into fileTemp,
			// then upload of fileTemp's path.
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				try {
					// The camera image is decoded from aUri, the same file that transImage then
					// overwrites.
					PictureUtil.transImage(getBitmap(aUri), fileTemp.getAbsolutePath(), 800,
							800,30);
					//上传文件
					upLoadImageFile(fileTemp.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case SYSTEM_REQUEST_CODE:
				try {
					// Gallery images come from the Uri in the returned intent.
					PictureUtil.transImage(
							getBitmap(data.getData()), fileTemp.getAbsolutePath(),
							800, 800,30);
					//上传文件
					upLoadImageFile(fileTemp.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PICTURE_CODE:
				// -1 is the default when the extra is missing. Any other value resets the
				// placeholder and clears hasPhoto, while jiaolianzhengPicUrl is left as it was.
				int position = data.getIntExtra("position", -1);
				if(position != -1){
					jiaolianzhengPhoto.setImageResource(R.drawable.add_photo);
					hasPhoto = false;
				}
			}
		}
	}
	
	
	//上传图片文件
	private void upLoadImageFile(String filePath) {
		progressDialog = DialogUtil.showProgressDialog(context, "正在上传，请稍候", true);
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("type", "3");
		try {

			AsyncHttpHelper.upLoadFile(context, R.string.set_picture, filePath, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						int errorCode = json.optInt("errorCode");
						if(errorCode ==0 ){
							// The data field holds the uploaded image's URL, kept for submit and
							// for showPic.
							jiaolianzhengPicUrl = json.optString("data");
							hasPhoto = true;
							UrlImageViewHelper.setUrlDrawable(jiaolianzhengPhoto, jiaolianzhengPicUrl, R.drawable.default_image_failure);
							ToastUtil.showNormalToast(context, "上传成功");
						}else{
							T.showShort(context, json.optString("errorInfo"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					
					// The toast shows the HTTP status and the error's toString.
					T.showShort(context, "上传失败:错误码:"+ statusCode + "\n错误信息:" + error.toString());
				
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Reads the picked image and returns a copy rotated upright from its EXIF orientation. The
	 * previous rotated copy is recycled first, so only one is kept in the field. Every exception
	 * is caught here; after a failure callers get null rather than an exception or the recycled
	 * previous copy.
	 */
	private Bitmap getBitmap(Uri uri){
		try {
			if(rotateBitmap != null){
				rotateBitmap.recycle();
				rotateBitmap = null;
			}
			bmTemp = BitmapUtil.readBitMap(context, uri);
			ExifInterface exif;
			// 相册给的 content Uri 的路径不是文件: EXIF 也经 ContentResolver 读
			InputStream in = context.getContentResolver().openInputStream(uri);
			// From API N the EXIF is read from the opened stream; older builds read it from
			// uri.getPath().
			exif = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ExifInterface(in) : new ExifInterface(uri.getPath());
			in.close();
			// When the tag is missing the value is ORIENTATION_NORMAL. Any orientation not listed,
			// such as the mirrored ones, falls to default and keeps 0 degrees.
			int rot = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			int rotationInDegrees = 0;
			switch (rot) {
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotationInDegrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotationInDegrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotationInDegrees = 270;
				break;
			default:
				break;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(rotationInDegrees);
			// Example: a 4000x3000 image tagged ROTATE_90 gets postRotate(90) and becomes a
			// 3000x4000 copy. With 0 degrees the copy keeps its size.
			rotateBitmap = Bitmap.createBitmap(bmTemp, 0, 0, bmTemp.getWidth(), bmTemp.getHeight(),matrix, true);
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return rotateBitmap;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees both bitmaps that getBitmap keeps in fields.
		BitmapUtil.recycle(rotateBitmap);
		BitmapUtil.recycle(bmTemp);
	}
	
	
}
