/*
 * Shows a paged list of people tied to the logged-in user's invitation code, with pull-down to
 * reload and pull-up to load the next page. refresh and loadMore set current_action and
 * currentPage, then onRefresh posts a request with that page number. MyHttpListner stops the pull
 * animation and hands the response body to parseResult. parseResult reads those same two fields
 * when the response arrives, and either replaces or extends list, which MyAdapter shares. It also
 * updates the total count and the count of entries whose isAuth is 1, and steps the page back when
 * a load-more fails.
 */
package com.zendabex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.app.AppHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.ddbb.entity.UserInfoEntity;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.AsyncHttpHelper;
import com.dorrolor.https.JSONParser;
import com.dorrolor.imagehelper.UrlImageViewHelper;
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

/**.
 *  我的推荐邀请好友
 */
public class MyPersonFragment extends Fragment {
	
	/**
	 * Set to the hosting activity in onCreateView; onRefresh and the adapter both depend on it.
	 */
	private Context mContext;
	private TextView totalNumTxt;//总人数
	private TextView successNumTxt;//认证成功人数
	private MyProgressBar mProBar;
	private TextView proTxt;
	private LinearLayout progressBarLay;
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private List<Object> list;
	
	private MyAdapter adapter;
	
	/**当前动作*/
    private static final int action_refresh = 0;
    
    private static final int action_loadMore = 1;
    
    /**
     * Decides how the next parsed response is applied: replace the list or append to it. It is
     * written before each request and read only when the response arrives.
     */
    private int current_action = action_refresh;
    
    /**
     * Sent as pageSize, so each request asks for up to 30 entries.
     */
    private int pageCount = 30;
    private int currentPage = 1; //当前页数
    /**
     * Running total across all pages shown since the list was last replaced; load-more adds to it
     * rather than recounting.
     */
    private int successNum = 0; //已加载各页中认证成功的人数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the view is not attached here; the returned view is
		// attached by the fragment framework.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_invite_person, null);
		mContext = getActivity();
		
		totalNumTxt = (TextView)view.findViewById(R.id.my_invite_person_total);
		successNumTxt = (TextView)view.findViewById(R.id.my_invite_person_success);
		
		progressBarLay = (LinearLayout)view.findViewById(R.id.progressBar_lay);
		mProBar = (MyProgressBar) view.findViewById(R.id.pro_probar );
		proTxt = (TextView) view.findViewById(R.id.pro_txt);
		
		mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.my_invite_person_listview);
		// BOTH enables both gestures; the listener below routes pull-down to refresh and pull-up
		// to loadMore.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); // 上拉加载和下拉刷新两者都就采用这种模式
		mListView = mPullRefreshListView.getRefreshableView();
		
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		// The label is set once, to the time the view was created, and is not updated after later
		// refreshes.
		String label = DateUtils.formatDateTime(mContext,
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
		
		// Must follow the mListView assignment above, because initData sets the adapter on it and
		// sends the first request.
		initData();
		initEvent();
		return view;
	}
	
	private void initData(){
		// The adapter keeps this same list object, so parseResult changes the rows by mutating it
		// and then calling notifyDataSetChanged.
		list = new ArrayList<Object>();
		adapter = new MyAdapter(mContext, list);
		mListView.setAdapter(adapter);
		refresh();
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
		// The page is advanced before the request, and both failure paths decrement it. For
		// example, from page 2 a pull-up requests 3; if that fails, currentPage returns to 2, so
		// the next pull-up asks for 3 again.
		currentPage++;
		onRefresh(currentPage);
	}
	
	/**
     * 数据加载
     * @param pageNo 当前页
     */
	public void onRefresh(int pageNo) {
		
		UserInfoEntity userInfo = AppHelper.getUserInfoObject(mContext);
		RequestParams params=new RequestParams();
		// The logged-in user's username is sent as the invitation code.
		params.put("invitationCode", userInfo.getUsername());
		params.put("type", "2");
		params.put("accessToken", userInfo.getAccessToken());
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageCount));
		// The page number does not travel with the handler; parseResult uses whatever
		// current_action and currentPage hold when the response arrives.
		AsyncHttpHelper.post(mContext, R.string.coach_invite_list, params, new MyHttpListner());
	}
	
	private void parseResult(String result){
		try {	
			// A cast or parse failure anywhere below, such as a missing errorCode or a non-numeric
			// isAuth, is caught and logged, and the remaining steps are skipped.
			Map<String, Object> rootMap = JSONParser.parse(result);
			// The list is made visible for every parsed response, before errorCode is checked.
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			if (((Integer)rootMap.get("errorCode"))==0) {
				// An empty-string data value is treated as nothing to show, and the counts and
				// list stay as they were.
				if (!"".equals(rootMap.get("data"))) {
					Map<String, Object> data = (Map<String, Object>)rootMap.get("data");
					// Shown in parentheses; a count of 42 displays "(42)".
					totalNumTxt.setText("("+data.get("count")+")");
					List<Object> pageList = (List<Object>)data.get("list");
					if (pageList != null) {
						switch (current_action) {
						case action_refresh:
							// Clearing first makes a refresh replace every page loaded so far with
							// page 1.
							list.clear();
							
							if (pageList != null && pageList.size()>0) {
								// Counts entries whose isAuth is 1 in this response. For
								// example, isAuth values 1, 0, 1 display "(2)".
								successNum = 0;
								for (int i = 0; i < pageList.size(); i++) {
									Map<String, Object> map = (Map<String, Object>)pageList.get(i);
									int isAuth = Integer.parseInt(""+map.get("isAuth"));
									if (isAuth==1) {
										successNum ++;
									}
								}
								successNumTxt.setText("("+successNum+")");
								list.addAll(pageList);
							}
							// The empty-state message appears only on a refresh that left the list
							// empty, with the spinner hidden.
							if (list.size()==0) {
								mProBar.setVisibility(View.GONE);
								progressBarLay.setVisibility(View.VISIBLE);
								proTxt.setText("暂无数据");
							}
							break;
						case action_loadMore:
							
							L.e("action_loadMore");
							
							// For example, with totalPage 3, a request for page 4 shows the toast
							// and appends nothing.
							if ((Integer)data.get("totalPage") < currentPage) {
								T.showShort(mContext, "已经没有更多");
								break;
							}
							
							if (pageList != null && pageList.size()>0) {
								for (int i = 0; i < pageList.size(); i++) {
									Map<String, Object> map = (Map<String, Object>)pageList.get(i);
									int isAuth = Integer.parseInt(""+map.get("isAuth"));
									if (isAuth==1) {
										successNum ++;
									}
								}
								// Adds this page's figure to the pages already shown.
								successNumTxt.setText("("+successNum+")");
								list.addAll(pageList);
							}
							break;
						default:
							break;
						}
						// Runs once after either branch, including the no-more case, so the
						// adapter redraws from the shared list.
						adapter.notifyDataSetChanged();
					}
				}
			}else{
				// 加载更多失败: 页数退回, 下次上拉重新请求这一页
				if (current_action == action_loadMore) {
					currentPage--;
				}
				// errorInfo is read with toString, so a missing errorInfo throws and is only
				// logged by the catch.
				ToastUtil.showNormalToast(mContext, rootMap.get("errorInfo").toString());
			}
		} catch (Exception e) {
			L.e(e.toString());
		}
	}
	
	private void initEvent(){
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AsyncHttpHelper.stopRequest(mContext);
	}
	
	/**
	 * Both callbacks end the pull animation if it is running; only onSuccess touches the data.
	 */
	class MyHttpListner extends AsyncHttpResponseHandler{
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// No message is shown on failure, and the list keeps its current rows.
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			// 加载更多失败: 页数退回
			if (current_action == action_loadMore) {
				currentPage--;
			}
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			// The body is decoded with the platform default charset.
			parseResult(new String(responseBody));
		}
	}
	
	/**
	 * Holds the fragment's own list by reference; row ids are just positions.
	 */
	class MyAdapter extends BaseAdapter{
		private List<Object> mList;
		private Context mContext;
		public MyAdapter(Context context,List<Object> list){
			mContext = context;
			mList = list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Child views are looked up only when a row is first inflated and are stored in the
			// tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_invitation_listview, null);
				holder = new ViewHolder();
				holder.headimg = (ImageView) convertView.findViewById(R.id.item_invitation_headimg);
				holder.payimg = (ImageView) convertView.findViewById(R.id.item_invitation_payimg);
				holder.name = (TextView) convertView.findViewById(R.id.item_invitation_name);
				holder.phone = (TextView) convertView.findViewById(R.id.item_invitation_phone);
				holder.status = (TextView) convertView.findViewById(R.id.item_invitation_status);
				holder.ispay = (TextView) convertView.findViewById(R.id.item_invitation_ispay);
				holder.tip = (TextView) convertView.findViewById(R.id.item_invitation_tip);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map<String, Object> map = (Map<String, Object>) getItem(position);
			UrlImageViewHelper.setUrlDrawable(holder.headimg,""+map.get("picture"), R.drawable.user_icon_default);
			// ""+null yields the text "null", which is why the string is compared with "null".
			// When no name is present, the name is cleared, so a recycled row shows no earlier name.
			String realName = ""+map.get("realName");
			if (realName!=null && !StringUtils.isEmpty(realName) && !realName.equals("null")) {
				holder.name.setText(realName);
			} else {
				holder.name.setText("");
			}
			
			// A missing username is displayed as the text "null", since it is concatenated into a
			// string.
			holder.phone.setText(""+map.get("username"));
			
			// A non-numeric isAuth throws NumberFormatException, which nothing here catches.
			// Values other than 0, 1 or 2 leave status and tip as they were, so a recycled row
			// keeps its previous text.
			int isAuth = Integer.parseInt(""+map.get("isAuth"));
			switch (isAuth) {
			case 0:
				//0,未审批
				holder.status.setText("审核中");
				holder.status.setTextColor(getResources().getColor(R.color.textcolor_gray));
				holder.tip.setText(""+map.get("authReason"));
				break;
			case 1:
				//1通过
				holder.status.setText("已通过");
				holder.status.setTextColor(getResources().getColor(R.color.textcolor_gray));
				holder.tip.setText(""+map.get("authReason"));
				break;
			case 2:
				//2未通过
				holder.status.setText("未通过");
				holder.status.setTextColor(getResources().getColor(R.color.red));
				holder.tip.setText(""+map.get("authReason"));
				break;
			default:
				break;
			}
			
			// Only 0 and 1 update the payment text and image; any other value leaves a recycled
			// row's earlier payment state in place.
			int isCash = Integer.parseInt(""+map.get("isCash"));
			switch (isCash) {
			case 0:
				//0,未发放
				holder.ispay.setText("待支付");
				holder.ispay.setTextColor(getResources().getColor(R.color.red));
				
				holder.payimg.setImageResource(R.drawable.weifu);
				break;
			case 1:
				//1已发放
				holder.ispay.setText("已付");
				holder.ispay.setTextColor(getResources().getColor(R.color.green));
				
				holder.payimg.setImageResource(R.drawable.yifu);
				break;
			default:
				break;
			}
			return convertView;
		}
		
	}
	
	private static class ViewHolder{
		ImageView headimg;//头像
		ImageView payimg;//支付状态图
		TextView name;//姓名
		TextView phone;//电话
		TextView status;//邀请状态
		TextView ispay;//支付状态
		TextView tip;//提示
	}

}
