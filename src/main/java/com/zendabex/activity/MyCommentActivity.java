/*
 * Lists the comments left for the logged-in coach, fetched from the coach_comment_list endpoint in
 * pages of 30. Pulling down calls refresh, which resets to page 1 and replaces the list; pulling
 * up calls loadMore, which advances the page and appends. Both use onRefresh to send the request
 * and parseResult to handle the reply, and current_action tells parseResult which of the two it is
 * answering. The adapter wraps the same list that parseResult fills, so notifyDataSetChanged is
 * enough to redraw. A header above the rows shows the server's errorInfo text.
 */
package com.zendabex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.zendabex.utils.StringUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.ddbb.entity.CoachEntity;
import com.dorrolor.ddbb.entity.CommentEntity;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.imagehelper.UrlImageViewHelper;
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * @des:我的评论
 * 
 */
public class MyCommentActivity extends MBaseActivity implements View.OnClickListener {

	/**
	 * These fields are filled by ViewUtils.inject in initView and are null until it runs.
	 */
	@ViewInject(R.id.top_return_iv)
	private ImageView return_iv;
	@ViewInject(R.id.mycomment_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.pro_probar)
	private MyProgressBar mProBar;
	@ViewInject(R.id.pro_txt)
	private TextView pro_txt;
	@ViewInject(R.id.progressBar_lay)
	private LinearLayout progressBarLay;

	private TextView headMessageText;
	private MyCommentAdapter adapter;
	private List<CommentEntity> list;
	private static final int action_refresh = 0;
	private static final int action_loadMore = 1;
	/**
	 * Set before each request and read when the reply arrives. If a second request starts before
	 * the first one answers, it overwrites this value, and the first reply is then handled under
	 * the new mode.
	 */
	private int current_action = action_refresh;
	private int pageCount = 30;
	/**
	 * The 1-based page number last requested. A failed load-more, or a reply that reports no such
	 * page, steps it back so the next pull asks for the same page again.
	 */
	private int currentPage = 1;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_comment);
		initView();
		addListener();
		initData();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// Injection must come first, because every following line uses the injected list view.
		ViewUtils.inject(this);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();

		// The header is added here, before initData sets the adapter, which is the order older
		// ListView versions require.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.layout_headview_my_comment, null);
		headMessageText = (TextView) headView.findViewById(R.id.head_view_msg);
		mListView.addHeaderView(headView);
		// 下拉刷新头部显示的更新时间
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		// The last-updated label is set once, to the creation time, and is not updated by later
		// pulls.
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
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
		return_iv.setOnClickListener(this);
	}

	private void initData() {
		list = new ArrayList<CommentEntity>();
		adapter = new MyCommentAdapter(MyCommentActivity.this, list);
		mListView.setAdapter(adapter);
		refresh();
	}

	public void refresh() {
		current_action = action_refresh;
		currentPage = 1;
		onRefresh(currentPage);
	}

	/**
	 * The page is advanced before the request is sent; the callbacks undo this when the request
	 * fails or the server reports no such page.
	 */
	private void loadMore() {
		current_action = action_loadMore;
		currentPage++;
		onRefresh(currentPage);
	}

	public void onRefresh(int pageNo) {
		// Requires a stored user that has a coach; businessId is "coach_" followed by that coach's
		// id.
		CoachEntity coach = AppHelper.getUserInfoObject(this).getCoach();
		RequestParams params = AsyncHttpHelper.getRequestParams();
		params.put("pageSize", pageCount);
		params.put("pageNo", pageNo);
		params.put("businessId", "coach_" + coach.getId());
		AsyncHttpHelper.post(MyCommentActivity.this,
				R.string.coach_comment_list, params, new MyHttpListner());
	}

	/**
	 * 评论列表
	 */
	class MyHttpListner extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			progressBarLay.setVisibility(View.GONE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			parseResult(new String(responseBody));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			progressBarLay.setVisibility(View.GONE);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			// Only a load-more is rolled back; a failed refresh keeps page 1 and the rows already
			// shown.
			if (current_action == action_loadMore) {
				currentPage--;
			}
		}

	}

	/**
	 * Handles both actions. An errorCode other than 0 shows errorInfo as a message and rolls back
	 * a load-more. An empty-string data field or a missing list leaves everything as it is. Any
	 * cast or parse failure is caught, and notifyDataSetChanged is then skipped.
	 */
	@SuppressWarnings("unchecked")
	private void parseResult(String result) {
		try {
			Map<String, Object> rootMap = JSONParser.parse(result.toString());
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			int errorCode = (Integer) rootMap.get("errorCode");
			if (errorCode == 0) {
				// The empty-string case is checked before the cast to Map, which an empty string
				// would fail.
				if (!"".equals(rootMap.get("data"))) {
					String msg = (String) rootMap.get("errorInfo");
					if (StringUtil.isNotNullString(msg)) {
						headMessageText.setText(msg);
					}
					Map<String, Object> data = (Map<String, Object>) rootMap
							.get("data");
					List<Object> temp = (List<Object>) data.get("list");
					if (temp != null) {
						Map<String, Object> map;
						switch (current_action) {
						case action_refresh:
							L.e("action_refresh");
							list.clear();
							if (temp.size() > 0) {
								for (int i = 0; i < temp.size(); i++) {
									map = (Map<String, Object>) temp.get(i);
									CommentEntity entity = new CommentEntity();
									// Concatenating with "" turns a missing field into the text
									// "null" instead of a null reference.
									entity.setPicurl("" + map.get("picurl"));
									entity.setNickname("" + map.get("nickname"));
									entity.setContent("" + map.get("content"));
									// A missing or empty createDate becomes 0, which the adapter
									// formats as the epoch. A non-numeric value throws, and the
									// catch ends this parse.
									if (map.get("createDate") != null && !StringUtils.isEmpty("" + map.get("createDate")))
										entity.setCreateDate(Long.valueOf(""
												+ map.get("createDate")));
									else
										entity.setCreateDate(0L);
									list.add(entity);
								}
							}
							// An empty first page hides the spinner and reuses the progress layout
							// to show the no-data text.
							if (list.size() == 0) {
								mProBar.setVisibility(View.GONE);
								progressBarLay.setVisibility(View.VISIBLE);
								pro_txt.setText("暂无数据");
							}
							break;
						case action_loadMore:
							L.e("action_loadMore");
							// Example: with totalPage 2 and page 2 already shown, a pull sets
							// currentPage to 3. Since 2 < 3, the message is shown, the page goes
							// back to 2, and no rows are added.
							if ((Integer) data.get("totalPage") < currentPage) {
								T.showShort(MyCommentActivity.this, "已经没有更多");
								currentPage--;
								break;
							}
							if (temp != null && temp.size() > 0) {
								for (int i = 0; i < temp.size(); i++) {
									map = (Map<String, Object>) temp.get(i);
									CommentEntity entity = new CommentEntity();
									entity.setPicurl("" + map.get("picurl"));
									entity.setNickname("" + map.get("nickname"));
									entity.setContent("" + map.get("content"));
									if (map.get("createDate") != null && !StringUtils.isEmpty("" + map.get("createDate")))
										entity.setCreateDate(Long.valueOf(""
												+ map.get("createDate")));
									else
										entity.setCreateDate(0L);
									list.add(entity);
								}
							}
							break;
						default:
							break;
						}
						// Runs for either action whenever a list was present, including the
						// no-more case.
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				ToastUtil.showNormalToast(this, rootMap.get("errorInfo")
						.toString());
				if (current_action == action_loadMore) {
					currentPage--;
				}
			}
		} catch (Exception e) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return_iv:
			finish();
			break;
		default:
			break;
		}
	}

	class MyCommentAdapter extends BaseAdapter {
		private Context mContext;
		private List<CommentEntity> mList;

		public MyCommentAdapter(Context context, List<CommentEntity> list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the position as the id, so ids are not stable across refreshes.
			return position;
		}

		/**
		 * Rows are recycled. A new view is inflated and its holder stored as the tag only when
		 * convertView is null; otherwise the holder comes from the tag. The time is shown as
		 * "yyyy/MM/dd HH:mm" in the device's default time zone.
		 */
		@SuppressLint({ "InflateParams", "SimpleDateFormat" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_my_comment, null);
				holder = new ViewHolder();
				holder.picture = (ImageView) convertView
						.findViewById(R.id.item_comment_headimg);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_comment_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_comment_content);
				holder.time = (TextView) convertView
						.findViewById(R.id.item_comment_time);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			CommentEntity comment = (CommentEntity) getItem(position);
			// 学员头像
			UrlImageViewHelper.setUrlDrawable(holder.picture,
					comment.getPicurl(), R.drawable.user_icon_default);
			holder.name.setText(comment.getNickname());
			holder.content.setText(comment.getContent());
			Date date = new Date(comment.getCreateDate());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			String dateStr = sdf.format(date);
			holder.time.setText(dateStr);
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView picture;
		TextView name;
		TextView content;
		TextView time;
	}

}
