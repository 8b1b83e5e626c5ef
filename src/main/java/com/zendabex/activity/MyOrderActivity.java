/*
 * Lists the user's orders page by page in a pull-to-refresh list. Pulling down reloads page 1,
 * pulling up requests the next page, and every onResume also reloads. Both paths go through
 * onRefresh, which starts a GetMyOrderService request tagged 930 with this activity as the result
 * callback. dataCallBack then uses current_action, set just before the request, to either replace
 * the list or append to it, and it steps currentPage back when a load-more fails. Tapping a row
 * opens OrderDetailActivity with that order's id.
 */
package com.zendabex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.ddbb.adapter.MyOrderListAdapter;
import com.dorrolor.ddbb.entity.OrderEntity;
import com.dorrolor.ddbb.entity.OrderListRootEntity;
import com.dorrolor.ddbb.services.GetMyOrderService;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"SimpleDateFormat", "CutPasteId"})
public class MyOrderActivity extends MBaseActivity implements View.OnClickListener, HttpAysnResultInterface {
	
	private static final String TAG = "MyRequestActivity";
	private static final int action_refresh = 0;
	private static final int action_loadMore = 1;
	// Records the kind of the latest request, so dataCallBack knows whether to replace the rows
	// (action_refresh) or append to them (action_loadMore).
	private int current_action = action_refresh;
	
	/**订单集合**/
	private List<OrderEntity> list;
	/**返回按钮**/
	private ImageView back_iv;
	/**列表**/
	private PullToRefreshListView mPullRefreshListView;
	//分页参数
	private int pageCount = 20;
	// This is the 1-based number of the last page requested. refresh resets it to 1, and loadMore
	// advances it before sending; for example, two pull-ups after a refresh ask for pages 2 and 3,
	// with pageCount 20 rows each.
	private int currentPage = 1;
	/**我的订单列表适配器对象**/
	private MyOrderListAdapter adapter;
	/**内容的listview对象**/
	private ListView mListView;
	
	// Both statics are set in onCreate and point to the most recently created instance, until
	// it is destroyed.
	public static Context context;
	public static final String key = "key";
	
	/**当列表没数据的时候显示整个view**/
	@ViewInject(R.id.progressBar_lay)
	private LinearLayout progressBarLay;
	
	/**需要进度条**/
	@ViewInject(R.id.pro_probar)
	private MyProgressBar mProBar;
	
	/**提示文字**/
	@ViewInject(R.id.pro_txt)
	private TextView pro_txt;
	
	public static MyOrderActivity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order);
		context = this;
		activity = this;
		initView();
		addListener();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// inject fills the @ViewInject fields progressBarLay, mProBar and pro_txt, which
		// dataCallBack uses later.
		ViewUtils.inject(this);
		
		back_iv = (ImageView) findViewById(R.id.top_return_iv1);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.student_lv);
		
		// BOTH enables pulling from the top and from the bottom; the listener below maps the first
		// to refresh and the second to loadMore.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		// The label is computed once, from the clock at view creation, and is set only on the
		// pull-down header (getLoadingLayoutProxy(true, false)).
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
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
	
	/**
	 * 添加监听
	 */
	private void addListener() {
		back_iv.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		list = new ArrayList<OrderEntity>();
		adapter = new MyOrderListAdapter(this, list);
		// A ColorDrawable of 0 is fully transparent, so tapped rows show no selector highlight.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(MyOrderActivity.this , OrderDetailActivity.class);
				// Row positions are offset by one from list indices here; for example, position 1
				// reads list.get(0).
				i.putExtra("com.order.id", list.get(position - 1).getId());
				startActivity(i);
			}
		});	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also covers the first display after onCreate and the return from
		// OrderDetailActivity, and it always restarts at page 1.
		refresh();
	}

	/**
	 * 刷新数据
	 */
	public void refresh() {
		current_action = action_refresh;
		currentPage = 1;
		onRefresh(currentPage);
	}

	private void loadMore() {
		current_action = action_loadMore;
		currentPage ++;
		onRefresh(currentPage);
	}

	/**
	 * 访问网络获取订单列表
	 */
	public void onRefresh(int pageNo) {
		// The tag 930 is handed to the service and comes back as tagObject; dataCallBack ignores
		// responses with any other tag. Each call creates a new service object.
		GetMyOrderService getMyOrderService = new GetMyOrderService(this, 930, this);
		getMyOrderService.requestNet(pageNo, pageCount);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 静态字段不留住已关闭的界面
		if (activity == this) {
			activity = null;
			context = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv1:
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is consumed. Every other key goes to the default
		// handling.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		
		// Hiding the status panel first removes an earlier no-data message on each response; it is
		// shown again below if a refresh still yields nothing.
		progressBarLay.setVisibility(View.GONE);
		
		// This ends the pull animation whichever way the request turned out.
		if(mPullRefreshListView.isRefreshing()){
			mPullRefreshListView.onRefreshComplete();
		}
		
		if (complete) {// 网络请求成功
			try {
				// A failed cast (a tag that is not an Integer, or a result that is not an
				// OrderListRootEntity) lands in the catch below and is only logged, with no page
				// rollback.
				int tag = (Integer) tagObject;
				if (tag == 930) {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					OrderListRootEntity rootEntity = (OrderListRootEntity)result;
					if (rootEntity.getErrorCode() == 0) {
						OrderListRootEntity.OrderData data = rootEntity.getData();
						if(data != null){
							mListView.setVisibility(View.VISIBLE);
							List<OrderEntity> temp = data.getList();
							switch (current_action) {
							case action_refresh:
								// A refresh replaces the whole list. If page 1 comes back empty,
								// the status panel is shown with the spinner hidden and a no-data
								// text.
								list.clear();
								if (temp != null && temp.size() > 0) {
									list.addAll(temp);
								}
								if(list.size() == 0){
									mProBar.setVisibility(View.GONE);
									progressBarLay.setVisibility(View.VISIBLE);
									pro_txt.setText("暂无数据");
								}
								break;
							case action_loadMore:
								// Past the last page, for example totalPage 3 with currentPage 4,
								// nothing is appended and the break leaves the switch;
								// notifyDataSetChanged still runs.
								if(data.getTotalPage() < currentPage){
									T.showShort(this, "已经没有更多");
									break;
								}
								if (temp != null && temp.size() > 0) {
									list.addAll(temp);
								}
								break;
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						// 加载更多失败, 页码退回, 下次上拉再取这一页
						if (current_action == action_loadMore)
							currentPage--;
						ToastUtil.showNormalToast(this, rootEntity.getErrorInfo());
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		} else {
			// For a failed refresh, the list keeps its previous rows and only the network-error
			// message is shown.
			if (current_action == action_loadMore)
				currentPage--;
			ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
		}
	}
}
