/*
 * Shows a paged list of quote entries, with pull-down to reload page 1 and pull-up to fetch the
 * next page. One ResponseHandler class serves both the list request and the cancel request, and a
 * tag tells it which one it is answering. List responses are parsed with org.json, and each entry
 * is appended to mList, which QuotedAdapter shares. The number of entries with status "2" is
 * reported to ApplyRequestActivity. The adapter's cancel callback posts the entry's fromUserId,
 * and a successful cancel reloads the list from page 1.
 */
package com.zendabex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.activity.ApplyRequestActivity;
import com.zendabex.adapter.QuotedAdapter;
import com.zendabex.base.BaseFragment;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.utils.T;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**.
 *  报价Fragment
 */
public class QuotedFragment extends BaseFragment {
	
	private Context context;
	private MyProgressBar progressBar;
	private TextView proMsg;
	private LinearLayout progressBarLay;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * Created with the fragment and handed to QuotedAdapter, so adding to it here changes the rows
	 * the adapter shows.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String,Object>>();
	private QuotedAdapter adapter;
	/**
	 * Holds the fromUserId of the most recent cancel request.
	 */
	private String fromUserId = "";
	
	/**
	 * Passed to ResponseHandler to choose how its response is handled.
	 */
	private final int TAG_GET_LIST = 1;
	private final int TAG_CANCLE = 2;
	
	/**当前动作*/
    private static final int action_refresh = 0;
    private static final int action_loadMore = 1;
    private int current_action = action_refresh;
    private int pageSize = 20;
    private int currentPage = 1; //当前页数
	
	@Override
	protected View initFragmentView() {
		View view = getInflater().inflate(R.layout.fragment_apply_request, null);
		context = getActivity();
		mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.apply_request_listview);
		progressBarLay = (LinearLayout)view.findViewById(R.id.progressBar_lay);
		progressBar = (MyProgressBar) view.findViewById(R.id.pro_probar );
		proMsg = (TextView) view.findViewById(R.id.pro_txt);
		
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); // 上拉加载和下拉刷新两者都就采用这种模式
		mListView = mPullRefreshListView.getRefreshableView();
		// The divider height is given in pixels.
		mListView.setDividerHeight(30);
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		String label = DateUtils.formatDateTime(context,
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		startLabels.setLastUpdatedLabel(label);
		// 执行更新操作
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				refresh();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				loadMore();

			}

		});
		return view;
	}
	
	@Override
	public void initData() {
		super.initData();
		// refresh only sends the request; the handler's callbacks arrive later, after the adapter
		// below has been created and attached.
		refresh();
		adapter = new QuotedAdapter(context, mList);
		mListView.setAdapter(adapter);
	}
	
	@Override
	public void initEvent() {
		super.initEvent();
		// Requires the adapter built in initData, so it must run after initData.
		adapter.setmOnCancleListener(new QuotedAdapter.OnCancleListener() {
			
			@Override
			public void onCancle(Bundle bundle) {
				// The adapter supplies the entry's id under the fromUserId key in the bundle.
				fromUserId = bundle.getString("fromUserId");
				RequestParams params = AsyncHttpHelper.getRequestParams();
				params.put("fromUserId", fromUserId);
				AsyncHttpHelper.post(context, R.string.quoted_coach_cancel, params, new ResponseHandler(TAG_CANCLE));
			}
		});
	}
	
	public void refresh() {
        current_action = action_refresh;
        currentPage = 1;
        onRefresh(currentPage);
    }
	/**
	 * 加载更多
	 */
	private void loadMore() {
		
		current_action = action_loadMore;
		// The failure handler steps this back for list requests, so a failed pull-up retries the
		// same page.
		currentPage++;
		onRefresh(currentPage);
	}
	
	/**
     * 数据加载
     * @param pageNo 当前页
     */
	public void onRefresh(int pageNo) {
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize+ "");
		AsyncHttpHelper.post(context, R.string.apply_request_quoted_list, params, new ResponseHandler(TAG_GET_LIST));
	}
	
	class ResponseHandler extends AsyncHttpResponseHandler{
		
		/**
		 * Either TAG_GET_LIST or TAG_CANCLE; it is fixed for the life of the handler.
		 */
		private int tag = 0;
		
		public ResponseHandler(int tagValue) {
			this.tag = tagValue;
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// The empty-state layout is hidden on every response and shown again only when a list
			// response is empty.
			progressBarLay.setVisibility(View.GONE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			// 加载更多失败时退回页码, 再上拉仍加载这一页
			if (tag == TAG_GET_LIST && current_action == action_loadMore) {
				currentPage--;
			}
			T.showShort(context, "网络请求失败");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			progressBarLay.setVisibility(View.GONE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			try {
				// getInt, getJSONArray and getString throw JSONException when a key is missing,
				// and the catch below only prints it.
				JSONObject resultObj = new JSONObject(new String(responseBody));
				if (resultObj.getInt("errorCode") == 0) {
					switch (tag) {
					case TAG_GET_LIST:
						if (current_action == action_refresh) {
							mList.clear();
						}else if(current_action == action_loadMore){
							// On load-more, an empty page shows the toast and returns before any
							// list change or redraw.
							if (resultObj.getJSONArray("data").length() == 0) {
								T.showShort(context, "已经没有更多");
								return;
							}
						}
						JSONArray array = resultObj.getJSONArray("data");
						if (array.length() > 0) { 
							// The count covers only this response's entries. For example, statuses
							// 0, 2, 2 report 2, and after a load-more the figure reflects that
							// page alone.
							int unDoMsgNum = 0; 
							for (int i = 0; i < array.length(); i++) { 
								Map<String, Object> map = JSONParser.parse(array.getString(i));
								// The status is compared as a string, so a numeric 2 and a string
								// "2" both count.
								String status = ""+map.get("status");
								if ("2".equals(status)) {
									unDoMsgNum++;
								}
								mList.add(map);
							}
							//0,等待；1,接受；2,未处理；3,忽略；
							((ApplyRequestActivity)getActivity()).setRemindNum(2, unDoMsgNum);
							adapter.notifyDataSetChanged();
						}else{
							// Only a response with an empty data array shows "暂无数据" and reports
							// zero.
							progressBarLay.setVisibility(View.VISIBLE);
							proMsg.setText("暂无数据");
							progressBar.setVisibility(View.GONE);
							((ApplyRequestActivity)getActivity()).setRemindNum(2, 0);
							adapter.notifyDataSetChanged();
						}
						break;
					case TAG_CANCLE: 
						T.showShort(context, "已忽略");
						// After a successful cancel, the whole list is reloaded from page 1.
						refresh();
						break;
					default:
						break;
					}
				}else {
					// The same error toast is used for both list and cancel requests.
					T.showShort(context, resultObj.getString("errorInfo"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
}
