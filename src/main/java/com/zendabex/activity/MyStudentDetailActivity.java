/*
 * Shows one student's details, taken from the StudentBean that MyStudentActivity puts in the
 * launching intent under MyStudentActivity.key. initData reads the bean's user info and driving
 * order into fields that onClick reuses. The photo opens a full-size viewer, the phone number
 * opens the dialer, the address opens a map screen with the order's coordinates, and the message
 * button opens an SMS composer. The username serves as the phone number for both calling and
 * texting.
 */
package com.zendabex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.utils.StringUtil;
import com.dorrolor.ddbb.entity.Address;
import com.dorrolor.ddbb.entity.OrderEntity;
import com.dorrolor.ddbb.entity.StudentBean;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.ActivityUtils;
import com.dorrolor.utils.TimeUtil;

/***
 * 我的学员详情
 * 
 */
@SuppressLint({ "SimpleDateFormat", "CutPasteId" })
public class MyStudentDetailActivity extends MBaseActivity implements OnClickListener {

    private ImageView back_iv;
    private ImageView pic;
    // Slots by index: 0 name, 1 licence type, 2 created date, 3 phone (clickable), 4 address
    // (clickable).
    private TextView[] tvs = new TextView[5];
    // 发送短信
    Button sendMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_student_detail);

        initView();
        addListener();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back_iv = (ImageView) findViewById(R.id.top_return_iv1);
        pic = (ImageView) findViewById(R.id.coach_picture);
        tvs[0] = (TextView) findViewById(R.id.coach_name_tv);
        tvs[1] = (TextView) findViewById(R.id.type_tv);
        tvs[2] = (TextView) findViewById(R.id.time_tv);
        tvs[3] = (TextView) findViewById(R.id.call_phone);
        tvs[4] = (TextView) findViewById(R.id.jiaxiao_address_tv);

        sendMsg = (Button) findViewById(R.id.send_msg_btn);
    }

    /**
     * 添加监听事件
     */
    private void addListener() {
        back_iv.setOnClickListener(this);
        tvs[3].setOnClickListener(this);
        tvs[4].setOnClickListener(this);
        pic.setOnClickListener(this);

        sendMsg.setOnClickListener(this);
    }

    // Set in initData and read later by onClick, so clicks rely on initData having run in
    // onCreate.
    StudentBean student;
    OrderEntity drivingOrder;
    UserInfoEntity info;
    
    /**
     * 初试化数据
     */
    private void initData() {
        // 获取传递过来的值
        Intent in = getIntent();
        // The launching intent must carry a StudentBean with a driver user and a driving order,
        // since the lines below call methods on all three.
        student = (StudentBean) in.getSerializableExtra(MyStudentActivity.key);
        info = student.getDriverUser();

        drivingOrder = student.getDrivingOrder();
        UrlImageViewHelper.setUrlDrawable(pic, info.getPicture(), R.drawable.user_icon_default);
        
        // A blank or missing real name falls back to the anonymous label.
        if (StringUtil.isNotNullString(info.getRealName())) {
        	tvs[0].setText(info.getRealName());
		}else{
			tvs[0].setText("匿名用户");
		}
        tvs[1].setText(drivingOrder.getDrivingLicenseType());
        tvs[2].setText(TimeUtil.getDateFormatStr(Long.valueOf(student.getCreateDate()), "yyyy/MM/dd"));
        tvs[3].setText(info.getUsername());
        // Concatenating with an empty string makes a null address show as the text null instead of
        // throwing.
        tvs[4].setText(drivingOrder.getAddress() + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return_iv1:
                this.finish();
                break;
            case R.id.coach_picture:
                // 打开大图
                if (info.getPicture() != null && !"".equals(info.getPicture())) {
                    Intent i = new Intent(this, ShowPhotoViewActivity.class);
                    i.putExtra("path", info.getPicture());
                    startActivity(i);
                }
                break;
            case R.id.call_phone:
                // 跳转到电话拨打页面
                String mobile = info.getUsername();
                if (mobile != null && !"".equals(mobile)) {
                    // DIAL opens the dialer with the number filled in; the user still places the
                    // call.
                    Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobile));
                    startActivity(phoneIntent);
                }
                break;
            case R.id.jiaxiao_address_tv:
            	// 跳转到驾校地址页面
            	Address entity = new Address();
            	entity.setAddress(drivingOrder.getAddress());
            	entity.setLatitude(Double.valueOf(drivingOrder.getLatitude()));
            	entity.setLongitude(Double.valueOf(drivingOrder.getLongitude()));
            	ActivityUtils.to(this, JXAddressesActivity.class, entity, "address_key");
            	break;
            case R.id.send_msg_btn:
			// 发送短信
			 mobile = info.getUsername();
			if (mobile != null && !"".equals(mobile)) {
				// 发送短信
				sendSmsWithMobile(this, mobile);
			}
			break;
        }
    }
    
	/**
	 * 发送短信
	 * @param mobile
	 */
	private void sendSmsWithMobile(Context context, String mobile){
		// SENDTO with an smsto: URI opens a messaging app addressed to the number without sending
		// anything.
		Intent smsIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + mobile));
		context.startActivity(smsIntent);
	}
}
