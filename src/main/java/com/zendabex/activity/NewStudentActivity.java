/*
 * Lists a coach's pending students in a pull-to-refresh list and lets the coach add or delete
 * them. Pulling down calls refresh (page 1, replace the rows) and pulling up calls loadMore (next
 * page, append). Both send onRefresh's request, and MyHttpListner passes the reply to parseResult,
 * which reads current_action to choose between replacing and appending. Students are added from
 * the popup menu, either by typing a number or by picking a contact through onActivityResult; both
 * routes end in submitRequest. A delete from the adapter is confirmed, then goes to deleteStudent,
 * and a successful add or delete calls refresh.
 */
package com.zendabex.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zendabex.adapter.NewStudentSwipeAdapter;
import com.zendabex.app.AppHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 新学员列表
 *
 */
public class NewStudentActivity extends MBaseActivity implements View.OnClickListener{
    /**
     * Values for current_action: 0 means replace the list with page 1, 1 means append the next
     * page.
     */
    private static final int action_refresh = 0; //下拉刷新
    private static final int action_loadMore = 1;//上拉加载更多
    @ViewInject(R.id.new_student_listview)
    private PullToRefreshListView mPullRefreshListView;
    private NewStudentSwipeAdapter adapter;
    private List<Object> list;
    private ListView mListView;
    private Context mContext;
    private AlertDialog mDialog;
    @ViewInject(R.id.pro_probar)
    private MyProgressBar mProBar;
    @ViewInject(R.id.progressBar_lay)
    private LinearLayout progressBarLay;
    @ViewInject(R.id.pro_txt)
    private TextView pro_txt;
    private UserInfoEntity userInfoEntity;
    /**
     * Read when a reply arrives, not stored per request, so parseResult treats a reply according
     * to the most recently started pull.
     */
    private int current_action = action_refresh;
    /**
     * Sent as pageSize, so each request asks for up to 30 rows.
     */
    private int pageCount = 30;
    /**
     * 1-based page last requested; rolled back on failure, on a server error and past the last
     * page, so that it points at the last page actually shown.
     */
    private int currentPage = 1;
    @ViewInject(R.id.new_stu_return)
    private ImageView returnBtn;
    @ViewInject(R.id.new_stu_add_icon)
    private ImageView addStuBtn;
    private static final int REQUEST_CONTACT = 0;
    /**
     * Number read from the picked contact; onActivityResult sets it and the confirm button reads
     * it.
     */
    private String userPhone = "";
    PopupMenu pop_menu;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_student);
        mContext = this;
        // Order matters: initView sets mListView, initData attaches the adapter to it, and
        // addListener needs the adapter that initData creates.
        initView();
        initData();
        addListener();
    }

    private void initView() {
    	ViewUtils.inject(this);
        // BOTH enables the pull-down and pull-up gestures, which the listener below maps to
        // refresh and loadMore.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mPullRefreshListView.getRefreshableView();
        // The proxy covers only the pull-down header; its label is set once here to the creation
        // time and is not changed after later refreshes.
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        startLabels.setLastUpdatedLabel(label);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
    }
    
    private void addListener() {
    	returnBtn.setOnClickListener(this);
    	addStuBtn.setOnClickListener(this);
    	// The adapter reports which student to remove; the dialog asks for confirmation before
    	// deleteStudent runs.
    	adapter.setOnDeleteListener(new NewStudentSwipeAdapter.OnDeleteListener() {
			
			@Override
			public void onDelete(final String stuName) {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setMessage("是否删除该学员？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteStudent(stuName);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				dialog.show();
			}
		});
    }
    
    private void initData(){
    	userInfoEntity = AppHelper.getUserInfoObject(mContext);
    	list = new ArrayList<Object>();
        adapter = new NewStudentSwipeAdapter(this, list);
        mListView.setAdapter(adapter);
        // Starts the first page-1 load; the rows appear only when the asynchronous reply reaches
        // parseResult.
        refresh();
        initPopupMenu();
    }
    private void initPopupMenu() {
    	pop_menu = new PopupMenu(this, addStuBtn);
		
		Menu menu = pop_menu.getMenu();
		// Ids 0 and 1 are what onMenuItemClick branches on; items inflated from the menu resource
		// below are added after these, and any other id only returns true.
		menu.add(0,0,0, "输入手机号添加"); 
		menu.add(0,1,1, "添加手机联系人"); 
		
		pop_menu.getMenuInflater().inflate(R.menu.pop_menu, menu);
		pop_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
				if(itemId == 0)
				{
                    View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_stu_layout, null);
                    // Stored in a field so that submitRequest's callbacks can close it once the
                    // server has answered.
                    mDialog = new AlertDialog.Builder(mContext).setTitle("添加新学员").setView(view).create();
                    mDialog.show();
                    final EditText phoneEditText  = (EditText) view.findViewById(R.id.add_student_phone);
                    Button submitButton = (Button) view.findViewById(R.id.add_student_submit);
                    submitButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String phone = "" + phoneEditText.getText();
							if (phone == null || "".equals(phone)) {
								T.showShort(mContext, "手机号不能为空");
							} else if (!phone.matches("^[0-9]{11}$")) {
								T.showShort(mContext, "请输入正确手机号");
							} else {
								// 向服务器提交数据
								submitRequest("", phone);
							}
						}
                    	
					});
				}
				else if(itemId == 1)
				{
					// The chosen contact comes back through onActivityResult under
					// REQUEST_CONTACT.
					startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT);
				}
				return true;
			}
		});
	}
    
    /**
     * Posts userName. On errorCode 0 it shows the server's errorInfo and reloads page 1; otherwise
     * it only shows errorInfo.
     */
    private void deleteStudent(String stuName) {
    	RequestParams params = new RequestParams();
    	params.put("userName", stuName);
    	AsyncHttpHelper.post(mContext, R.string.new_student_delete, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				 String result = new String(responseBody);
				 Map<String, Object> rootMap = JSONParser.parse(result.toString());
				 // Prefixing "" turns a numeric 0 or a string "0" into "0", so both forms count as
				 // success; a missing key becomes "null" and takes the else branch.
				 if("0".equals("" + rootMap.get("errorCode")))
				 {
					 T.showShort(mContext, "" + rootMap.get("errorInfo"));
					 refresh();
				 }
				 else
				 {
					 T.showShort(mContext, "" + rootMap.get("errorInfo"));
				 }
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				T.showShort(mContext, "删除失败");
			}
		});
    }

    /**
     * Marks the action as replace and restarts at page 1, discarding any paging done by earlier
     * pull-ups.
     */
    public void refresh() {
        current_action = action_refresh;
        currentPage = 1;
        onRefresh(currentPage);
    }

    private void loadMore() {
        current_action = action_loadMore;
        // The page number advances before the request is sent, and parseResult compares totalPage
        // against this advanced value; a pull-up that loads nothing takes it back.
        currentPage++;
        onRefresh(currentPage);
    }

    /**
     * GETs the page with pageSize, pageNo and coachId; userInfoEntity must already be loaded by
     * initData.
     */
    public void onRefresh(int index) {
    	RequestParams params = new RequestParams();
    	params.put("pageSize", pageCount);
    	params.put("pageNo", index);
    	params.put("coachId", userInfoEntity.getId());
    	AsyncHttpHelper.get("/coach/preStudent/list", params, new MyHttpListner());
    }

    /**
     * Both callbacks hide the progress layout and stop the pull animation first, so the gesture
     * always finishes whatever the outcome.
     */
    class MyHttpListner extends AsyncHttpResponseHandler{

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            progressBarLay.setVisibility(View.GONE);
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
            // 加载更多失败: 页码退回, 下次上拉重新请求这一页
            if (current_action == action_loadMore) {
                currentPage--;
            }
        }

        @Override
        public void onSuccess(int arg0 , Header[] arg1, byte[] responseBody) {
            progressBarLay.setVisibility(View.GONE);
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
            parseResult(new String(responseBody));
        }

    }

	/**
	 * Expects errorCode as an Integer and data as a map holding list and, for paging, totalPage. A
	 * wrong type or missing key throws, which is only logged, and the list is left as it was.
	 */
	@SuppressWarnings("unchecked")
	private void parseResult(String result) {
		try{
			Map<String, Object> rootMap = JSONParser.parse(result.toString());
		    mPullRefreshListView.setVisibility(View.VISIBLE);
	        mListView.setVisibility(View.VISIBLE);
			if ((Integer)rootMap.get("errorCode") == 0) {
				// An empty-string data field means no payload; the list and adapter are then left
				// untouched.
				if (!"".equals(rootMap.get("data"))) {
					Map<String, Object> data = (Map<String, Object>) rootMap.get("data");
					List<Object> temp = (List<Object>) data.get("list");
					if (temp != null) {
						switch (current_action) {
					    case action_refresh:
					    	list.clear();//清除原数据
	                        if (temp.size() > 0) {
	                           for(int i = 0;i < temp.size();i++)
	                           {
	                        	   Map<String, Object> map = (Map<String, Object>) temp.get(i);
	                        	   // Rows whose status reads "1" are skipped in both branches; any
	                        	   // other value, including a missing one (which reads "null"), is
	                        	   // kept.
	                        	   if(!("" + map.get("status")).equals("1"))
	                        	   {
	                        		   list.add(temp.get(i));		 
	                        	   }
	                        	 
	                           }
	                        }
	                        // Also covers a page whose rows were all filtered out. For example,
	                        // five rows that all have status "1" show "暂无数据" with the spinner
	                        // hidden.
	                        if(list.size() == 0)
	                        {
	                        	mProBar.setVisibility(View.GONE);
	                        	progressBarLay.setVisibility(View.VISIBLE);
	                    		pro_txt.setText("暂无数据");
	                        }
	                        break;
					    case action_loadMore:
					    	L.e("action_loadMore");
	                        // Example: with totalPage 3, a pull-up from page 3 raises currentPage
	                        // to 4; since 3 < 4 it toasts "no more" and sets it back to 3.
	                        int totalPage = Integer.valueOf((Integer) data.get("totalPage"));
	                        if (totalPage < currentPage) {
	                            T.showShort(this, "已经没有更多");
	                            currentPage--;
	                        } else {
	        					if(temp != null && temp.size() > 0){
	        						for(int i = 0;i < temp.size();i++)
		                           {
		                        	   Map<String, Object> map = (Map<String, Object>) temp.get(i);
		                        	   if(!("" + map.get("status")).equals("1"))
		                        	   {
		                        		   list.add(temp.get(i));		 
		                        	   }
		                           }
	        					}
	   					}
	                        break;
					    default:
					    	break;
						}
						// Called once after either branch, so that replaced or appended rows are
						// redrawn together.
						adapter.notifyDataSetChanged();
					}
				}
				
			}else {
                // A non-zero errorCode shows errorInfo and, for a pull-up, undoes the page
                // increment so that the next pull asks for the same page again.
                ToastUtil.showNormalToast(this, rootMap.get("errorInfo").toString());
                if (current_action == action_loadMore) {
                    currentPage--;
                }
			}
		}catch (Exception e) {
			L.e(e.toString());
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

	/**
	 * Handles the back icon and the add icon; the add icon opens the menu built in initPopupMenu.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.new_stu_return: //返回
			finish();
			break;
		case R.id.new_stu_add_icon: //显示菜单
			pop_menu.show();
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the contact-pick result is handled here; every result is then passed on to super.
		if(requestCode == REQUEST_CONTACT && resultCode == RESULT_OK)
		{
			if(data == null)
			{
				return;
			}
		    ContentResolver contentResolver = getContentResolver();
		    Uri contactData = data.getData();  
		    // Reads the contact's _ID and DISPLAY_NAME from the first row of the picked contact's
		    // URI.
		    Cursor cursor = managedQuery(contactData, null, null, null, null);  
		    cursor.moveToFirst();
		    String contactId=cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
		    final String userName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));  
		    // Looks up the phone rows belonging to that contact id.
		    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
		    		null,  
		    		ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);  
		    // 每次选联系人都重新取号码: 没有号码时为 null, 提交时提示未获取到手机号
		    userPhone = null;
		    if (phoneCursor != null) {
		            // If the contact has several numbers, only the last one read is kept. If it
		            // has none, userPhone stays null.
		            while (phoneCursor.moveToNext()) {  
		                userPhone  = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
		            }  
		            if (!phoneCursor.isClosed()) {
		            	phoneCursor.close();
		            }
		      }
			// The positive button passes the contact's display name and the userPhone value as it
			// stands when the button is clicked.
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setMessage("你确认邀请该学员绑定你吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							submitRequest(userName, userPhone);
						}
					}).create();
			dialog.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Sends the coach's id, name and real name, with the phone as studentName and the contact name
	 * as studentRealName; the typed-number path passes an empty name.
	 */
	private void submitRequest(String name, String phone) {
		if(phone == null)
		{
			T.showShort(mContext, "未获取到手机号");
		}
		else
		{
			RequestParams params = AsyncHttpHelper.getRequestParams();
			params.put("coachId", userInfoEntity.getId());
			params.put("coachName", userInfoEntity.getUsername());
			params.put("coachRealName", userInfoEntity.getRealName());
			params.put("studentName", phone);
			params.put("studentRealName", name);
			AsyncHttpHelper.post(mContext, R.string.new_student_save, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					String result = new String(responseBody);
					Map<String, Object> rootMap = JSONParser.parse(result);
				    mPullRefreshListView.setVisibility(View.VISIBLE);
			        mListView.setVisibility(View.VISIBLE);

					// A non-zero errorCode shows errorInfo and keeps the dialog open, so the
					// number can be corrected.
					if ((Integer)rootMap.get("errorCode") == 0) {
						// With errorCode 0, an empty errorInfo means the message to show is in
						// data.
						if (rootMap.get("errorInfo").toString().equals("")) {
						    ToastUtil.showNormalToast(mContext, rootMap.get("data").toString());
                        }
                        else {
                        	ToastUtil.showNormalToast(mContext, rootMap.get("errorInfo").toString());
                        }
					} else {
						ToastUtil.showNormalToast(mContext, rootMap.get("errorInfo").toString());
						return;
					}
					if(mDialog != null && mDialog.isShowing())
					{
					    mDialog.dismiss();
					}
					//刷新学员列表
					refresh();	
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					T.showShort(mContext, "新增学员失败");
					if(mDialog != null && mDialog.isShowing())
					{
						mDialog.dismiss();
					}
				}
			});
		}
	}
}
