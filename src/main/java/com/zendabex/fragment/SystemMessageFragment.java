/*
 * Shows system messages in a pull-to-refresh list, where pulling down reloads page 1 and pulling
 * up asks for the next page. Both gestures go through refresh or loadMore, which set the shared
 * current_action and currentPage fields and then call onRefresh to post pageNo and pageSize.
 * ResponseHandler reads those fields to decide whether to replace or append to msgList, and
 * whether to step the page back on failure. The adapter is built on msgList itself, so the handler
 * changes that list in place and then notifies the adapter.
 */
package com.zendabex.fragment;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zendabex.adapter.SysMessageAdapter;
import com.zendabex.base.BaseFragment;
import com.zendabex.utils.StringUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.utils.T;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 *
 */
public class SystemMessageFragment extends BaseFragment {
	private View titleView;
	private RelativeLayout bottom_layout;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout progressBarLay;
	private ListView mListView;
	private SysMessageAdapter adapter;
	/**
	 * Shared with the adapter, so it is cleared and refilled but never reassigned; each entry is a
	 * map with title, time and content keys taken from one item of the data array.
	 */
	private List<Map<String, Object>> msgList = new ArrayList<Map<String, Object>>();
	private static final int action_refresh = 0;
	private static final int action_loadMore = 1;
	/**
	 * Only the last started action is kept, and every response is handled as that action.
	 */
	private int current_action = action_refresh;
	private int pageSize = 20;
	/**
	 * Page numbers start at 1: refresh resets this to 1 and loadMore raises it before sending.
	 */
	private int currentPage = 1;
	private Context context;

	@Override
	protected View initFragmentView() {
		// The layout's top title bar and bottom bar are hidden below, leaving only the
		// pull-to-refresh list and the progress overlay.
		View view = getInflater().inflate(R.layout.activity_coach_pingjia, null);
		context = getActivity();
		titleView = view.findViewById(R.id.top_title_layout);
		titleView.setVisibility(View.GONE);
		bottom_layout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
		bottom_layout.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pingjia_lv);
		progressBarLay = (LinearLayout) view.findViewById(R.id.progressBar_lay);
		// BOTH turns on pull-down, which calls onPullDownToRefresh, and pull-up, which calls
		// onPullUpToRefresh.
		mPullRefreshListView.setMode(Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		// 下拉刷新时显示的时间信息
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		// The label is set once, when the view is built, and nothing in this class updates it
		// after later refreshes.
		String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		startLabels.setLastUpdatedLabel(label);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});

		return view;
	}

	@Override
	public void initData() {
		super.initData();
		// Asks for page 1; the adapter created next wraps msgList, so the reply's rows appear
		// through that same list.
		refresh();
		adapter = new SysMessageAdapter(context, msgList);
		mListView.setAdapter(adapter);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	public void refresh() {
		current_action = action_refresh;
		currentPage = 1;
		onRefresh(currentPage);
	}

	private void loadMore() {
		current_action = action_loadMore;
		// The page is advanced before the request is sent. With 3 pages, the fourth pull-up sends
		// pageNo 4, gets an empty array and only shows the no-more toast.
		currentPage++;
		onRefresh(currentPage);
	}

	public void onRefresh(int pageNo) {
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		// The endpoint is passed as a string resource id; each request gets a new handler, but
		// every handler reads and writes the fragment's shared fields.
		AsyncHttpHelper.post(context, R.string.get_system_message, params, new ResponseHandler());
	}

	class ResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The overlay is hidden and the pull animation ended before any parsing, so the UI
			// settles even when parsing throws.
			progressBarLay.setVisibility(View.GONE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			try {
				JSONObject resultObj = new JSONObject(new String(responseBody));
				// errorCode 0 means success; any other value shows the server's errorInfo text.
				if (resultObj.getInt("errorCode") == 0) {
					if (current_action == action_refresh) {
						// On refresh the old rows are dropped, so after this pass the list holds
						// exactly page 1.
						msgList.clear();
					} else if (current_action == action_loadMore) {
						if (resultObj.getJSONArray("data").length() == 0) {
							T.showShort(context, "已经没有更多");
							return;
						}
					}
					JSONArray array = resultObj.getJSONArray("data");
					if (!StringUtil.isNullString(array + "")) {
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							// getString throws if an item lacks title, createDate or content; rows
							// added before that item stay in msgList, but the adapter is not
							// notified.
							map.put("title", array.getJSONObject(i).getString("title"));
							map.put("time", array.getJSONObject(i).getString("createDate"));
							map.put("content", array.getJSONObject(i).getString("content"));
							msgList.add(map);
						}
						adapter.notifyDataSetChanged();
					} else {
						T.showShort(context, "暂无系统消息");
					}
				} else {
					// 加载更多失败: 页数退回, 下次上拉重新请求这一页
					if (current_action == action_loadMore) {
						currentPage--;
					}
					T.showShort(context, resultObj.getString("errorInfo"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			progressBarLay.setVisibility(View.GONE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			// A failed load-more steps the page back so the next pull-up asks for the same page
			// again; a failed refresh leaves currentPage at 1.
			if (current_action == action_loadMore) {
				currentPage--;
			}
			T.showShort(context, "网络请求失败");
		}
	}

}
