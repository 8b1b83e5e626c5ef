/*
 * Shows the logged-in coach's received comments in a pull-to-refresh list, fetched from the server
 * twenty at a time. Creating the data and pulling down call refresh, which restarts at page 1.
 * Pulling up calls loadMore, which asks for the next page. Both send their request through
 * onRefresh, and the reply handler passes the body to parseResult. That method replaces or appends
 * rows in the list the adapter shows. current_action and currentPage are set before each request
 * and read when its reply arrives, so each reply is handled according to the action started last.
 */
package com.zendabex.fragment;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.adapter.EvaluateAdapter;
import com.zendabex.app.AppHelper;
import com.zendabex.base.BaseFragment;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.ddbb.entity.CoachEntity;
import com.dorrolor.ddbb.entity.CommentEntity;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.JSONParser;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MyCommentListFragment extends BaseFragment implements
		HttpAysnResultInterface {
	/** 处理 刷新 动作 常量 **/
	private static final int action_refresh = 0;
	/** 处理 加载 动作 常量 **/
	private static final int action_loadMore = 1;
	private int currentIndex;
	private List<CommentEntity> list = new ArrayList<CommentEntity>();
	private EvaluateAdapter adapter;
	private ListView mListView;
	private Context context;
	private View titleView;
	private PullToRefreshListView mPullRefreshListView;
	private MyProgressBar mProBar;
	private TextView proTxt;
	private LinearLayout progressBarLay;
	private RelativeLayout bottom_layout;
	/**
	 * Read by parseResult and onFailure: refresh replaces the rows, load-more appends them and
	 * rolls the page back when it fails.
	 */
	private int current_action = action_refresh;
	/**
	 * Sent as pageSize with every request.
	 */
	private int pageCount = 20;
	/** 当前显示的页码 **/
	private int currentPage = 1;

	@Override
	protected View initFragmentView() {
		View view = getInflater().inflate(R.layout.activity_coach_pingjia,
				null);
		context = getActivity();
		titleView = view.findViewById(R.id.top_title_layout);
		titleView.setVisibility(View.GONE);
		bottom_layout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
		bottom_layout.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pingjia_lv);
		progressBarLay = (LinearLayout) view
				.findViewById(R.id.progressBar_lay);
		proTxt = (TextView) view.findViewById(R.id.pro_txt);
		mProBar = (MyProgressBar) view.findViewById(R.id.pro_probar);
		// BOTH enables pull-down and pull-up, which map to onPullDownToRefresh and
		// onPullUpToRefresh below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		// Only the start (pull-down) loading layout gets the label, and its time is fixed when the
		// view is built.
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		String label = DateUtils.formatDateTime(context,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		startLabels.setLastUpdatedLabel(label);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
		// parseResult notifies the adapter, so the adapter must be set before a reply is parsed.
		// It shares the same list object, so rows added to list show after notifyDataSetChanged.
		refresh();
		adapter = new EvaluateAdapter(context, list);
		mListView.setAdapter(adapter);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
	}

	public void refresh() {
		current_action = action_refresh;
		// Page 1 plus action_refresh makes parseResult clear the list before filling it.
		currentPage = 1;
		onRefresh(currentPage);
	}

	private void loadMore() {
		current_action = action_loadMore;
		// The page advances before the request and is stepped back on failure or a nonzero
		// errorCode. For example, at page 2 a pull-up asks for 3, and a failure returns it to 2 so
		// the next pull asks for 3 again.
		currentPage++;
		onRefresh(currentPage);
	}

	public void onRefresh(int pageNo) {
		// For a coach whose id is 7 this sends businessId "coach_7".
		CoachEntity coach = AppHelper.getUserInfoObject(context).getCoach();
		RequestParams params = AsyncHttpHelper.getRequestParams();

		params.put("pageSize", pageCount);
		params.put("pageNo", pageNo);
		params.put("businessId", "coach_" + coach.getId());

		AsyncHttpHelper.post(context, R.string.coach_comment_list, params,
				new MyHttpListner());
	}

	/**
	 * Both callbacks hide the progress area and end any running refresh animation before handling
	 * the result.
	 */
	class MyHttpListner extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			progressBarLay.setVisibility(View.GONE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			// Only load-more rolls back, since refresh always restarts at page 1.
			if (current_action == action_loadMore) {
				currentPage--;
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			progressBarLay.setVisibility(View.GONE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			// The body is decoded with the platform's default charset.
			parseResult(new String(responseBody));
		}

	}

	@SuppressWarnings("unchecked")
	private void parseResult(String result) {
		try {
			Map<String, Object> rootMap = JSONParser.parse(result);

			// errorCode must come back as an Integer. Any other type throws, which the catch below
			// handles.
			if (((Integer) rootMap.get("errorCode")) == 0) {
				// An empty-string data field means no payload, and the list is left as it was.
				if (!"".equals(rootMap.get("data"))) {
					Map<String, Object> data = (Map<String, Object>) rootMap
							.get("data");
					List<Object> pageList = (List<Object>) data.get("list");
					// With no list field nothing changes and the adapter is not notified.
					if (pageList != null) {
						switch (current_action) {
						case action_refresh:
							L.e("action_refresh");
							list.clear();
							if (pageList.size() > 0) {
								for (int i = 0; i < pageList.size(); i++) {
									Map<String, Object> map = (Map<String, Object>) pageList
											.get(i);
									CommentEntity entity = new CommentEntity();
									// Concatenating with "" turns a missing field into the text
									// "null" rather than a null reference.
									entity.setPicurl("" + map.get("picurl"));
									entity.setNickname("" + map.get("nickname"));
									entity.setContent("" + map.get("content"));
									entity.setStars(Integer.parseInt(""
											+ map.get("stars")));
									// A missing or empty createDate is stored as 0.
									if (map.get("createDate") != null && !StringUtils.isEmpty("" + map.get("createDate"))) {
										entity.setCreateDate(Long
												.valueOf("" + map.get("createDate")));
									} else {
										entity.setCreateDate(0L);
									}
									list.add(entity);
								}
							}
							// An empty first page hides the spinning bar and shows the "no data"
							// text in the progress area instead.
							if (list.size() == 0) {
								mProBar.setVisibility(View.GONE);
								progressBarLay.setVisibility(View.VISIBLE);
								proTxt.setText("暂无数据");
							}
							break;

						case action_loadMore:
							L.e("action_loadMore");

							// Rows are appended only while currentPage is within totalPage. For
							// example, with totalPage 3 a request for page 4 shows the "no more"
							// toast and adds nothing.
							if ((Integer) data.get("totalPage") < currentPage) {
								T.showShort(context, "已经没有更多");
							} else {
								if (pageList != null && pageList.size() > 0) {
									for (int i = 0; i < pageList.size(); i++) {
										Map<String, Object> map = (Map<String, Object>) pageList
												.get(i);
										CommentEntity entity = new CommentEntity();
										entity.setPicurl("" + map.get("picurl"));
										entity.setNickname(""
												+ map.get("nickname"));
										entity.setContent("" + map.get("content"));
										entity.setStars(Integer.parseInt(""
												+ map.get("stars")));

										if (map.get("createDate") != null && !StringUtils.isEmpty("" + map.get("createDate"))) {
											entity.setCreateDate(Long
													.valueOf("" + map.get("createDate")));
										} else {
											entity.setCreateDate(0L);
										}
										list.add(entity);
									}
								}
							}
							break;
						}
						// Runs after either branch so the ListView redraws the replaced or
						// appended rows.
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				// 加载更多失败: 页数退回, 下次上拉重新请求这一页
				if (current_action == action_loadMore) {
					currentPage--;
				}
				// The server's errorInfo text is shown to the user as a toast.
				ToastUtil.showNormalToast(context, rootMap.get("errorInfo")
						.toString());
			}
		} catch (Exception e) {
			// Any cast or number error, such as non-numeric stars, ends parsing here and is only
			// logged. The rows added before it stay, so the list is still told that it changed.
			L.e(e.toString());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void dataCallBack(Object tagObject, Object result,
			boolean complete) {

	}

}
