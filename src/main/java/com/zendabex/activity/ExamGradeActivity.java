/*
 * Shows one learner's exam results for the subject code carried in the launching Intent. onCreate
 * binds the views, wires the clicks, then init reads the extras and sends one of two POST
 * requests. Subject codes 1 and 2 fetch a record list that parseResult appends to the list behind
 * the adapter. Codes 4 and 5 only put the server message into the list header. Both request paths
 * hide the progress layout and show the content on success and on failure alike, and the notify
 * button opens an SMS composer for the phone extra.
 */
package com.zendabex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorrolor.ddbb.adapter.ExamGraldAdapter;
import com.dorrolor.ddbb.entity.ExamGradeRoot;
import com.dorrolor.ddbb.entity.ExamGradeRoot.ExamGrade;
import com.dorrolor.ddbb.entity.ExamGradeRoot.ExamGradeList;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint({ "SimpleDateFormat", "CutPasteId" })
public class ExamGradeActivity extends MBaseActivity implements OnClickListener {
	private final static String TAG = "MyRequestActivity";
	private Context mContext;

	// Extra keys the caller must use; init also reads two more keys written inline, "passRate_key"
	// and "phone_key".
	public static final String keMu_key="keMu_key"; 
	public static final String id_key="id_key"; 
	// Each code is both the branch selector in init and the "subject" value sent to the server, so
	// the numbers are not in subject order: subject four is 2, two is 4 and three is 5.
	public static final int keMu1=1;//科目一
	public static final int keMu2=4;//科目二
	public static final int keMu3=5;//科目三
	public static final int keMu4=2;//科目四

	// This instance is handed to the adapter in init, and parseResult appends into it, so it must
	// never be replaced by a new list.
	private List<ExamGrade> list=new ArrayList<ExamGrade>();
	private LinearLayout layout;//内容View
	private LinearLayout loadLayout;//进度条View
	
	private ImageButton back,menu;//返回按钮、菜单按钮
	private TextView keMu_tv,TongGuoLv_tv;//科目、通过率
	private TextView msg_tv;
	private View header;
	private Button tongZhiBtn;
	
	private ListView mListView;
	private ExamGraldAdapter adapter;
	// kemu_no stays 0 when the extra is missing, so init matches no branch and sends no request; a
	// missing passRate is shown as "0%".
	private int kemu_no,passRate;
	private String id;
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam_grald);

		mContext = this;
		findView();
		addListener();
		init();

	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		
		back=(ImageButton) findViewById(R.id.top_return_iv);
		menu=(ImageButton) findViewById(R.id.menu_icon);
		keMu_tv=(TextView) findViewById(R.id.kemu_tv);
		layout=(LinearLayout) findViewById(R.id.content_layout);
		loadLayout=(LinearLayout) findViewById(R.id.progressBar_lay);
		TongGuoLv_tv=(TextView) findViewById(R.id.tongGuoLv_tv);
		tongZhiBtn=(Button) findViewById(R.id.tell_btn);
		mListView=(ListView) findViewById(R.id.list);
		// The header is inflated with no parent and added here, before init sets the adapter,
		// because older ListView versions reject a header added after setAdapter.
		header=LayoutInflater.from(this).inflate(R.layout.exam_list_header_layout, null);
		msg_tv=(TextView) header.findViewById(R.id.msg_tv);
		mListView.addHeaderView(header);
	}

	/** 
	 * 添加事件监听
	 */
	private void addListener() {
		back.setOnClickListener(this);
		menu.setOnClickListener(this);
		tongZhiBtn.setOnClickListener(this);
	}

	private void init() {

		// Each extra is read only if present; otherwise the field keeps its default, 0 or null,
		// which then goes into the request as is.
		Intent i=getIntent();
		if(i.hasExtra(keMu_key))
			kemu_no=i.getIntExtra(keMu_key, 0);
		if(i.hasExtra(id_key))
			id=i.getStringExtra(id_key);
		if(i.hasExtra("passRate_key"))
			passRate=i.getIntExtra("passRate_key", 0);
		if(i.hasExtra("phone_key"))
			phone=i.getStringExtra("phone_key");
		
		adapter=new ExamGraldAdapter(this, list);
		mListView.setAdapter(adapter);
		// Example: kemu_no 2 shows "科目四" with the pass rate visible and takes the same list
		// request as subject one, with subject=2.
		if(kemu_no==keMu1){
			keMu_tv.setText("科目一");
			TongGuoLv_tv.setVisibility(View.VISIBLE);
			TongGuoLv_tv.setText("预计通过率"+passRate+"%");
			httpRequestoSubjectOne();
		}else if(kemu_no==keMu4){
			keMu_tv.setText("科目四");
			TongGuoLv_tv.setVisibility(View.VISIBLE);
			TongGuoLv_tv.setText("预计通过率"+passRate+"%");
			httpRequestoSubjectOne();
		}else if(kemu_no==keMu2){
			keMu_tv.setText("科目二");
			// INVISIBLE hides the pass-rate text but keeps its space, so the layout does not shift
			// between subjects.
			TongGuoLv_tv.setVisibility(View.INVISIBLE);
			httpRequestSubjectTwo();
		}else if(kemu_no==keMu3){
			keMu_tv.setText("科目三");
			TongGuoLv_tv.setVisibility(View.INVISIBLE);
			httpRequestSubjectTwo();
		}
		
	}
	
	/**
	 * 科目一、科目四 请求
	 */
	private void httpRequestoSubjectOne(){
		// Only page 1 with up to 100 rows is requested, and no later page is ever fetched, so at
		// most 100 records appear.
		RequestParams params=AsyncHttpHelper.getRequestParams();
		params.put("driverUserId", id);
		params.put("subject", kemu_no);
		params.put("pageNo", 1);
		params.put("pageSize", 100);
		AsyncHttpHelper.post(this, R.string.get_exam, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The progress layout is swapped out before parsing, so a parse error still leaves
				// the content view showing.
				loadLayout.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				// Any parse exception is only logged; the list keeps whatever it held, which is
				// empty on the first load.
				try {
					parseResult(new String(responseBody));
				} catch (Exception e) {
					L.e(e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loadLayout.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				T.showShort(mContext, "网络请求失败");
			}
		});
	}
	
	/**
	 * 科目二、科目三 请求
	 */
	private void httpRequestSubjectTwo(){
		// This request uses "userId" rather than "driverUserId" and sends no paging values.
		RequestParams params=new RequestParams();
		params.put("userId", id);
		params.put("subject", kemu_no);
		AsyncHttpHelper.post(this, R.string.exam_examrecord_subject, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loadLayout.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				try {
					Gson gson=new Gson();
					ExamGradeRoot root=gson.fromJson(new String(responseBody), ExamGradeRoot.class);
					// Only the message from this response is used: it goes to the header on
					// errorCode 0 or to a toast otherwise, and the list rows are left untouched.
					if(root.getErrorCode()==0){
						msg_tv.setText(root.getErrorInfo());
					}else{
						T.showShort(mContext, root.getErrorInfo());
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loadLayout.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				T.showShort(mContext, "网络请求失败");
			}
		});
	}
	
	// errorCode 0 means success. The header then shows errorInfo and the returned records are
	// appended; any other code shows errorInfo as a toast.
	private void parseResult(String json)throws Exception{
		Gson gson=new Gson();
		ExamGradeRoot root=gson.fromJson(json, ExamGradeRoot.class);
		if(root.getErrorCode()==0){
			L.e(json);
			msg_tv.setText(root.getErrorInfo());
			ExamGradeList data=root.getData();
			List<ExamGrade> temp=data.getList();
			// A null or empty record list skips the append, but notify still runs, so the adapter
			// redraws what it already has.
			if(temp!=null&&temp.size()>0)
			list.addAll(temp);
			adapter.notifyDataSetChanged();
			
			
		}else{
			T.showShort(this, root.getErrorInfo());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The menu button is wired in addListener but has no action.
		case R.id.menu_icon:
			break;
			
		case R.id.top_return_iv:// 返回
			 finish();
			break;
		case R.id.tell_btn:
			// A null or empty phone extra makes the button do nothing.
			if(phone!=null&&!"".equals(phone))
				sendSmsWithMobile(this,phone);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发短信
	 * @param context
	 * @param mobile
	 */
	private void sendSmsWithMobile(Context context, String mobile) {
		// ACTION_SENDTO with an "smsto:" URI opens a messaging app addressed to the number;
		// nothing is sent until the user sends it.
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
		context.startActivity(smsIntent);
	}

}
