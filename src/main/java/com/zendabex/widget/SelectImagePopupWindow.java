/*
 * Shows a full-width, focusable popup with camera, system, design and cancel items, and reports
 * the chosen one through MyItemClickListener. Tapping any of the four items dismisses the popup,
 * and cancel reports nothing. When the window is not for a head image, the design item and title
 * are hidden, and setPopTitle can show the title again with new text.
 */
package com.zendabex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrolor.zendabex.coach.R;

public class SelectImagePopupWindow extends PopupWindow{

	private Context context;
	private TextView popTitle;
	private TextView cameraSelectPicture;
	private TextView systemSelectPicture;
	private TextView designSelectPicture;
	private TextView cancel;
	private MyItemClickListener myListener;
	public SelectImagePopupWindow(Context mContext,boolean isSelHeadImg, MyItemClickListener myLst) {
		super(mContext);
		context = mContext;
		myListener = myLst;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = inflater.inflate(R.layout.popwindow, null);
		popTitle =(TextView) contentView.findViewById(R.id.pop_title);
		cameraSelectPicture = (TextView) contentView.findViewById(R.id.camera_select_picture);
		systemSelectPicture = (TextView) contentView.findViewById(R.id.system_select_picture);
		designSelectPicture = (TextView) contentView.findViewById(R.id.design_select_picture);
		cancel = (TextView) contentView.findViewById(R.id.cancel_select_picture);
		// The views must be looked up before this call, since it hides two of them.
		isSelectHeadImage(isSelHeadImg);
		PopClickListener listener =new PopClickListener();
		cameraSelectPicture.setOnClickListener(listener);
		systemSelectPicture.setOnClickListener(listener);
		designSelectPicture.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
		//设置PopupWindow的View
		this.setContentView(contentView);
		//设置PopupWindow的宽度
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置PopupWindow的高度
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		//设置PopupWindow可获取焦点
		this.setFocusable(true);
		//设置PopupWindow的背景
		ColorDrawable dw = new ColorDrawable(0x88000000);
		// The 0x88 alpha makes this black background partly transparent.
		this.setBackgroundDrawable(dw);
		//设置PopupWindow的动画
		this.setAnimationStyle(R.style.popwindow);
	}
	
	public void isSelectHeadImage(boolean isSelHeadImg){
		// Passing true changes nothing, so a head-image window keeps every item; nothing here
		// shows the design item again once false has hidden it.
		if(!isSelHeadImg){
			designSelectPicture.setVisibility(View.GONE);
			popTitle.setVisibility(View.GONE);
		}
	}
	
	public void setPopTitle(String title){
		// Makes the title visible even if isSelectHeadImage hid it.
		popTitle.setVisibility(View.VISIBLE);
		popTitle.setText(title);
	}
	
	
	//popWindow的点击事件
	public class PopClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// The cancel item matches no case, so it only reaches the dismiss call.
			switch(v.getId()){
			case R.id.system_select_picture://系统照片
				myListener.bySystem();
				break;
			case R.id.camera_select_picture://手机相机
				myListener.byCamera();
				break;
			case R.id.design_select_picture://头像设计
				myListener.byDesign();
				break;
			}
			dismiss();
		}
	}
	
	//接口回调
	public interface MyItemClickListener{
		void byCamera();
		
		void bySystem();
		
		void byDesign();
	}
}
