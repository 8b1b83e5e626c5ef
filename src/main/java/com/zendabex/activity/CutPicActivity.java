/*
 * Lets the user crop a chosen or photographed picture into a round icon and saves it to external
 * storage. The source bitmap comes from the starting intent and is handed to CutPicView in
 * initView; pressing the done button asks the view for the round bitmap and writes it to a file.
 * Only after a successful write is the file path stored through AppHelper and RESULT_OK returned,
 * which closes the screen. Both bitmaps are kept in fields so onDestroy can recycle them.
 */
package com.zendabex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.zendabex.app.AppHelper;
import com.dorrolor.ddbb.view.CutPicView;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.utils.BitmapUtil;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.L;
import com.dorrolor.utils.PictureUtil;
import com.dorrolor.utils.T;

import java.io.File;
import java.io.IOException;

/**
 * 裁剪头像
 * 
 */
@SuppressLint("SimpleDateFormat")
public class CutPicActivity extends MBaseActivity implements View.OnClickListener{
	private CutPicView mCutPicView;
	/**
	 * bitmap is the uncropped source from the intent and roundBitmap is the cropped result; both
	 * stay null until loaded or produced.
	 */
	private Bitmap bitmap,roundBitmap = null;
	/**
	 * Set just before the write is attempted, but only persisted through AppHelper once the write
	 * succeeds.
	 */
	private String  pictureFilePath;
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cut_pic);
		initView();
	}
	
	private void initView(){
		mCutPicView = (CutPicView) findViewById(R.id.cut_pic_view);
		Intent i = getIntent();
		int flag = i.getIntExtra("flag", 0);
		/* 1 标识从相册选取  0标识从相机拍摄 */
		if (flag == 1) {
			Uri uri = i.getData();
			try {
				// If reading the gallery image throws, the exception is only printed and bitmap
				// stays null, yet it is still passed to the view below.
				bitmap = BitmapUtil.readBitMap(this, uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if (flag == 0) {
			// A camera result arrives as a Bitmap under "data" inside the bundle extra "bd"; any
			// flag other than 0 or 1 leaves bitmap null.
			bitmap = (Bitmap) i.getBundleExtra("bd").get("data");
		}
		mCutPicView.setBitmap(bitmap);
		findViewById(R.id.btn_done).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			roundBitmap = mCutPicView.toRoundBitmap();
			// The dialog is dismissed inside saveBitmapToFile on every path that reaches it,
			// whether storage is missing, the write fails or it succeeds.
			progressDialog = DialogUtil.showProgressDialog(this, "正在保存图片....", true);
			saveBitmapToFile(roundBitmap);
			break;

		default:
			break;
		}
	}
	
	/** 
	 * 保存图片至本地存储 
	 */  
	private void saveBitmapToFile(Bitmap bm) {  
	    Log.e("tag", "E : saveBitmapToFile");  
	    String sdState = Environment.getExternalStorageState();  
	    // Without mounted storage the dialog is closed and the screen stays open with no message
	    // and no result set.
	    if (!Environment.MEDIA_MOUNTED.equals(sdState)) {   //判断sdcard是否可用           
	        Log.e("error", "sd is no");  
	        if (progressDialog!=null) {
	        	progressDialog.dismiss();
	        }
	    } else {  
	        // 设置图片保存路径  
	        File dir = new File(Environment.getExternalStorageDirectory()+ "/image/");  
	        if (!dir.exists()) {    // 判断目录是否存在，若不存在则创建该目录  
	            dir.mkdirs();  
	        }  
	    
	        // 设置保存图片的文件名  
	        String fileName = getFileName();  
	        // getFileName always returns the same name, so each save overwrites the previous icon
	        // at the same path.
	        File file_image = new File(dir, fileName);  
	        // 对该文件进行写操作  
	        try {  
				pictureFilePath = file_image.getAbsolutePath();
	            PictureUtil.saveBitmapFile(roundBitmap, pictureFilePath);  
	        } catch (IOException e1) {  
	            L.e(e1.toString());
	            // 保存失败: 不记路径, 不返回成功, 留在本界面
	            T.showShort(this, "保存图片失败");
	            return;
	        }finally{
	        	if (progressDialog!=null) {
	        		progressDialog.dismiss();
				}	        	
	        }
	        // Reached only when the write did not throw, so the stored path always refers to a
	        // written file.
	        AppHelper.saveUserIconFilePath(this, pictureFilePath);
	        setResult(RESULT_OK);
	        finish();
	    }  
	}  
	  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtil.recycle(bitmap);
		BitmapUtil.recycle(roundBitmap);
	}
	
	private String getFileName(){
		return "IMG_coach_icon.jpg";
	}
}
