/*
 * Shows prospective students as a paged list loaded from the server: pulling down reloads page one
 * and pulling up appends the next page. refresh and loadMore set current_action and currentPage,
 * then onRefresh posts pageSize and pageNo. The response handler runs later and reads
 * current_action at that moment to decide whether the rows replace or extend list, which MyAdapter
 * renders. current_action and currentPage are shared between the pull that starts a request and
 * the callback that applies it. A call button opens a dialog that dials a customer service number.
 */
package com.zendabex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.zendabex.app.MyApplication;
import com.zendabex.utils.StringUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.utils.DialogUtil;
import com.dorrolor.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 意向学员
 */
public class IntentionStudentActivity extends MBaseActivity implements View.OnClickListener{

	/**
	 * The activity itself, set in onCreate; the response handlers use it for toasts and the
	 * adapter uses it to inflate rows.
	 */
	private Context context;
	
	@ViewInject(R.id.top_return_iv)
	private ImageView back;
	@ViewInject(R.id.top_title_tv)
	private TextView title;
	@ViewInject(R.id.pro_txt)
	private TextView pro_txt;
	@ViewInject(R.id.pro_probar)
	private MyProgressBar mProBar;
	
	@ViewInject(R.id.intention_student_listview)
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Tells the response handler how to apply a page: action_refresh replaces the rows,
	 * action_loadMore appends them.
	 */
	private static final int action_refresh = 0;
	private static final int action_loadMore = 1;
	
	/**
	 * Rows backing the adapter, created in initData. Each map is one student, read by getView
	 * through the keys realName, phone, address, publishDate and studyDate.
	 */
	private List<Map<String, String>> list;
	private MyAdapter adapter;
	/**
	 * Hidden on every response. It is shown again, with a message and no spinner, only when the
	 * first page comes back empty.
	 */
	@ViewInject(R.id.progressBar_lay)
	private LinearLayout progressBarLay;
	@ViewInject(R.id.intention_student_callBtn)
	private Button callBtn;
	
	private ListView mListView;
	private int current_action = action_refresh;
	/**
	 * Sent as pageSize, the number of rows asked for per page.
	 */
	private int pageCount = 30;
	/**
	 * One-based page number of the latest request; refresh resets it to 1.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_intention_student);
		context = this;
		
		// The fields are filled by injection in initView, so initView must run before addListener
		// and initData. initData also needs mListView, which initView sets.
		initView();
		
		addListener();
		
		initData();
	}

	private void initView() {
		// Fills every @ViewInject field of this activity; each later use of those fields depends
		// on this call.
		ViewUtils.inject(this);

		// BOTH enables pulling down and pulling up, which the listener below maps to refresh and
		// loadMore.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight(30);
		// Header labels only. The label is set once here, so it shows the time the screen was
		// opened, not the time of the last load.
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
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
		back.setOnClickListener(this);
		callBtn.setOnClickListener(this);
	}
	
	private void initData() {
		title.setText("意向学员");

		
		// list must exist before the adapter is attached, because getCount reads it.
		list = new ArrayList<Map<String,String>>();
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		
		// First load of page one, without a user pull.
		refresh();
		
	}

	/**
	 * 重新加载第一页
	 */
	public void refresh() {
		current_action = action_refresh;
		currentPage = 1;
		onRefresh(currentPage);
	}
	
	private void loadMore(){
		current_action = action_loadMore;
		// The page number goes up before the request is sent. After pages 1 and 2 have loaded, the
		// next pull up asks for pageNo 3; a pull up that loads nothing takes it back.
		currentPage++;
		onRefresh(currentPage);
	}
	
	/**
	 * Posts to the endpoint named by the string resource. The handler does not use pageNo; it
	 * relies on the currentPage and current_action fields.
	 */
	public void onRefresh(int pageNo) {
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("pageSize", pageCount);
		params.put("pageNo", pageNo);
		AsyncHttpHelper.post(this, R.string.get_intention_student, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Hidden first, so only the empty-first-page branch leaves the panel visible.
				progressBarLay.setVisibility(View.GONE);
				Map<String, Object> rootMap = null;

				// Stops the pull indicator. The first load from initData is not a pull, which is
				// why isRefreshing is checked.
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
				// errorCode 0 means success; any other value shows errorInfo instead.
				rootMap = JSONParser.parse(new String(responseBody));
				if ((Integer) rootMap.get("errorCode") == 0) {
					// When data is an empty string instead of an object, the list is left
					// unchanged.
					if (!"".equals(rootMap.get("data"))) {
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) rootMap.get("data");
						@SuppressWarnings("unchecked")
						List<Map<String, String>> temp = (List<Map<String, String>>) data.get("list");
						switch (current_action) {
						case action_refresh:
							// An empty first page shows the message panel with the spinner hidden,
							// and rows loaded earlier are cleared.
							if(temp.size() == 0){
								list.clear();
								adapter.notifyDataSetChanged();
								mProBar.setVisibility(View.GONE);
								progressBarLay.setVisibility(View.VISIBLE);
								pro_txt.setText("暂无意向学员，敬请期待");
								return;
							}
							
							list.clear();
							list.addAll(temp);
							break;
						case action_loadMore:
							// Past the last page, for example totalPage 3 with currentPage 4,
							// nothing is appended. currentPage goes back to 3, so the next pull up
							// asks for page 4 again.
							if ((Integer) data.get("totalPage") < currentPage) {
								T.showShort(context, "已经没有更多");
								currentPage--;
								return;
							}
							
							list.addAll(temp);
							break;
						}
						// Reached after either branch has changed list.
						adapter.notifyDataSetChanged();
					}
				} else {
					// Concatenating with "" turns the value into a String for the toast.
					T.showShort(context, rootMap.get("errorInfo") + "");
					// A failed load-more gives back the page taken by loadMore, so the next pull
					// up asks for the same page. A refresh needs no undo, because it always starts
					// again at 1.
					if (current_action == action_loadMore)
						currentPage--;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				T.showShort(context, "网络请求失败");
				// 加载更多失败: 页码退回, 下次上拉重新请求这一页
				if (current_action == action_loadMore)
					currentPage--;
				// As in onSuccess, the panel is hidden and the pull indicator is stopped, so the
				// list can be pulled again.
				progressBarLay.setVisibility(View.GONE);
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			}

		});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
			
		case R.id.intention_student_callBtn:
			// When no number is stored yet, this calls getKefuPhone on the application and returns
			// without a dialog. A later tap reads the stored number again.
			final String kefuPhone = AppHelper.getKefuPhoneNumber(context);
			if(StringUtil.isNullString(kefuPhone)){
				MyApplication.getInstance().getKefuPhone();
				return;
			}
			
			DialogUtil.DialogListener  dialogCallback = new DialogUtil.DialogListener() {
				@Override
				public void onClickPositive() {
					// The DIAL action opens the dialer with the number filled in; it does not
					// place the call itself.
					Intent phoneIntent = new Intent("android.intent.action.DIAL",
		                     Uri.parse("tel:" + kefuPhone));
					startActivity(phoneIntent);
				}
			};
			
			DialogUtil.showDialogCallback(context, "联系客服", kefuPhone, dialogCallback);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reads the activity's list directly, so each change to list must be followed by
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its text views are cached in a ViewHolder tag; a recycled
			// row reuses the holder and skips the lookups.
			if(null == convertView){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_intention_student_listview, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.item_intention_student_name);
				viewHolder.phone = (TextView) convertView.findViewById(R.id.item_intention_student_phone);
				viewHolder.publishDate = (TextView) convertView.findViewById(R.id.item_intention_student_publishdate);
				viewHolder.driveTime = (TextView) convertView.findViewById(R.id.item_intention_student_driveTime);
				viewHolder.address = (TextView) convertView.findViewById(R.id.item_intention_student_address);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			@SuppressWarnings("unchecked")
			Map<String,String> mp = (Map<String, String>) getItem(position);
			viewHolder.name.setText(mp.get("realName"));
			// The phone is cleared explicitly when empty, so a recycled row cannot keep the
			// previous student's number.
			if(StringUtil.isNotNullString(mp.get("phone"))){
				viewHolder.phone.setText(mp.get("phone"));
			}else{
				viewHolder.phone.setText("");
			}
			viewHolder.address.setText(mp.get("address"));
			viewHolder.publishDate.setText(mp.get("publishDate"));
			// The driveTime view shows the studyDate value.
			viewHolder.driveTime.setText(mp.get("studyDate"));
			return convertView;
		}
		
		class ViewHolder {
			TextView name;
			TextView phone;
			TextView publishDate;
			TextView driveTime;
			TextView address;
		}
		
	}

}
