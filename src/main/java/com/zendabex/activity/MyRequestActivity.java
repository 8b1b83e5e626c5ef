/*
 * Lists the current user's sign-up requests in a pull-to-refresh list, filtered by a price range
 * and a request status chosen from two popup lists. Pulling down or changing a filter calls
 * refresh, which resets to page 1; pulling up calls loadMore, which advances currentPage. Both go
 * through refreshData, which turns the two header labels into query values and sends
 * GetMyRequestService. dataCallBack then replaces or extends the shared list according to
 * current_action and notifies the adapter. Status labels and their server values come from the
 * application's config map, read once when the popups are built.
 */
package com.zendabex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendabex.app.MyApplication;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.ddbb.adapter.RequestListAdapter;
import com.dorrolor.ddbb.entity.RequestListRootEntity;
import com.dorrolor.ddbb.entity.RequireEntity;
import com.dorrolor.ddbb.services.GetMyRequestService;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的报名；
 * 
 */
@SuppressLint({ "SimpleDateFormat", "CutPasteId" })
public class MyRequestActivity extends MBaseActivity implements
		View.OnClickListener, HttpAysnResultInterface, RequestListAdapter.Linstener {

	// Static handles set in onCreate so other classes can reach the most recent instance; each new
	// instance overwrites them.
	public static MyRequestActivity activity;
	private ImageView back_iv;
	private ListView listView;

	// 等待教练回复 0
	public static final String wait_hui_fu = "0";

	// 教练已同意 2
	public static final String tong_yi = "2";

	// 教练已拒绝 1
	public static final String ju_jue = "1";

	// 报名成功 3
	public static final String sure = "3";

	// 超时 4
	public static final String timout = "4";
	// 用户取消 5
	public static final String user_cancel = "5";

	public static final String stateStr[] = { "等待教练回复", "教练同意", "教练拒绝", "系统取消",
			"用户取消", "报名成功", "所有" };

	public static final int jiaGe_pop = 0;
	public static final int state_pop = 1;

	private final static String TAG = "MyRequestActivity";
	
	private static final int action_refresh = 0;
	
	private static final int action_loadMore = 1;
	
	private LinearLayout parent;
	private TextView jiaGe;
	private TextView state;
	private ListView listView1;
	ArrayAdapter<String> adapter_pop;
	ArrayAdapter<String> adapter_pop1;
	private PopupWindow popWin;
	private PopupWindow popWin1;
	private LinearLayout[] layouts = new LinearLayout[2];
	private MyProgressBar mProBar;
	private TextView pro_txt;
	private LinearLayout progressBarLay;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	// Tells dataCallBack whether a response replaces the list (action_refresh) or is appended
	// (action_loadMore); a response is handled by whatever value this holds when it arrives.
	private int current_action = action_refresh;
	
	// Page size sent with every request; currentPage is 1-based and refresh resets it to 1.
	private int pageCount = 20;
	private int currentPage = 1;
	
	public static Context context;
	int current_pop = -1;
	// Back the two popups; in each, the last entry "所有" clears that filter instead of becoming
	// one.
	List<String> priceLabels = new ArrayList<>();
	List<String> stateLabels = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_request_detail);
		context = this;
		activity = this;
		initView();
		addListener();
		initData();
	}

	private void initView() {
		progressBarLay = (LinearLayout) findViewById(R.id.progressBar_lay);
		mProBar = (MyProgressBar) findViewById(R.id.pro_probar);
		pro_txt = (TextView) findViewById(R.id.pro_txt);
		back_iv = (ImageView) findViewById(R.id.top_return_iv1);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.order_listview);
		layouts[0] = (LinearLayout) findViewById(R.id.require_layout0);
		layouts[1] = (LinearLayout) findViewById(R.id.require_layout1);
		jiaGe = (TextView) findViewById(R.id.jiaZhao_tv);
		state = (TextView) findViewById(R.id.state_tv);
		// BOTH enables pull-down and pull-up; the OnRefreshListener2 below routes them to refresh
		// and loadMore.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		// "上次更新"
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		// The header's last-updated label is set only here, at creation time.
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		startLabels.setLastUpdatedLabel(label);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						current_action = action_refresh;
						refresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						current_action = action_loadMore;
						loadMore();
					}
				});
	}

	private void addListener() {
		back_iv.setOnClickListener(this);
		for (int i = 0; i < layouts.length; i++) {
			layouts[i].setOnClickListener(this);
		}
	}

	public Context getContext() {
		return context;
	}

	private RequestListAdapter adapter;
	private List<RequireEntity> list;
	// list is shared with the adapter, so dataCallBack edits it in place and calls
	// notifyDataSetChanged. initPopupWin also runs here and sets parent, the anchor onClick needs
	// for the popups.
	private void initData() {
		list = new ArrayList<>();
		adapter = new RequestListAdapter(this, list, this);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setAdapter(adapter);
		initPopupWin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.e("onResume");
		// The first load happens here, not in onCreate, and every return to the screen reloads
		// page 1 with the current filters.
		refresh();
	}

	public void refreshData(int pageIndex) {
		String money = "";
		// The price label text is sent as-is, for example "7500-8000"; the "价格" placeholder sends
		// an empty string, meaning no price filter.
		if (!jiaGe.getText().toString().equals("价格")) {
			money = jiaGe.getText().toString();

		}
		String staStr = null;
		String str = state.getText().toString();
		// stateLabels and stateList are parallel lists built in getConfigParams, but stateLabels has
		// an extra trailing "所有". Stopping one short means "所有" and the "请求状态" placeholder
		// match nothing, so staStr stays null and no status filter is sent.
		for (int i = 0; i < stateLabels.size()-1; i++) {
			// The loop does not stop at a match, so if two config labels were equal, the later
			// one's value would be sent.
			if (str.equals(stateLabels.get(i))) {
				staStr = stateList.get(i);
			}
		}
		// Tag GET_MY_REQUEST is echoed back to dataCallBack and must match the case there.
		GetMyRequestService service = new GetMyRequestService(this, HttpTagConstantUtils.GET_MY_REQUEST, this);
		service.requestNet(pageIndex,pageCount, money,staStr);
	}
	
	public void refresh() {
		current_action = action_refresh;
		// Marks the action and restarts at page 1, so dataCallBack clears the list before adding
		// the new page.
		currentPage = 1;
		refreshData(currentPage);
	}
	
	private void loadMore() {
		// The page is advanced before the request; dataCallBack steps it back if this load fails,
		// so the next pull asks for the same page again.
		currentPage ++;
		refreshData(currentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv1:
			finish();
			break;
		case R.id.require_layout0:
			// Both popups drop down below the same header layout, found in initPopupWin.
			popWin.showAsDropDown(parent);
			break;
		case R.id.require_layout1:
			popWin1.showAsDropDown(parent);
			break;
		default:
			break;
		}
	}

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		Log.e("tag", "dataCallBack");
		// The overlay and the pull animation are stopped first, so they end even when the request
		// failed or the parsing below throws.
		progressBarLay.setVisibility(View.GONE);
		if (mPullRefreshListView.isRefreshing()) {
			mPullRefreshListView.onRefreshComplete();
		}
		try {
			if (complete) {
				switch ((Integer) tagObject) {
				case HttpTagConstantUtils.GET_MY_REQUEST:
					mPullRefreshListView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					RequestListRootEntity entity = (RequestListRootEntity) result;
					if (entity.getErrorCode() == 0) {
						RequestListRootEntity.RequireData data = entity.getData();
						if (data != null ) {
							List<RequireEntity> temp = data.getList();
							switch (current_action) {
							case action_refresh:
								list.clear();
								// A null or empty page leaves the list empty, and the progress
								// overlay is reused with the bar hidden to show "暂无数据".
								if(temp!=null&&temp.size()>0){
									list.addAll(temp);
								}
								if(list.size()==0){
									mProBar.setVisibility(View.GONE);
									progressBarLay.setVisibility(View.VISIBLE);
									pro_txt.setText("暂无数据");
								}
								break;
							case action_loadMore:
								// Example: with totalPage 3 and currentPage advanced to 4, the
								// response only shows the "已经没有更多" toast and the list is left
								// unchanged.
								if (data.getTotalPage() < currentPage) {
									T.showShort(this, "已经没有更多");
								}else{
									if(temp!=null&&temp.size()>0){
										list.addAll(temp);
									}
								}
								break;
							}
							// Runs after both branches, so the adapter sees the cleared, replaced
							// or extended data.
							adapter.notifyDataSetChanged();
						}
					} else {
						// 加载更多失败, 页码退回, 下次上拉再取这一页
						if (current_action == action_loadMore)
							currentPage--;
						ToastUtil.showNormalToast(this,
								entity.getErrorInfo());
					}
					break;
				}
			} else if (current_action == action_loadMore) {
				// When the request did not complete, only a load-more needs its page undone; a
				// failed refresh keeps the old list on screen.
				currentPage--;
			}
		} catch (Exception e1) {
			// Cast errors and null results end up here and are only logged under TAG, with no
			// message to the user.
			Log.e(TAG, e1.toString());
		}
	}
	private void initPopupWin() {
		parent = (LinearLayout) findViewById(R.id.ind_layout);
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.pop_jiazhao_require_layout, null);
		LinearLayout layout = (LinearLayout) view1
				.findViewById(R.id.jiazhao_pop_view);
		// Tapping the popup's backdrop layout closes it without changing the filter.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWin.dismiss();
			}
		});

		listView = (ListView) view1.findViewById(R.id.jiazhao_require_lv);

		// jiaGeStr is a field initialiser, so it is filled when the activity is constructed,
		// before onCreate reaches this code.
		for (int i = 0; i < jiaGeStr.length; i++) {
			priceLabels.add(jiaGeStr[i]);
		}
		adapter_pop = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, priceLabels);
		listView.setAdapter(adapter_pop);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				popWin.dismiss();
				progressBarLay.setVisibility(View.GONE);
				// The last entry resets the header to the "价格" placeholder, which refreshData
				// treats as no price filter. Hiding progressBarLay first clears an earlier "暂无数据"
				// message.
				if (position == priceLabels.size() - 1) {
					jiaGe.setText("价格");
				} else {
					jiaGe.setText(priceLabels.get(position));
				}
				refresh();
			}

		});
		popWin = new PopupWindow(view1, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popWin.setFocusable(true);
		popWin.setBackgroundDrawable(new BitmapDrawable());

		View view2 = LayoutInflater.from(this).inflate(
				R.layout.pop_jiazhao_require_layout, null);
		LinearLayout layout1 = (LinearLayout) view2
				.findViewById(R.id.jiazhao_pop_view);
		layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWin1.dismiss();
			}
		});

		listView1 = (ListView) view2.findViewById(R.id.jiazhao_require_lv);

		// Filled once here; getConfigParams fills stateList in the same order as a side effect,
		// giving the parallel lists that refreshData searches.
		stateLabels.addAll(getConfigParams());
		adapter_pop1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, stateLabels);
		listView1.setAdapter(adapter_pop1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				popWin1.dismiss();
				progressBarLay.setVisibility(View.GONE);
				// Resetting to "请求状态" matches no config label in refreshData, so no status is
				// sent.
				if (position == stateLabels.size() - 1) {
					state.setText("请求状态");
				} else {
					state.setText(stateLabels.get(position));
				}
				refresh();
			}

		});
		popWin1 = new PopupWindow(view2, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popWin1.setFocusable(true);
		popWin1.setBackgroundDrawable(new BitmapDrawable());

	}

	
	String[] jiaGeStr = { "7000-7500", "7500-8000",
			"8000-8500", "8500-9000", "9000-", "所有" };

	List<String> stateList = new ArrayList<>();

	// Reads data.driver_order_request_status from the config map, each entry a map with "label"
	// and "value". Labels are returned with "所有" appended and values go to stateList. If the
	// config map is null, both stay empty and no "所有" entry is added, so the status popup shows
	// nothing.
	private List<String> getConfigParams() {
		List<String> list = new ArrayList<>();
		Map<String, Object> map = MyApplication.getInstance()
				.getConfigMap();

		if (map != null) {
			Map<String, Object> dataMap = (Map<String, Object>) map
					.get("data");
			List<Object> listObj = (List<Object>) dataMap
					.get("driver_order_request_status");
			for (int i = 0; i < listObj.size(); i++) {
				Map<String, Object> type = (Map<String, Object>) listObj
						.get(i);
				list.add(type.get("label").toString());
				stateList.add(type.get("value").toString());
			}
			list.add("所有");
			return list;
		}
		return list;
	}

	// Called by RequestListAdapter through the Linstener passed to it in initData; reloads from
	// page 1 with the current filters.
	@Override
	public void refreshListener() {
		refresh();
	}
}
