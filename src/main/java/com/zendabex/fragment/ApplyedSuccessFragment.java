/*
 * Shows a paged, pull-to-refresh list of applications from the server, and lets the user submit
 * one as an offline application through a popup that shows its six-character code. Pulling down
 * calls refresh, which resets to page 1, and pulling up calls loadMore, which advances the page;
 * both post through onRefresh. Each reply goes to a ResponseHandler, whose tag, TAG_GET_LIST or
 * TAG_OFFLINE_APPLY, selects the handling. current_action and currentPage are shared by the
 * request methods and the handler, which clears or appends mList to match. initEvent needs the
 * adapter and the popup's code views, which initData creates.
 */
package com.zendabex.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zendabex.activity.ApplyRequestActivity;
import com.zendabex.adapter.ApplySucceedAdapter;
import com.zendabex.adapter.ApplySucceedAdapter.OnApplyListener;
import com.zendabex.base.BaseFragment;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class ApplyedSuccessFragment extends BaseFragment {

	// PullToRefreshListView刷新
	private final int TAG_GET_LIST = 1;
	/**
	 * Kept in each ResponseHandler with TAG_GET_LIST so a reply is routed by its request; an
	 * offline-apply success dismisses the popup and reloads page 1.
	 */
	private final int TAG_OFFLINE_APPLY = 2;
	private static final int action_refresh = 0;
	private static final int action_loadMore = 1;
	/**
	 * Read by the handler when a list reply arrives: action_refresh replaces mList,
	 * action_loadMore appends to it.
	 */
	private int current_action = action_refresh;

	/**
	 * Backing list passed to ApplySucceedAdapter; it is changed in place, so the adapter sees new
	 * rows after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private Context context;
	private ApplySucceedAdapter adapter;
	private TextView tip;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout progressBarLay;
	private ListView mListView;
	private PopupWindow mPopupWindow;
	private TextView codeIndex1;
	private TextView codeIndex2;
	private TextView codeIndex3;
	private TextView codeIndex4;
	private TextView codeIndex5;
	private TextView codeIndex6;

	private int pageSize = 20;
	/**
	 * Page number starting at 1; loadMore raises it before the request and a failed load-more
	 * lowers it again.
	 */
	private int currentPage = 1;

	private String status = "";
	/**
	 * Filled from the adapter's bundle when a row's apply action fires, then sent unchanged by the
	 * popup's submit button.
	 */
	private String applyCode = "";
	private MyProgressBar progressBar;
	private TextView proMsg;

	@Override
	protected View initFragmentView() {
		View view = getInflater().inflate(R.layout.fragment_apply_request, null);
		context = getActivity();
		tip = (TextView) view.findViewById(R.id.apply_request_tip);
		tip.setVisibility(View.VISIBLE);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.apply_request_listview);
		progressBarLay = (LinearLayout) view.findViewById(R.id.progressBar_lay);
		progressBar = (MyProgressBar) view.findViewById(R.id.pro_probar);
		proMsg = (TextView) view.findViewById(R.id.pro_txt);
		mPullRefreshListView.setMode(Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight(30);
		// 设置lable时间
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		// The last-updated label is set once, at view creation, to the current date and time, and
		// only on the pull-down header.
		String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		startLabels.setLastUpdatedLabel(label);
		// 添加刷新监听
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
		// The list request is posted before the adapter is created; its reply is handled later by
		// ResponseHandler, which uses the adapter.
		refresh();
		adapter = new ApplySucceedAdapter(context, mList);
		mListView.setAdapter(adapter);
		initPopupWindow();
	}

	@Override
	public void initEvent() {
		super.initEvent();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		adapter.setOnApplyListener(new OnApplyListener() {

			@Override
			public void doApply(Bundle bundle) {
				status = bundle.getString("status");
				applyCode = bundle.getString("applyCode");
				// The code is split one character per box: indexes 0 to 4 fill the first five
				// boxes and the sixth takes everything from index 5, so 1234567 shows 67 in the
				// last box.
				codeIndex1.setText(applyCode.substring(0, 1));
				codeIndex2.setText(applyCode.substring(1, 2));
				codeIndex3.setText(applyCode.substring(2, 3));
				codeIndex4.setText(applyCode.substring(3, 4));
				codeIndex5.setText(applyCode.substring(4, 5));
				codeIndex6.setText(applyCode.substring(5));
				// The popup is centered on the activity's decor view and the window is dimmed to
				// 0.4; the dismiss listener set in initPopupWindow restores it.
				mPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				backgroundAlpha(0.4f);
			}
		});
	}

	private void initPopupWindow() {

		View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_pop_apply, null);
		codeIndex1 = (TextView) contentView.findViewById(R.id.pop_apply_index1);
		codeIndex2 = (TextView) contentView.findViewById(R.id.pop_apply_index2);
		codeIndex3 = (TextView) contentView.findViewById(R.id.pop_apply_index3);
		codeIndex4 = (TextView) contentView.findViewById(R.id.pop_apply_index4);
		codeIndex5 = (TextView) contentView.findViewById(R.id.pop_apply_index5);
		codeIndex6 = (TextView) contentView.findViewById(R.id.pop_apply_index6);
		Button cancleBtn = (Button) contentView.findViewById(R.id.pop_apply_cancleBtn);
		Button submitBtn = (Button) contentView.findViewById(R.id.pop_apply_submitBtn);
		MyPopClickListener mListener = new MyPopClickListener();
		cancleBtn.setOnClickListener(mListener);
		submitBtn.setOnClickListener(mListener);
		mPopupWindow = new PopupWindow();
		mPopupWindow.setContentView(contentView);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		ColorDrawable backgroundDrawable = new ColorDrawable(0x88000000);
		mPopupWindow.setBackgroundDrawable(backgroundDrawable);
		// However the popup closes, by cancel, by a successful offline apply or otherwise, full
		// window opacity is restored here.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	class MyPopClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_apply_cancleBtn:
				mPopupWindow.dismiss();
				break;
			// Submit posts the status and applyCode saved by the last doApply; the popup stays
			// open until that request succeeds.
			case R.id.pop_apply_submitBtn:
				RequestParams params = AsyncHttpHelper.getRequestParams();
				params.put("status", status);
				params.put("applyCode", applyCode);
				AsyncHttpHelper.post(context, R.string.offline_apply, params, new ResponseHandler(TAG_OFFLINE_APPLY));
				break;
			}
		}
	}

	/**
	 * Sets the host activity window's alpha, from 0.0 to 1.0; the popup uses 0.4 to dim the screen
	 * and 1 to restore it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Page 1 with action_refresh makes the list reply replace mList instead of appending.
	 */
	public void refresh() {
		current_action = action_refresh;
		currentPage = 1;
		onRefresh(currentPage);
	}

	private void loadMore() {
		current_action = action_loadMore;
		currentPage++;
		onRefresh(currentPage);
	}

	/**
	 * pageNo and pageSize are added as strings to the shared params from AsyncHttpHelper, and the
	 * reply is tagged TAG_GET_LIST.
	 */
	public void onRefresh(int pageNo) {
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		AsyncHttpHelper.post(context, R.string.apply_request_applyed_list, params, new ResponseHandler(TAG_GET_LIST));
	}

	class ResponseHandler extends AsyncHttpResponseHandler {
		private int tag;

		public ResponseHandler(int resultTag) {
			this.tag = resultTag;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Both callbacks first hide the progress area and stop the pull animation, whatever
			// the tag.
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
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			progressBarLay.setVisibility(View.GONE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			try {
				JSONObject resultObj = new JSONObject(new String(responseBody));
				// A nonzero errorCode shows errorInfo for either tag and leaves mList and
				// currentPage as they were.
				if (resultObj.getInt("errorCode") == 0) {
					if (tag == TAG_GET_LIST) {
						// 下拉刷新，清空list
						if (current_action == action_refresh) {
							mList.clear();
						} else if (current_action == action_loadMore) {
							// An empty page appends nothing and only shows a notice.
							if (resultObj.getJSONArray("data").length() == 0) {
								T.showShort(context, "已经没有更多");
								return;
							}
						}
						// Rows are appended in server order after the clear or empty-page check
						// above.
						JSONArray array = resultObj.getJSONArray("data");
						if (array.length() > 0) {
							// Counts this page's rows whose status is neither 5 nor 10: statuses
							// 5, 3, 10, 7 give 2. Only this page's count is passed on, so after a
							// load-more it covers the new page, not the whole list.
							int unDoMsgNum = 0;
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = JSONParser.parse(array.getString(i));
								String status = "" + map.get("status");
								if (!"5".equals(status) && !"10".equals(status)) {
									unDoMsgNum = unDoMsgNum + 1;
								}
								mList.add(map);
							}
							((ApplyRequestActivity) getActivity()).setRemindNum(3, unDoMsgNum);
							adapter.notifyDataSetChanged();
						} else {
							// An empty array gets here only on refresh, since an empty load-more
							// returned earlier; mList was just cleared, so the no-data text is
							// shown and the reminder count is set to 0.
							progressBarLay.setVisibility(View.VISIBLE);
							proMsg.setText("暂无数据");
							progressBar.setVisibility(View.GONE);
							((ApplyRequestActivity) getActivity()).setRemindNum(3, 0);
							adapter.notifyDataSetChanged();
						}
					} else if (tag == TAG_OFFLINE_APPLY) {
						T.showShort(context, "线下报名成功");
						mPopupWindow.dismiss();
						// The list is fetched again from page 1 after a successful submission.
						refresh();
					}
				} else {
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
